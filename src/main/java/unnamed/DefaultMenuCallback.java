/*
 * Menu callback that redraws the menu on selection changes and ends a selection once the menu
 * reports it.
 */
package unnamed;

public class DefaultMenuCallback implements MenuBuilder.Callback2 {
    @Override
    public void onItemSelected(MenuBuilder menu, ListNode element) {
        // When the menu does not count the element as selected, nothing is redrawn or cleared.
        if (menu.isItemSelected(element)) {
            menu.updateMenuView(); // redraw
            menu.clearSelection(); // end current item selection
        }
    }

    @Override
    public void onItemDeselected(MenuBuilder menu, ListNode element) {
        menu.updateMenuView(); // redraw
    }
}
