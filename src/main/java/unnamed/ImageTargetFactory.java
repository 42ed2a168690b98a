/*
 * Picks an ImageTarget for a view by the requested resource class, throwing for anything besides
 * Bitmap or a Drawable type.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class ImageTargetFactory {
    public ImageTarget createTarget(ImageView view, Class type) {
        if (Bitmap.class.equals(type)) {
            return new BitmapImageTarget(view);
        }
        // Matches Drawable and every subclass, unlike the exact Bitmap check.
        if (Drawable.class.isAssignableFrom(type)) {
            return new DrawableImageTarget(view);
        }
        throw new IllegalArgumentException("Unhandled class: " + type
                + ", try .as*(Class).transcode(ResourceTranscoder)");
    }
}
