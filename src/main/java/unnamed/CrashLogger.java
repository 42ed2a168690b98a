/*
 * Writes crash text to a timestamped file. getLogDir picks the directory: CrashHandler's path if
 * it has been set up, otherwise files/crash under external storage. That choice is used only while
 * external storage is mounted, and the fallback is cache/crash. write creates the directory if
 * needed and appends the text to a file named for the current second.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 写入应用崩溃日志
 * 与 CrashHandler 使用同一目录（外部存储 files/crash，未挂载时 cache/crash）与文件名格式，追加写入。
 */
public class CrashLogger {
    public Context context;

    public CrashLogger(Context context) {
        this.context = context;
    }

    public final File getLogDir() {
        // CrashHandler's log path once it is initialised; otherwise the path MyApplication gives it.
        String logPath = CrashHandler.sInstance != null ? CrashHandler.sInstance.mLogPath : null;
        File externalDir = context.getExternalFilesDir(null);
        // getExternalFilesDir can return null, and then no external path is built and the cache
        // directory is used.
        if (logPath == null && externalDir != null) {
            logPath = externalDir + "/crash/";
        }
        // The external path is used only while external storage is mounted, because writes there
        // would fail otherwise.
        if (logPath != null && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return new File(logPath);
        }
        return new File(context.getCacheDir(), "crash");
    }

    public void write(String text) {
        File logDir = getLogDir();
        // If the directory can neither be found nor created, the text is dropped without any
        // error.
        if (!logDir.exists() && !logDir.mkdirs()) {
            return;
        }
        // 日志文件名（格式：crash_年-月-日_时-分-秒.txt）
        String time = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date());
        File crashFile = new File(logDir, "crash_" + time + ".txt");
        // Two writes in the same second share one file name, and append mode keeps both texts in
        // it.
        try (FileWriter writer = new FileWriter(crashFile, true)) {
            writer.write(text);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
