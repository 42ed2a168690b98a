/*
 * Turns post HTML into a TextView's text. A Builder starts from RendererOptions.defaults(), apply
 * swaps in another options object, and build hands the context and options to the renderer. render
 * cleans the raw string with HtmlUtils.sanitize before Html.fromHtml parses it with the chosen
 * flags.
 */
package unnamed;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

/**
 * Renders post HTML into a TextView: script, style and event attributes are dropped first, and
 * links are made clickable when the options say so.
 */
public class HtmlRenderer {
    public final Context context;
    /**
     * This is the same instance the Builder held, not a copy; its public fields can still change
     * after build, and render reads them on every call.
     */
    public final RendererOptions options;

    public HtmlRenderer(Context context, RendererOptions options) {
        this.context = context;
        this.options = options;
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public void render(TextView textView, String html) {
        // Sanitizing runs on the raw string first, and htmlFlags only decide how Html.fromHtml
        // parses what remains.
        textView.setText(Html.fromHtml(HtmlUtils.sanitize(html), options.htmlFlags));
        if (options.linksClickable) {
            // Without LinkMovementMethod the URLSpans look like links but taps do nothing; the
            // movement method routes touches to them.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setLinksClickable(true);
        }
    }

    public static class Builder {
        public final Context context;
        public RendererOptions options = RendererOptions.defaults();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder apply(RendererOptions options) {
            this.options = options;
            return this;
        }

        public HtmlRenderer build() {
            return new HtmlRenderer(context, options);
        }
    }
}
