package unnamed;

/**
 * Each node can be both an element and a container. As an element, prev is its left neighbour,
 * next its right one, and parent its container. As a container, firstChild holds its first
 * element and lastChild its last.
 */
public abstract class ListNode {
    public ListNode parent = null;
    public ListNode firstChild = null;
    public ListNode lastChild = null;
    public ListNode prev = null;
    public ListNode next = null;

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + label() + "}";
    }

    /**
     * Appends e after this container's last element. Detaching first takes e out of any old list
     * and clears its next link, so e ends the list.
     */
    public void appendChild(ListNode e) {
        e.detach();
        e.setParent(this);
        ListNode left = lastChild;

        if (left != null) {
            left.next = e;
            e.prev = left;
            lastChild = e;
        } else {
            // Empty list: e becomes both first and last.
            firstChild = e;
            lastChild = e;
        }
    }

    public ListNode getFirstChild() {
        return firstChild;
    }

    public ListNode getLastChild() {
        return lastChild;
    }

    public ListNode getNext() {
        return next;
    }

    public ListNode getParent() {
        return parent;
    }

    public ListNode getPrev() {
        return prev;
    }

    /**
     * Places e between this node and the next one, in this node's container.
     */
    public void insertAfter(ListNode e) {
        e.detach();
        e.next = next;

        if (e.next != null) {
            e.next.prev = e;
        }

        e.prev = this;
        next = e;
        e.parent = parent;
        if (e.next == null) {
            e.parent.lastChild = e;
        }
    }

    /**
     * Places e between this node and the previous one.
     */
    public void insertBefore(ListNode e) {
        e.detach();
        e.prev = prev;
        if (e.prev != null) {
            e.prev.next = e;
        }
        e.next = this;
        prev = e;
        e.parent = parent;
        if (e.prev == null) {
            e.parent.firstChild = e;
        }
    }

    public void setParent(ListNode parent) {
        this.parent = parent;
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
        ListNode left = prev;
        ListNode right = next;

        if (left != null) {
            left.next = right;
        } else if (parent != null) {
            parent.firstChild = right;
        }
        if (right != null) {
            right.prev = left;
        } else if (parent != null) {
            parent.lastChild = left;
        }

        this.parent = null;
        this.next = null;
        this.prev = null;
    }
}
