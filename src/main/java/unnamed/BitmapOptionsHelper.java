/*
 * Static helper that writes a color space into the outColorSpace field of BitmapFactory options.
 */
package unnamed;

import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;

public abstract class BitmapOptionsHelper {
    public static void setColorSpace(BitmapFactory.Options out, ColorSpace colorSpace) {
        out.outColorSpace = colorSpace;
    }
}
