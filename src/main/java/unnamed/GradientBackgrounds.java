/*
 * Builds a GradientDrawable from the given orientation, colors, corner radius and stroke, and sets
 * it as a view's background. One method takes colors as ints; the other parses color strings
 * first.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

/** Sets a gradient background with rounded corners and a stroke on a view. */
public abstract class GradientBackgrounds {

    /**
     * The stroke width is cast to int, which truncates it: 2.9f becomes a 2-pixel stroke.
     */
    public static void applyGradient(View view, GradientDrawable.Orientation orientation, float cornerRadius, String strokeColor, float strokeWidth, int... colors) {
        int[] gradientColors = new int[colors.length];
        for (int i = 0; i < colors.length; i++) {
            gradientColors[i] = colors[i];
        }
        GradientDrawable grad = new GradientDrawable(orientation, gradientColors);
        grad.setCornerRadius(cornerRadius);
        grad.setStroke((int) strokeWidth, Color.parseColor(strokeColor));
        view.setBackground(grad);
    }

    /** Same as {@link #applyGradient}, with colors given as strings parsed by {@link Color#parseColor}. */
    public static void applyGradientFromStrings(View view, GradientDrawable.Orientation orientation, float cornerRadius, String strokeColor, float strokeWidth, String... colors) {
        int[] gradientColors = new int[colors.length];
        for (int i = 0; i < colors.length; i++) {
            // Each string must be a format Color.parseColor accepts, such as #RRGGBB. Otherwise it
            // throws IllegalArgumentException before the background is changed.
            gradientColors[i] = Color.parseColor(colors[i]);
        }
        GradientDrawable grad = new GradientDrawable(orientation, gradientColors);
        grad.setCornerRadius(cornerRadius);
        grad.setStroke((int) strokeWidth, Color.parseColor(strokeColor));
        view.setBackground(grad);
    }
}
