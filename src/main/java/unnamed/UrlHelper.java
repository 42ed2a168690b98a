/*
 * Joins relative paths onto a shared base URL and looks up values in an asset table whose lines
 * are Base64-encoded <key:value> entries. setBaseUrl and resolve both make the base end in a
 * slash, and resolve drops one leading slash from the path. readEntry reparses the whole asset on
 * every call.
 */
package unnamed;

import android.content.Context;
import android.util.Base64;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * 网址拼接 + assets 中 base64 编码的键值表查询
 */
public abstract class UrlHelper {

    public static String baseUrl = "";

    /**
     * For example, base "root/api" with path "/v1" gives "root/api/v1".
     */
    public static String resolve(String path) {
        String base = baseUrl;
        if (!base.endsWith("/")) {
            base = base + "/";
        }
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        return base + path;
    }

    /**
     * 解析 assets/OTA/8ea03cba691f142979b29e52ab72eefa,
     * 每行:base64(<key:value>),返回 key 对应的 value
     */
    public static String readEntry(Context context, String key) {
        Map<String, String> dat = new HashMap<>();
        InputStream inputStream;
        try {
            inputStream = context.getAssets().open("OTA/8ea03cba691f142979b29e52ab72eefa");
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = reader.readLine()) != null) {
                try {
                    // A line that is not valid Base64 throws, is reported in a toast, and is
                    // skipped while the remaining lines are still read.
                    byte[] bytes = Base64.decode(line, Base64.DEFAULT);
                    String decoded = new String(bytes, "UTF-8");
                    if (decoded.startsWith("<") && decoded.endsWith(">")) {
                        // The split happens on every colon, so "<a:b>" maps a to b, while
                        // "<a:b:c>" has three parts and is ignored.
                        String[] parts = decoded.substring(1, decoded.length() - 1).split(":");
                        if (parts.length == 2) {
                            // A later line with the same key overwrites the earlier value.
                            dat.put(parts[0].trim(), parts[1].trim());
                        }
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
                }
            }
            reader.close();
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
        }
        // Returns null for an absent key, and also when the asset could not be opened.
        return dat.get(key);
    }

    public static void setBaseUrl(String base) {
        if (!base.endsWith("/")) {
            base = base + "/";
        }
        baseUrl = base;
    }
}
