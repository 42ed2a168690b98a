/*
 * Creates arrays of one element type and reports name, length and element size.
 */
package unnamed;

public interface ArrayFactory {
    Object newArray(int length);
    String getTypeName();
    int getLength(Object array);
    int getElementSize();
}
