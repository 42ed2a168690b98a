package unnamed;

/**
 * Each node can be both an element and a container. As an element, child is its left neighbour,
 * sibling its right one, and root its container. As a container, prev holds its first element and
 * next its last.
 */
public abstract class ListNode {
    public ListNode root = null;
    public ListNode prev = null;
    public ListNode next = null;
    public ListNode child = null;
    public ListNode sibling = null;

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + label() + "}";
    }

    /**
     * Appends e after this container's last element. Detaching first takes e out of any old list
     * and clears its sibling, so e ends the list.
     */
    public void insertNext(ListNode e) {
        e.detach();
        e.setRoot(this);
        ListNode left = next;

        if (left != null) {
            left.sibling = e;
            e.child = left;
            next = e;
        } else {
            // Empty list: e becomes both first and last.
            prev = e;
            next = e;
        }
    }

    public ListNode getPrev() {
        return prev;
    }

    public ListNode getNext() {
        return next;
    }

    public ListNode getSibling() {
        return sibling;
    }

    public ListNode getRoot() {
        return root;
    }

    public ListNode getChild() {
        return child;
    }

    /**
     * Places e between this node and its sibling, in this node's container.
     */
    public void insertPrev(ListNode e) {
        e.detach();
        e.sibling = sibling;

        if (e.sibling != null) {
            e.sibling.child = e;
        }

        e.child = this;
        sibling = e;
        e.root = root;
        if (e.sibling == null) {
            e.root.next = e;
        }
    }

    /**
     * Places e between this node and its child.
     */
    public void insertChild(ListNode e) {
        e.detach();
        e.child = child;
        if (e.child != null) {
            e.child.sibling = e;
        }
        e.sibling = this;
        child = e;
        e.root = root;
        if (e.child == null) {
            e.root.prev = e;
        }
    }

    public void setRoot(ListNode newroot) {
        root = newroot;
    }

    public String label() {
        return "";
    }

    public abstract void accept(Visitor visitor);

    /**
     * Unlinks this node and moves the container's first or last pointer when the node sat at an
     * end.
     */
    public void detach() {
        ListNode left = child;
        ListNode right = sibling;

        if (left != null) {
            left.sibling = right;
        } else if (root != null) {
            root.prev = right;
        }
        if (right != null) {
            right.child = left;
        } else if (root != null) {
            root.next = left;
        }

        this.root = null;
        this.sibling = null;
        this.child = null;
    }
}
