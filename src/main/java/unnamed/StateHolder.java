/*
 * Holds one entry's cell, index, parent link and helper with two mutable flags that start as ready
 * and not paused; the two factories differ only in the shared flag they pass.
 */
package unnamed;

public class StateHolder {
    public boolean ready = true;
    public boolean paused = false;
    /**
     * All fields from here on are final, so only the two flags above change after construction.
     */
    public final Cell cell;
    public final int index;
    public final boolean shared;
    public final StateHolder parent;
    public final StateHelper helper;

    public StateHolder(Cell cell, int index, StateHolder parent, StateHelper helper, boolean shared) {
        this.cell = cell;
        this.index = index;
        this.shared = shared;
        this.parent = parent;
        this.helper = helper;
    }

    public static StateHolder createShared(Cell cell, int index, StateHolder parent, StateHelper helper) {
        return new StateHolder(cell, index, parent, helper, true);
    }

    public static StateHolder createOwned(Cell cell, int index, StateHolder parent, StateHelper helper) {
        return new StateHolder(cell, index, parent, helper, false);
    }
}
