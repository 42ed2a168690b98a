/*
 * Declares a get/set contract for a single Android Drawable value.
 */
package unnamed;

import android.graphics.drawable.Drawable;

public interface DrawableHolder {

    void setDrawable(Drawable value);

    Drawable getDrawable();
}
