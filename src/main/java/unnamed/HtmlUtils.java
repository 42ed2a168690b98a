/*
 * Three text conversions for posts: formatContent escapes typed text and keeps its line breaks,
 * stripHtml renders HTML to a trimmed preview string, and sanitize filters remote markup with
 * regular expressions. stripHtml calls sanitize before rendering, and sanitize runs its two tag
 * filters on each tag it finds.
 */
package unnamed;

import android.text.Html;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 协议文本转 HTML、HTML 转预览纯文本、远程 HTML 清理
 */
public abstract class HtmlUtils {

    /**
     * Case-insensitive and dot-all, so an element spanning lines is removed with its content. The
     * backreference makes <script> close only on </script>, and the second branch removes an
     * opening tag that never closes.
     */
    public static final Pattern SCRIPT_STYLE = Pattern.compile("(?is)<(script|style)\\b[^>]*>.*?</\\1\\s*>|<(script|style)\\b[^>]*>");
    public static final Pattern TAG = Pattern.compile("<[^>]+>");
    public static final Pattern EVENT_ATTR = Pattern.compile("(?i)\\s+on[a-z]+\\s*=\\s*(\"[^\"]*\"|'[^']*'|[^\\s>]+)");
    public static final Pattern JS_URL_ATTR = Pattern.compile("(?i)\\s+[a-z:-]+\\s*=\\s*(\"\\s*javascript:[^\"]*\"|'\\s*javascript:[^']*'|javascript:[^\\s>]*)");

    /** Plain text to HTML: special characters escaped, line breaks kept as <br>. */
    public static String formatContent(String text) {
        // Escaping runs before the <br> insert, or the new tags would be escaped too; \r\n is
        // folded first so it yields one <br>: "a<b\r\nc" gives "a&lt;b<br>c".
        return TextUtils.htmlEncode(text).replace("\r\n", "\n").replace("\n", "<br>");
    }

    /** HTML to the plain text of a list preview. */
    public static String stripHtml(String html) {
        // U+FFFC is the object replacement character Html.fromHtml leaves where an image was;
        // removing it keeps previews to text only.
        return Html.fromHtml(sanitize(html), Html.FROM_HTML_MODE_LEGACY).toString()
                .replace("\uFFFC", "").trim();
    }

    /** Drops script/style elements, on* event attributes and javascript: URLs; keeps the rest. */
    public static String sanitize(String html) {
        String withoutScripts = SCRIPT_STYLE.matcher(html).replaceAll("");
        Matcher tags = TAG.matcher(withoutScripts);
        StringBuffer out = new StringBuffer();
        while (tags.find()) {
            // Each tag found by TAG is filtered on its own, e.g. <a href="x" onclick="f()">
            // becomes <a href="x">.
            String tag = EVENT_ATTR.matcher(tags.group()).replaceAll("");
            tag = JS_URL_ATTR.matcher(tag).replaceAll("");
            // quoteReplacement stops $ and \ inside a tag from being read as group references by
            // appendReplacement.
            tags.appendReplacement(out, Matcher.quoteReplacement(tag));
        }
        // appendTail copies the text after the last tag; without it the end of the document would
        // be lost.
        tags.appendTail(out);
        return out.toString();
    }
}
