/*
 * Declares a source of items: comparison, size, marker, symbol, and cell filling.
 */
package unnamed;

public interface ItemSource {
   char getMarker();

   int compare(Item a, Item b);

   int size();

   void fill(Cell first, Cell last, int toPos);

   char getSymbol();
}
