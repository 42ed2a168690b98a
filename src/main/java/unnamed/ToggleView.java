/*
 * Adds a publicly writable visibility flag, false by default, to the Encoder base.
 */
package unnamed;

public abstract class ToggleView extends Encoder {

    public boolean visible;

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean value) {
        visible = value;
    }
}
