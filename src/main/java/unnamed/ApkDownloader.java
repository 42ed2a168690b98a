/*
 * Downloads a file over HTTP with OkHttp, streams it to a caller-given path, and then hands that
 * file to ApkInstallerHelper for installation. start checks the URL and the storage permission
 * before any network work begins. The download runs on an OkHttp worker thread, while every view
 * update is posted back through the shared Handler. The cancelled flag is the only state written
 * from outside the transfer, and it is polled once per buffer read.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.ixmelia.watchgeek.settings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ApkDownloader {
    public Context context;
    public TextView statusText;
    public LinearProgressIndicator progressIndicator;
    /**
     * A no-argument Handler is bound to the looper of the thread that builds this object, so
     * construct it on the UI thread; the posted callbacks all touch views.
     */
    public Handler handler;
    public String downloadUrl;
    public String filePath;
    public CrashLogger crashLogger;
    /**
     * This flag is volatile because cancel is called from the UI thread while the download loop
     * reads it on the OkHttp worker thread.
     */
    public volatile boolean cancelled = false;
    
    public ApkDownloader(Context context, TextView statusText, LinearProgressIndicator progressIndicator) {
        this.context = context;
        this.statusText = statusText;
        this.progressIndicator = progressIndicator;
        this.handler = new Handler();
    }

    /**
     * Cancelling takes effect only when the loop next finishes a read, and it is never reset, so
     * one instance cannot be cancelled and then reused.
     */
    public void cancel() {
        cancelled = true;
    }

    public final boolean hasStoragePermission() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * This method only asks for the permission, and start does not retry afterwards; the download
     * starts only if the permission is already held when start is called.
     */
    public final void requestStoragePermission() {
        ActivityCompat.requestPermissions((Activity) context,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1001);
    }

    /**
     * Both arguments are stored before the checks run, because startDownload and the completion
     * callback read the fields rather than take parameters.
     */
    public void start(String url, String filePath) {
        this.downloadUrl = url;
        this.filePath = filePath;

        if (downloadUrl != null && url != null) {
            if (hasStoragePermission()) {
                startDownload();
            } else {
                requestStoragePermission();
            }
        } else {
            // 上报错误信息
            settings reporter = new settings();
            reporter.report(context, "App: Error message", "下载URL获取失败\n下载进程已结束");
            // 写入最近的应用奔溃日志
            crashLogger = new CrashLogger(context);
            // The log entry holds three labelled sections: the time, then the device lines from
            // getDeviceInfo, then a fixed crash message.
            String deviceInfo = getDeviceInfo();
            String currentTime = getCurrentTime();
            StringBuilder logBuilder = new StringBuilder();
            logBuilder.append("Time: ").append(currentTime).append("\n");
            logBuilder.append("Device Info: \n").append(deviceInfo).append("\n");
            logBuilder.append("Crash Log: 无法获取到下载URL(空指针)\n");
            crashLogger.write(logBuilder.toString());
        }

       
    }

    public final String getCurrentTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return sdf.format(new Date());
    }

    public final String getDeviceInfo() {
        return "Model: " + Build.MODEL + "\n" +
                "Manufacturer: " + Build.MANUFACTURER + "\n" +
                "Android Version: " + Build.VERSION.RELEASE + "\n" +
                "SDK Version: " + Build.VERSION.SDK_INT;
    }

    /**
     * The result dialogs are built on the given context, so it must be able to show a dialog when
     * the installer calls back.
     */
    public void installApk(Context context, String filePath) {
        ApkInstallerHelper installerHelper = new ApkInstallerHelper(context, filePath, new ApkInstallerHelper.Callback() {
            @Override
            public void onSuccess(String message) {
                // 安装成功
                new com.google.android.material.dialog.MaterialAlertDialogBuilder(context)
                        .setTitle("安装成功")
                        .setMessage("恭喜你！你已经完成了安装，请使用他吧！")
                        .show();
            }

            @Override
            public void onError(String errorMessage) {
                // 安装失败
                new com.google.android.material.dialog.MaterialAlertDialogBuilder(context)
                        .setTitle("安装失败")
                        .setMessage("糟糕！看来出了点问题，要不反馈一下：" + errorMessage)
                        .show();
            }
        });
        installerHelper.install();
    }

    public final void startDownload() {
        File file = new File(filePath);
        // Any earlier file at the path is removed up front, so a failed request leaves no stale
        // file there.
        if (file.exists()) {
            file.delete();
        }

        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(downloadUrl)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                // onFailure runs off the main thread, so the UI update is posted rather than done
                // here.
                handler.post(() -> showNetworkError(e));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The status code is read again later in showServerError, after the response has
                // already been closed here.
                if (!response.isSuccessful()) {
                    response.close();
                    handler.post(() -> showServerError(response));
                    return;
                }

                ResponseBody body = response.body();
                if (body == null) {
                    handler.post(() -> showEmptyBodyError());
                    return;
                }

                // OkHttp reports -1 when the length is unknown, and the check below then skips
                // progress updates entirely.
                long totalBytes = body.contentLength();
                InputStream inputStream = body.byteStream();
                // The output stream is opened only after the status and body checks pass, so error
                // responses never create a file.
                FileOutputStream outputStream = new FileOutputStream(filePath);
                byte[] buffer = new byte[4096];
                long downloadedBytes = 0;
                int read;

                try {
                    while ((read = inputStream.read(buffer)) != -1) {
                        // This check runs after a chunk has been read but before it is written, so
                        // the cancelled chunk is never stored, and the partial file is deleted.
                        if (cancelled) {
                            inputStream.close();
                            outputStream.close();
                            new File(filePath).delete();
                            handler.post(() -> showCancelled());
                            return;
                        }
                        downloadedBytes += read;
                        // 长度未知时无法计算百分比
                        if (totalBytes > 0) {
                            // The multiplication is done in long before dividing. For example,
                            // 250,000 of 1,000,000 bytes gives 25,000,000 / 1,000,000 = 25,
                            // whereas dividing first would truncate to 0 until the very end.
                            final int progress = (int) (downloadedBytes * 100 / totalBytes);

                            handler.post(() -> showProgress(progress));
                        }
                        outputStream.write(buffer, 0, read);
                    }
                } catch (IOException e) {
                    // A broken read or write: the partial file is not kept.
                    body.close();
                    outputStream.close();
                    new File(filePath).delete();
                    handler.post(() -> showNetworkError(e));
                    return;
                }

                // The file is flushed and closed before the completion callback is posted, so the
                // installer only ever sees the full file.
                outputStream.flush();
                outputStream.close();
                inputStream.close();

                handler.post(() -> showComplete());
            }

            private void showNetworkError(IOException e) {
                statusText.setText("下载失败: " + e.getMessage());
                progressIndicator.setVisibility(View.GONE);
                Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
            }

            private void showServerError(Response response) {
                statusText.setText("服务器错误: " + response.code());
                progressIndicator.setVisibility(View.GONE);
                Toast.makeText(context, "服务器错误", Toast.LENGTH_SHORT).show();
            }

            private void showEmptyBodyError() {
                statusText.setText("下载失败");
                progressIndicator.setVisibility(View.GONE);
                Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
            }

            private void showCancelled() {
                statusText.setText("下载已取消");
                progressIndicator.setVisibility(View.GONE);
            }

            // Switching off indeterminate mode on every update lets the first known percentage
            // replace any indeterminate animation.
            private void showProgress(int progress) {
                statusText.setText("正在下载... " + progress + "%");
                progressIndicator.setIndeterminate(false);
                progressIndicator.setProgressCompat(progress, true);
            }

            private void showComplete() {
                statusText.setText("下载完成");
                progressIndicator.setVisibility(View.GONE);
                Toast.makeText(context, "下载成功", Toast.LENGTH_SHORT).show();
                // Installation starts from the UI thread, using the same path the download wrote
                // to.
                installApk(context, filePath);
            }
        });
    }
}
