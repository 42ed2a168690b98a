/*
 * Abstract span that sizes its replacement to the paint's text height, scaling the host's
 * dimensions and caching scale, width and height for subclasses and getWidth.
 */
package unnamed;

import android.graphics.Paint;
import android.text.style.ReplacementSpan;

public abstract class MetadataReplacementSpan extends ReplacementSpan {

    public final SpanHost metadata;
    public final Paint.FontMetricsInt fontMetrics = new Paint.FontMetricsInt();

    // -1 until getSize has measured the span
    public short width = -1;
    public short height = -1;
    public float scale = 1;

    public MetadataReplacementSpan(SpanHost metadata) {
        Checks.checkNotNull(metadata, "metadata cannot be null");
        this.metadata = metadata;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        paint.getFontMetricsInt(fontMetrics);

        // Maps the host's length onto the ascent-to-descent span, e.g. ascent -20, descent 5 and
        // length 50 give scale 0.5.
        scale = 1F * Math.abs(fontMetrics.descent - fontMetrics.ascent) / metadata.getLength();

        height = (short) (metadata.getLength() * scale);
        // Width comes from the host's getHeight: with 40 and scale 0.5 the span is 20 wide.
        width = (short) (metadata.getHeight() * scale);

        // Copying the paint's metrics keeps the line as tall as plain text.
        if (fm != null) {
            fm.ascent = fontMetrics.ascent;
            fm.descent = fontMetrics.descent;
            fm.top = fontMetrics.top;
            fm.bottom = fontMetrics.bottom;
        }

        return width;
    }

    public final SpanHost getMetadata() {
        return metadata;
    }

    public final int getWidth() {
        return width;
    }
}
