package unnamed;

public final class IntArrayAdapter implements ArrayFactory<int[]> {

    @Override
    public int getLength(int[] a) {
        return a.length;
    }

    @Override
    public int getElementSize() {
        // Each int occupies 4 bytes.
        return 4;
    }

    @Override
    public int[] newArray(int len) {
        return new int[len];
    }

    @Override
    public String getName() {
        return "IntegerArrayPool";
    }
}
