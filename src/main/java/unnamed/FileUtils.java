/*
 * Settings store where each key is one file under the app's files/settings directory and the
 * file's whole content is the value, written as UTF-8. Nothing is cached, so every read and write
 * goes to disk. The typed getters sit on getPreference: getBoolean accepts only "true" after
 * trimming, and getInt returns -1 for a missing or non-numeric value. The setters write text
 * through saveSetting, and the key is used as the file name as given.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * 设置存储：每个键是 files/settings/ 下的一个文件，文件内容即为值
 */
public abstract class FileUtils {

    private static File getSettingFile(Context context, String key) {
        return new File(new File(context.getFilesDir(), "settings"), key);
    }

    public static boolean hasKey(Context context, String key) {
        // True for any existing file, even an empty one that the typed getters read as false or
        // -1.
        return getSettingFile(context, key).exists();
    }

    // A missing or unreadable key reads as false; only the text "true" reads as true.
    public static boolean getBoolean(Context context, String key) {
        String value = getPreference(context, key);
        return value != null && "true".equals(value.trim());
    }

    public static void putBoolean(Context context, String key, boolean value) {
        saveSetting(context, key, String.valueOf(value));
    }

    /** Null when the key is absent or cannot be read. */
    public static String getPreference(Context context, String key) {
        File file = getSettingFile(context, key);
        if (!file.exists()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            // The buffer is sized from the file length. The loop is needed because read may return
            // fewer bytes than asked, and it stops early if the file ends sooner.
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n == -1) {
                    break;
                }
                read += n;
            }
            // Only the bytes actually read are decoded. Untrimmed text is returned, and trimming
            // is left to the typed getters.
            return new String(data, 0, read, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Returns whether the value was written. */
    public static boolean saveSetting(Context context, String key, String value) {
        File file = getSettingFile(context, key);
        File dir = file.getParentFile();
        // The settings directory is created on the first write, and if that fails nothing is
        // written and false is returned.
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        // FileOutputStream truncates the file, so a shorter value fully replaces a longer one.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(value.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    // -1 when the key is absent or not a number; the lists read -1 as one column.
    public static int getInt(Context context, String key) {
        String value = getPreference(context, key);
        if (value == null) {
            return -1;
        }
        try {
            // Trimming lets "5\n" read as 5, while "abc" gives -1. "0" is returned as 0, which
            // settings.bindSlider also treats as unset.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
