/*
 * Adapts int[] to the ArrayFactory contract: it creates and measures arrays, reports four bytes
 * per element (Java's int size) and gives a pool name.
 */
package unnamed;

public final class IntArrayAdapter implements ArrayFactory<int[]> {

    @Override
    public int getLength(int[] array) {
        return array.length;
    }

    @Override
    public int getElementSize() {
        return 4;
    }

    @Override
    public int[] newArray(int length) {
        return new int[length];
    }

    @Override
    public String getName() {
        return "IntegerArrayPool";
    }
}
