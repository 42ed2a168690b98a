/*
 * Declares the abstract way to get a Rect for a given BoundsSource.
 */
package unnamed;

import android.graphics.Rect;

public abstract class BoundsProvider {
    public abstract Rect getBounds(BoundsSource boundsSource);
}
