/*
 * Returns a WindowInsets.Builder pre-filled from existing insets.
 */
package unnamed;

import android.view.WindowInsets;

public abstract class InsetsBuilders {

    public static WindowInsets.Builder builderFrom(WindowInsets insets) {
        return new WindowInsets.Builder(insets);
    }
}
