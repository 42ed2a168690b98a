/*
 * Listener told when an item is selected, and separately when reselected.
 */
package unnamed;

public interface ItemListener2
{
    public void onItemSelected(Object item);

    public void onItemReselected(Object item);
}
