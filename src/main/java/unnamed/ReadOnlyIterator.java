package unnamed;

import java.util.Iterator;

/**
 * An {@link Iterator} that does not support removing elements.
 */
public abstract class ReadOnlyIterator implements Iterator, Indexed {
    @Override
    public Object next() {
        // Returns the boxed value of position(), not a collection element.
        return position();
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    public abstract int position();
}
