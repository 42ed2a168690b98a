package unnamed;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

/**
 * XML-style Writer.
 *
 */
public class XmlWriter {

  public static final Map EMPTY_MAP = Collections.emptyMap();

  public final Appendable out;

  public char lastChar = '\0';

  /**
   * Creates a write over the Appendable as a backend.
   *
   * @param appendable the Appendable to write into.
   */
  public XmlWriter(final Appendable appendable) {
    if (appendable == null) {
      throw new NullPointerException("out must not be null");
    }

    this.out = appendable;
  }

  /**
   * Writes the given String directly to the backend.
   *
   * @param val the text to write.
   */
  public void write(final String val) {
    // IOException from the Appendable is rethrown unchecked, so callers need no throws clause.
    try {
      out.append(val);
    } catch (IOException e) {
      throw new RuntimeException(e);
    }

    // An empty string leaves lastChar unchanged.
    if (val.length() != 0) {
      lastChar = val.charAt(val.length() - 1);
    }
  }

  /**
   * Ensures that the last character was a newline character.
   * Otherwise a newline character is appended.
   */
  public void ensureNewline() {
    // The '\0' start value means nothing has been written yet, so no leading newline is added.
    if (lastChar != '\0' && lastChar != '\n') {
      write("\n");
    }
  }

  /**
   * Writes the given String as text.
   *
   * @param val The text to write.
   */
  public void writeText(String val) {
    write(val);
  }

  /**
   * Starts a normal tag with no attributes.
   *
   * @param name the name of the tag to write.
   */
  public void startTag(String name) {
    startTag(name, EMPTY_MAP);
  }

  /**
   * Starts a normal tag with the given attributes.
   *
   * @param name the name of the tag to write.
   * @param attributes the attributes to write in the tag.
   */
  public void startTag(String name, Map attributes) {
    writeElement(name, attributes, false);
  }

  /**
   * Writes out the given parameters as an element of the output XML.
   *
   * @param name Name of the xml element.
   * @param attributes Map of attributes to values.
   * @param close Whether to close the xml element, too.
   */
  public void writeElement(final String name, final Map attributes, boolean close) {
    write("<");
    write(name);
    if (attributes != null && !attributes.isEmpty()) {
      // Attributes appear in the map's own iteration order.
      for (Object object : attributes.entrySet()) {
        // Keys and values are cast to String, so any other type raises ClassCastException.
        Map.Entry entry = (Map.Entry) object;
        write(" ");
        write(XmlEscapes.escapeAttribute((String) entry.getKey()));
        write("=\"");
        write(XmlEscapes.escapeAttribute((String) entry.getValue()));
        write("\"");
      }
    }
    if (close) {
      // Yields a self-closing tag such as <br />.
      write(" /");
    }
    write(">");
  }

  /**
   * Escapes and writes the given string.
   *
   * @param text The text to escape.
   */
  public void writeEscaped(String text) {
    write(XmlEscapes.escapeAttribute(text));
  }

}
