package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.style.LeadingMarginSpan;

/* Margin span that draws a horizontal line across the canvas */
public class StrokeMarginSpan implements LeadingMarginSpan {

    public final LineStyle style;
    public final Rect rect;
    public final Paint paint;

    public StrokeMarginSpan(LineStyle style) {
        this.rect = PaintFactory.newRect();
        this.paint = PaintFactory.newPaint();
        this.style = style;
    }

    @Override
    public int getLeadingMargin(boolean first) {
        return 0;
    }

    @Override
    public void drawLeadingMargin(Canvas canvas, Paint paint, int x, int dir, int top, int baseline, int bottom, CharSequence text, int start, int end, boolean first, Layout layout) {

        int yCenter = top + ((bottom - top) / 2);
        int ox, ex;

        {// Calculate the rect concord to the host line
            // Copy the host paint into this span's own Paint so the style changes the copy, not
            // the Paint the layout passes in and reuses for text.
            this.paint.set(paint);
            style.setPaint(this.paint);
            int width = (int) (this.paint.getStrokeWidth() + 0.5f);
            // Both values round half up. A stroke width of 3.0 gives width 3 and halfWidth 2, so
            // the bar is 4 px tall around the line centre.
            int halfWidth = (int) (width / 2.0f + 0.5f);
            int oy = yCenter - halfWidth;
            int ey = yCenter + halfWidth;
            if (dir > 0) { //Line's direction is left to right
                ox = x;
                ex = canvas.getWidth();
            } else {// Line's direction is right to left
                ex = x;
                // For right-to-left text x is the right edge, so the bar ends at x and extends one
                // canvas width to the left.
                ox = ex - canvas.getWidth();
            }
            rect.set(ox, oy, ex, ey);
        }

        canvas.drawRect(rect, this.paint);
    }
}
