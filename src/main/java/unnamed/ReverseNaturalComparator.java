package unnamed;

import java.util.Comparator;

/**
 * Singleton comparator that orders Comparable values from largest to smallest.
 */
public final class ReverseNaturalComparator implements Comparator {
    public static final ReverseNaturalComparator INSTANCE = new ReverseNaturalComparator();

    @Override
    public int compare(Object o1, Object o2) {
        return reverseCompare((Comparable) o1, (Comparable) o2);
    }

    @Override
    public final Comparator reversed() {
        // Reversing a reverse order gives natural order, so the shared natural instance is
        // returned.
        return NaturalOrdering.INSTANCE;
    }

    /**
     * Compares two values in reverse natural order.
     * @param a first value, must not be null
     * @param b second value, must not be null
     * @return the result of {@code b.compareTo(a)}
     */
    public int reverseCompare(Comparable a, Comparable b) {
        NullChecks.checkParameterIsNotNull(a, "a");
        NullChecks.checkParameterIsNotNull(b, "b");
        return b.compareTo(a);
    }
}
