/*
 * A list node holding a URL that passes itself to a visitor.
 */
package unnamed;

public class UrlNode extends ListNode {

    public String url;

    public UrlNode(String url) {
        this.url = url;
    }

    @Override
    public void accept(Visitor visitor) {

        visitor.visit(this);
    }
}
