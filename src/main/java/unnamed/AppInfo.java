/*
 * Reads the installed app's versionName through PackageManager, returning null after logging the
 * stack trace if its own package cannot be found.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

public abstract class AppInfo {

    /**
     * The app's versionName, or null when the package cannot be read.
     */
    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
