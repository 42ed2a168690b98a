package unnamed;

/**
 * Escapes XML text.
 *
 */
public interface XmlEscaper {

  /**
   * Escapes text content.
   *
   * @param text Text to be escaped.
   * @return Escaped text.
   */
  String escapeContent(String text);

  /**
   * Escapes an attribute key or value.
   *
   * @param text Text to be escaped.
   * @return Escaped text.
   */
  String escapeAttribute(String text);

}
