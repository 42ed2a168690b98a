/*
 * Lists the two size modes a layout dimension can take.
 */
package unnamed;

public enum LayoutSize {

    MATCH_PARENT, WRAP_CONTENT
}
