/*
 * Overrides the display density of one activity from the dpi.set setting by editing its resources'
 * DisplayMetrics in place, so views inflated afterwards use the new size. That is why callers run
 * init before setContentView. The other methods read the density back: the value now in force, the
 * system's own value, and a dp-to-pixel conversion at the current density.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * 在 setContentView 之前按 dpi.set 调整界面的显示 DPI
 */
public abstract class ActivityHelper {

    public static void init(Activity activity) {
        int dpi = FileUtils.getInt(activity, "dpi.set");
        // Values outside 140..640 (or no value) leave the device's own DPI in force.
        if (dpi < 140 || dpi > 640) {
            return;
        }
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // The font scale is kept by moving scaledDensity in step with density.
        float fontScale = metrics.scaledDensity / metrics.density;
        metrics.densityDpi = dpi;
        // DENSITY_DEFAULT is 160, so for example dpi.set 320 gives density 2.0.
        metrics.density = dpi / (float) DisplayMetrics.DENSITY_DEFAULT;
        // For example, with a font scale of 1.1 and the new density of 2.0, scaledDensity becomes
        // 2.2, so the user's text-size preference still applies.
        metrics.scaledDensity = metrics.density * fontScale;
    }

    public static int getDpi(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    public static int getDefaultDpi(Context context) {
        // Reads the system Resources rather than the activity's, which init does not touch.
        return Resources.getSystem().getDisplayMetrics().densityDpi;
    }

    public static int dpToPx(Context context, float dp) {
        // Uses the density in force, including any init override, for example 8dp at density 2.0
        // gives 16 pixels, rounded to the nearest pixel.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
