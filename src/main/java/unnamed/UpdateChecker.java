/*
 * Asks API/update.php for the newest version and compares it with this package's versionName. When
 * the server's version is higher, it starts UpdateActivity with the version, announcement,
 * download URL and mandatory flag. Otherwise, and on any failure, it shows a toast, but only when
 * userAsked is true. Starting the activity and showing toasts go through runOnUiThread, so the
 * callbacks may arrive on any thread.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.ixmelia.watchgeek.UpdateActivity;

import org.json.JSONObject;

/**
 * 检查更新：请求 API/update.php，服务器版本比本机新时打开更新页面
 */
public class UpdateChecker {
    public final Activity activity;

    public UpdateChecker(Activity activity) {
        this.activity = activity;
    }

    /**
     * @param userAsked 用户主动检查时才提示"已是最新版本"（以及检查失败）
     */
    public void checkUpdate(final boolean userAsked) {
        new OkHttpUtils().get(UrlHelper.resolve("API/update.php"), null, new OkHttpUtils.ResponseCallback() {
            @Override
            public void onSuccess(int code, String body) {
                try {
                    JSONObject json = new JSONObject(body);
                    String latestVersion = json.getString("version");
                    // A missing version field, or a version segment too long for a long, throws
                    // here; the catch below reports it as a failure.
                    if (compareVersions(latestVersion, getVersionName()) > 0) {
                        Intent intent = new Intent(activity, UpdateActivity.class);
                        intent.putExtra("latestVersion", latestVersion);
                        // optString and optBoolean fill absent fields with an empty string or
                        // false instead of throwing, so only version is required.
                        intent.putExtra("updateAnnouncement", json.optString("announcement"));
                        intent.putExtra("appDownloadUrl", json.optString("download_url"));
                        intent.putExtra("mandatoryUpdates", json.optBoolean("mandatory", false));
                        activity.runOnUiThread(() -> activity.startActivity(intent));
                    } else if (userAsked) {
                        showToast("已是最新版本");
                    }
                } catch (Exception e) {
                    // This calls the anonymous callback's own onFailure, so parse errors get the
                    // same toast as network errors.
                    onFailure(code, e.toString());
                }
            }

            @Override
            public void onFailure(int code, String errorMessage) {
                if (userAsked) {
                    showToast("检查更新失败：" + errorMessage);
                }
            }
        });
    }

    public final String getVersionName() {
        try {
            String versionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
            // versionName can be null; "0.0" then makes any server version with a non-zero segment
            // count as newer.
            return versionName == null ? "0.0" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "0.0";
        }
    }

    /**
     * 逐段比较数字版本号，如 "1.10" > "1.9"；缺少的段按 0 计
     */
    public static int compareVersions(String a, String b) {
        // Every character other than digits and dots is removed first, so "v1.2-beta" compares as
        // "1.2".
        String[] pa = a.replaceAll("[^0-9.]", "").split("\\.");
        String[] pb = b.replaceAll("[^0-9.]", "").split("\\.");
        // Example: "1.10" against "1.9": segment 0 is 1 = 1, segment 1 is 10 > 9, so the result is
        // 1. "1.0" against "1" gives 0 because the missing segment counts as 0.
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            // Empty segments, as in "1..2" or an input with no digits at all, count as 0; a
            // segment too long for a long throws NumberFormatException.
            long na = i < pa.length && !pa[i].isEmpty() ? Long.parseLong(pa[i]) : 0;
            long nb = i < pb.length && !pb[i].isEmpty() ? Long.parseLong(pb[i]) : 0;
            if (na != nb) {
                return na > nb ? 1 : -1;
            }
        }
        return 0;
    }

    public final void showToast(String message) {
        activity.runOnUiThread(() -> Toast.makeText(activity, message, Toast.LENGTH_SHORT).show());
    }
}
