/*
 * Loads an image from a URL with Glide, builds a Palette from the bitmap and hands four hex color
 * strings to a callback: vibrant, dominant, muted and the inverse of dark muted. The blocking load
 * runs on a new thread started by extractColorsAsync, and results are posted back with
 * runOnUiThread. Any exception replaces the four colors with white defaults. Either result reaches
 * the callback only when the context is an Activity.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import androidx.palette.graphics.Palette;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public abstract class ColorExtractor {
    public static void extractColorsAsync(final Context context, final String imageUrl, final ColorCallback callback) {
        // Each call starts its own thread, because the Glide get() in extractColors blocks until
        // the bitmap is loaded.
        new Thread(() -> extractColors(context, imageUrl, callback)).start();
    }

    public static void notifyColors(ColorCallback callback, String[] colorHex) {
        callback.onColors(colorHex);
    }

    public static void notifyDefaultColors(ColorCallback callback) {
        // Same length and order as the success array, so callers can index either one the same
        // way.
        callback.onColors(new String[]{"#FFFFFF", "#FFFFFF", "#FFFFFF", "#FFFFFF"}); // default white
    }

    public static void extractColors(final Context context, final String imageUrl, final ColorCallback callback) {
        try {
            Bitmap bitmap = Glide.with(context)
                    .asBitmap()
                    .load(imageUrl)
                    .apply(new RequestOptions())
                    .submit()
                    .get();
            Palette palette = Palette.from(bitmap).generate();
            // Opaque white, matching the #FFFFFF defaults.
            int defaultColor = Color.WHITE;

            // Each getter falls back to opaque white when the palette lacks that swatch.
            int vibrantColor = palette.getVibrantColor(defaultColor);
            int dominantColor = palette.getDominantColor(defaultColor);
            int mutedColor = palette.getMutedColor(defaultColor);
            // Without a dark muted swatch this is white; after inversion below it becomes #000000.
            int darkMutedColor = palette.getDarkMutedSwatch() != null
                    ? palette.getDarkMutedSwatch().getRgb()
                    : defaultColor;

            // Convert to HEX format
            String vibrantColorHex = String.format("#%06X", 0xffffff & vibrantColor);
            // Masking drops the alpha byte before formatting, e.g. 0xFF336699 becomes #336699.
            String dominantColorHex = String.format("#%06X", 0xffffff & dominantColor);
            String mutedColorHex = String.format("#%06X", 0xffffff & mutedColor);
            String darkMutedColorHex = String.format("#%06X", 0xffffff & ColorUtils.invert(darkMutedColor));

            String[] colorHex = new String[]{vibrantColorHex, dominantColorHex, mutedColorHex, darkMutedColorHex};

            // With any other kind of context, neither these colors nor the defaults reach the
            // callback.
            if (context instanceof Activity) {
                // Post colors once we have them
                ((Activity) context).runOnUiThread(() -> notifyColors(callback, colorHex));
            }
        } catch (Exception e) {
            if (context instanceof Activity) {
                // Post default colors when extraction fails
                ((Activity) context).runOnUiThread(() -> notifyDefaultColors(callback));
            }
        }
    }

    // Color utility class
    public abstract static class ColorUtils {
        public static int invert(int color) {
            // Alpha is reset to opaque, e.g. RGB (10, 20, 30) becomes (245, 235, 225).
            return Color.rgb(255 - Color.red(color), 255 - Color.green(color), 255 - Color.blue(color));
        }
    }

    // Callback interface to pass colors to
    public interface ColorCallback {
        void onColors(String[] colors);
    }
}
