/*
 * Installs an APK by starting su, writing a pm install -r command to its standard input, and
 * reading all of its output before waiting for it to exit. Success needs exit code 0 and "Success"
 * in the output. Every other outcome throws an IOException carrying the exit code and output, and
 * so does a missing file, before su starts.
 */
package unnamed;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * 通过 su 调用 pm 安装 APK（安装方式 "1"）
 * 安装失败时抛出异常，由调用方（ApkInstallerHelper）交给回调的 onError。
 */
public abstract class RootInstaller {

    public static void install(Context context, String apkPath) throws IOException, InterruptedException {
        if (!new File(apkPath).exists()) {
            throw new IOException("APK file does not exist");
        }
        // stderr is merged into stdout so pm's error text reaches the single reader below and ends
        // up in the exception message.
        Process process = new ProcessBuilder("su").redirectErrorStream(true).start();
        // Closing the stream ends su's input, which lets the shell finish after the trailing exit.
        // The quoting turns /sdcard/a'b.apk into '/sdcard/a'\''b.apk'.
        try (OutputStream os = process.getOutputStream()) {
            // 路径放在单引号中，其中的单引号转义
            os.write(("pm install -r '" + apkPath.replace("'", "'\\''") + "'\nexit\n").getBytes());
            os.flush();
        }
        StringBuilder output = new StringBuilder();
        // Reading to the end of the stream before waitFor keeps su from blocking on a full output
        // pipe.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            String line;
            while ((line = reader.readLine()) != null) {
                output.append(line).append('\n');
            }
        }
        int exitCode = process.waitFor();
        // pm 成功时输出 "Success"
        if (exitCode != 0 || !output.toString().contains("Success")) {
            throw new IOException("Root install failed (" + exitCode + "): " + output.toString().trim());
        }
    }
}
