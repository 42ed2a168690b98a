/*
 * Draws an emoji span by delegating to the object from getStep, first painting a filled rectangle
 * behind it when EmojiCompat's span indicator is enabled. One lazily built paint in a static field
 * is shared by every instance.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;

import androidx.emoji2.text.EmojiCompat;

/**
 * Replacement span that draws an emoji and, when the indicator is enabled,
 * a filled rectangle behind it.
 */
public final class EmojiSpan extends MetadataReplacementSpan {

    public static Paint sPaint;

    public EmojiSpan(SpanHost host) {
        super(host);
    }

    public static Paint getPaint() {
        // The indicator color is read from EmojiCompat only when the paint is first built, so
        // later color changes are not picked up.
        if (sPaint == null) {
            sPaint = new TextPaint();
            sPaint.setColor(EmojiCompat.get().getEmojiSpanIndicatorColor());
            sPaint.setStyle(Paint.Style.FILL);
        }
        return sPaint;
    }

    @Override
    public void draw(final Canvas canvas,
                     final CharSequence text,
                     final int start,
                     final int end,
                     final float x,
                     final int top,
                     final int y,
                     final int bottom,
                     final Paint paint) {
        if (EmojiCompat.get().isEmojiSpanIndicatorEnabled()) {
            canvas.drawRect(x, top, x + getWidth(), bottom, getPaint());
        }
        getStep().draw(canvas, x, y, paint);
    }

}
