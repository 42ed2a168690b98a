/*
 * Mutable settings that HtmlRenderer reads at render time. defaults() builds a new instance on
 * each call, so options from two calls are independent.
 */
package unnamed;

import android.text.Html;

/**
 * How HtmlRenderer turns post HTML into text: the Html.fromHtml flags and whether links are
 * clickable.
 */
public class RendererOptions {
    public int htmlFlags;
    public boolean linksClickable;

    public RendererOptions(int htmlFlags, boolean linksClickable) {
        this.htmlFlags = htmlFlags;
        this.linksClickable = linksClickable;
    }

    public static RendererOptions defaults() {
        return new RendererOptions(Html.FROM_HTML_MODE_LEGACY, true);
    }
}
