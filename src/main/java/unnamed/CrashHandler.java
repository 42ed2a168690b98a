/*
 * Installs a process-wide handler for uncaught exceptions. When a crash occurs, it writes a text
 * report with the crash time, package and device details, the stack trace and each cause's trace.
 * It then starts CrashDialogActivity with the trace and passes the crash on to the previously
 * installed handler, or kills the process if there was none. init must run before any crash,
 * because every later step reads mContext and mLogPath, which only init sets.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ixmelia.watchgeek.CrashDialogActivity;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 全局异常捕获器
 * 当应用发生未捕获异常时，将异常信息（堆栈、设备信息等）保存到本地文件。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    public static volatile CrashHandler sInstance;
    public Thread.UncaughtExceptionHandler mDefaultHandler; // 系统默认的异常处理器
    public Context mContext; // 上下文引用
    public String mLogPath; // 日志保存路径
    public File mCrashFile; // 本次崩溃对应的日志文件

    // 单例模式，获取全局唯一实例
    public static CrashHandler getInstance() {
        if (sInstance == null) {
            synchronized (CrashHandler.class) {
                // The second check under the lock ensures that two threads passing the first check
                // together still create only one instance.
                if (sInstance == null) {
                    sInstance = new CrashHandler();
                }
            }
        }
        return sInstance;
    }

    // 初始化
    public void init(Context context, String logDir) {
        if (context == null) {
            return;
        }
        // Holds the application context, so the long-lived singleton never keeps an Activity
        // reachable.
        mContext = context.getApplicationContext();
        // Runs after mContext is set so that getLogDir's cache-directory fallbacks can use the
        // context.
        mLogPath = getLogDir(logDir);
        // The previous handler is captured before this one replaces it, so uncaughtException can
        // chain to it afterwards.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        if (throwable == null) {
            if (mDefaultHandler != null) {
                mDefaultHandler.uncaughtException(thread, null);
            }
            return;
        }
        // Saving and showing the dialog both sit inside try, so the finally block still chains or
        // ends the process if either of them throws.
        try {
            mCrashFile = saveCrashLog(throwable);
            showCrashDialog(throwable);
        } catch (Exception e) {
            // 保存失败时仍交给默认处理器或结束进程
        } finally {
            if (mDefaultHandler != null) {
                mDefaultHandler.uncaughtException(thread, throwable);
            } else {
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
        }
    }

    /**
     * The result always ends with a separator. For example, "/x/logs" becomes "/x/logs/". If
     * creating a custom directory fails and there is no context, the custom path is returned
     * anyway.
     */
    public final String getLogDir(String customLogDir) {
        // 优先使用自定义路径
        if (customLogDir != null && !customLogDir.trim().isEmpty()) {
            File customDir = new File(customLogDir);
            if (!customDir.exists() && !customDir.mkdirs()) {
                // 创建失败时改用缓存目录（无需存储权限）
                if (mContext != null) {
                    File cacheDir = new File(mContext.getCacheDir(), "crash");
                    cacheDir.mkdirs();
                    return cacheDir.getAbsolutePath() + File.separator;
                }
            }
            return customLogDir.endsWith(File.separator) ? customLogDir : customLogDir + File.separator;
        }

        // 兜底使用缓存目录（无需存储权限）
        if (mContext != null) {
            return new File(mContext.getCacheDir(), "crash").getAbsolutePath() + File.separator;
        }

        // 极少数情况：上下文为空，使用外部存储路径
        File externalDir = new File(Environment.getExternalStorageDirectory(), "BJK/crash");
        return externalDir.getAbsolutePath() + File.separator;
    }

    // 保存崩溃日志到文件
    public final File saveCrashLog(Throwable throwable) {
        // 外部存储未挂载时使用缓存目录
        File logDir;
        // Uses the path from init when external storage is mounted or there is no context;
        // otherwise it uses the app cache's "crash" directory.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) || mContext == null) {
            logDir = new File(mLogPath);
        } else {
            logDir = new File(mContext.getCacheDir(), "crash");
        }

        // A null return reaches uncaughtException, which stores it in mCrashFile.
        if (!logDir.exists() && !logDir.mkdirs()) {
            return null;
        }

        // 生成日志文件名（格式：crash_年-月-日_时-分-秒.txt）
        long timestamp = System.currentTimeMillis();
        // Names have one-second resolution, so two crashes within the same second get the same
        // file name. The false append flag below then makes the later report overwrite the earlier
        // one.
        String time = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date(timestamp));
        String fileName = "crash_" + time + ".txt";
        File crashFile = new File(logDir, fileName);

        PrintWriter writer = null;
        try {
            writer = new PrintWriter(new BufferedWriter(new FileWriter(crashFile, false)));
            // 写入崩溃时间
            writer.println("Crash Time: " + time);
            // 写入设备与应用信息
            dumpAppInfo(writer);
            // 写入异常堆栈信息
            writer.println("\nCrash Stack Trace:");
            // Each cause is then printed again as its own section, one per link, until getCause
            // returns null.
            throwable.printStackTrace(writer);
            // 依次写入异常原因（cause 链）
            Throwable cause = throwable.getCause();
            while (cause != null) {
                writer.println("\nCause Stack Trace:");
                cause.printStackTrace(writer);
                cause = cause.getCause();
            }
            writer.flush();
        } catch (IOException e) {
            // PrintWriter reports write errors through checkError rather than throwing, so only a
            // failure to open the file reaches this catch.
            crashFile = null;
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
        return crashFile;
    }

    // 弹出崩溃日志对话框（CrashDialogActivity 读取 crash_log）
    public final void showCrashDialog(Throwable throwable) {
        // Needs mContext from init. NEW_TASK is required when starting an activity from an
        // application context, and CLEAR_TASK drops the app's existing task stack.
        Intent intent = new Intent(mContext, CrashDialogActivity.class);
        // The dialog receives the trace as a string, whether or not the file was written.
        intent.putExtra("crash_log", Log.getStackTraceString(throwable));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mContext.startActivity(intent);
    }

    // 收集应用与设备信息
    public final void dumpAppInfo(PrintWriter writer) {
        if (writer == null || mContext == null) {
            return;
        }
        try {
            PackageManager packageManager = mContext.getPackageManager();
            // Only versionName and versionCode are read from the result.
            PackageInfo packageInfo = packageManager.getPackageInfo(mContext.getPackageName(), PackageManager.GET_ACTIVITIES);

            // 应用信息
            writer.println("App Package: " + mContext.getPackageName());
            writer.println("App Version Name: " + packageInfo.versionName);
            writer.println("App Version Code: " + packageInfo.versionCode);

            // 设备信息
            writer.println("OS Version: " + Build.VERSION.RELEASE);
            writer.println("OS SDK Int: " + Build.VERSION.SDK_INT);
            writer.println("Device Vendor: " + Build.MANUFACTURER);
            writer.println("Device Model: " + Build.MODEL);
            writer.println("Device CPU ABI: " + Build.CPU_ABI);
            writer.println("Device CPU ABI2: " + Build.CPU_ABI2);
        } catch (PackageManager.NameNotFoundException e) {
            // Because the device lines share this try block, they are skipped when the package
            // lookup fails.
            writer.println("Dump App Info Failed: " + e.getMessage());
        }
    }

    /**
     * Created when the class loads; anything posted through it runs on the main thread's looper.
     */
    public static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
}
