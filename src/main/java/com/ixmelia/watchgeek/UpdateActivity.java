/*
 * Shows the update details passed in the intent, downloads the APK through DownloadManager to a
 * fixed file in the public Downloads folder, then opens the system package installer on it.
 * Pressing update enqueues the download and starts a background thread that queries its status
 * once a second and posts progress or failure to the UI thread. A completion broadcast receiver,
 * registered in onCreate, watches the same download id. Both paths end in installApk, which opens
 * the installer at most once. onDestroy unregisters the receiver and interrupts the polling
 * thread.
 */
package com.ixmelia.watchgeek;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.google.android.material.progressindicator.LinearProgressIndicator;

import java.io.File;

import unnamed.ActivityHelper;

public class UpdateActivity extends AppCompatActivity {
    public Button updateButton;
    public LinearProgressIndicator downProgress;
    /**
     * When true, the skip button is hidden and Back ends the whole app instead of leaving this
     * screen.
     */
    public boolean mandatoryUpdate;
    /**
     * Id from enqueue that both the receiver and the poller compare against; it stays 0 until a
     * download has been started.
     */
    public long downloadId;
    public DownloadManager downloadManager;
    public Thread pollThread;
    /**
     * Set by installApk and never cleared, so the installer is opened at most once for each
     * instance of this activity.
     */
    public boolean installStarted;

    @Override
    public void onBackPressed() {
        // finishAffinity closes this task's activities and System.exit ends the process, so the
        // user cannot get back into the app without updating.
        if (mandatoryUpdate) {
            // 如果是强制更新，关闭应用
            finishAffinity(); // 关闭所有相关的 Activity
            System.exit(0); // 确保应用完全退出
        } else {
            // 如果不是强制更新，正常退出
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityHelper.init(this);
        setContentView(R.layout.activity_update);

        // 获取Intent传递的数据
        Intent intent = getIntent();
        String latestVersion = intent.getStringExtra("latestVersion");
        String updateAnnouncement = intent.getStringExtra("updateAnnouncement");
        String appDownloadUrl = intent.getStringExtra("appDownloadUrl");
        // The key is "mandatoryUpdates"; if the extra is missing, the update is treated as
        // optional.
        mandatoryUpdate = intent.getBooleanExtra("mandatoryUpdates", false);

        downProgress = findViewById(R.id.down_progress);
        // The bar stays hidden until the update button starts a download.
        downProgress.setVisibility(View.GONE);

        // 在布局中找到TextViews
        TextView versionTextView = findViewById(R.id.versionTextView);
        TextView announcementTextView = findViewById(R.id.announcementTextView);
        TextView downloadUrlTextView = findViewById(R.id.downloadUrlTextView);

        // 在布局中找到按钮
        updateButton = findViewById(R.id.updatabuttom);
        Button notUpdateButton = findViewById(R.id.not_updatabuttom);

        // 设置TextViews的文本
        versionTextView.setText("最新版本: " + latestVersion);
        announcementTextView.setText("更新公告: " + updateAnnouncement);
        downloadUrlTextView.setText("下载链接: " + appDownloadUrl);

        // 设置按钮点击监听器
        updateButton.setOnClickListener(v -> onUpdateClicked(appDownloadUrl, v));

        if (mandatoryUpdate) {
            notUpdateButton.setVisibility(View.GONE); // 隐藏取消按钮
        } else {
            notUpdateButton.setOnClickListener(v -> onNotUpdateClicked(v));
        }

        // Matched by the unregister in onDestroy; the filter delivers every completed download, so
        // onReceive keeps only the one whose id matches downloadId.
        registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    private void onUpdateClicked(String appDownloadUrl, View view) {
        downloadApk(appDownloadUrl);
        downProgress.setVisibility(View.VISIBLE);
    }

    private void onNotUpdateClicked(View view) {
        finish();
    }

    // 下载完成广播
    public BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Falls back to -1 when the broadcast carries no id.
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (downloadId == id) {
                // 下载失败或被取消时也会收到此广播，只有下载成功才安装
                try (Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(id))) {
                    // Returns without installing when the download record is gone or its status is
                    // not successful; the polling thread reports those cases as a failure.
                    if (cursor == null || !cursor.moveToFirst() || cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) != DownloadManager.STATUS_SUCCESSFUL) {
                        return;
                    }
                }
                updateButton.setText("下载完成");
                downProgress.setVisibility(View.GONE);
                installApk();
            }
        }
    };

    public final void installApk() {
        // 轮询线程和完成广播都会走到这里，安装界面只打开一次
        if (installStarted) return;
        installStarted = true;
        // The path must equal the destination set in downloadApk, and the FileProvider authority
        // must match a provider that can serve this file.
        String filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                + "/watchgeek_update.apk";
        Uri fileUri = FileProvider.getUriForFile(this, "com.ixmelia.watchgeek.provider", new File(filePath));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
        // The read grant lets the installer open the content URI; NEW_TASK starts the installer in
        // its own task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }

    public final void downloadApk(String appDownloadUrl) {
        Toast.makeText(this, appDownloadUrl, Toast.LENGTH_LONG).show();
        String filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                + "/watchgeek_update.apk";
        File file = new File(filePath);
        // Removing any earlier copy means the new download is written under the exact name that
        // installApk opens.
        if (file.exists()) {
            file.delete();  // 如果文件已存在，删除它
        }

        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(appDownloadUrl));
        // Wi-Fi or mobile data is allowed, but not while roaming.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                .setAllowedOverRoaming(false)
                .setTitle("应用更新下载")
                .setDescription("正在下载应用更新")
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "watchgeek_update.apk");

        downloadId = downloadManager.enqueue(request);
        // The button stays disabled until onDownloadFailed re-enables it.
        updateButton.setEnabled(false);  // 禁用按钮

        // 后台线程来检测下载进度
        (pollThread = new Thread(this::pollDownloadProgress)).start();
    }

    // 后台线程方法，循环检测下载状态
    private void pollDownloadProgress() {
        // The loop ends only on success, failure or a missing record; pending or paused states
        // simply wait another second.
        boolean downloading = true;
        while (downloading) {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            try (Cursor cursor = downloadManager.query(query)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    int status = cursor.getInt(columnIndex);

                    switch (status) {
                        case DownloadManager.STATUS_SUCCESSFUL:
                            downloading = false;
                            // The completion broadcast may also reach installApk, and its guard
                            // stops the installer from opening twice.
                            runOnUiThread(() -> installApk());
                            break;
                        case DownloadManager.STATUS_FAILED:
                            downloading = false;
                            runOnUiThread(() -> onDownloadFailed());
                            break;
                        case DownloadManager.STATUS_RUNNING:
                            long totalBytes = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                            long downloadedBytes = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                            // Skips the unknown size reported before the server gives a length,
                            // and avoids dividing by zero.
                            if (totalBytes > 0) {
                                // Multiplies before dividing so integer division keeps precision,
                                // done in long to avoid overflow: 3,500,000 of 10,000,000 bytes
                                // gives 350,000,000 / 10,000,000 = 35.
                                int progress = (int) ((downloadedBytes * 100) / totalBytes);
                                runOnUiThread(() -> updateProgress(progress));
                            }
                            break;
                    }
                } else {
                    // 下载记录已删除（例如从通知栏取消）
                    downloading = false;
                    runOnUiThread(() -> onDownloadFailed());
                }
            }
            try {
                Thread.sleep(1000);  // 每秒检测一次
            } catch (InterruptedException e) {
                e.printStackTrace();
                return; // 页面已销毁
            }
        }
    }

    // 更新下载进度
    private void updateProgress(int progress) {
        // The first progress update switches the bar from indeterminate to a determinate 0–100
        // range.
        downProgress.setIndeterminate(false); // 设置为精确模式
        updateButton.setText("下载中: " + progress + "%");
        downProgress.setMax(100); // 设置最大值为100
        downProgress.setProgress(progress, true); // 更新进度
        updateButton.setEnabled(false); // 禁用按钮
    }

    // 下载失败处理
    private void onDownloadFailed() {
        updateButton.setText("下载失败");
        downProgress.setVisibility(View.GONE);
        // Pressing again deletes the partial file and enqueues a new download with a new id.
        updateButton.setEnabled(true); // 可重试
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(downloadReceiver); // 注销下载完成监听
        if (pollThread != null) {
            // Interrupting wakes the poller from its one-second sleep so it stops posting to the
            // destroyed activity.
            pollThread.interrupt(); // 停止检测下载进度
        }
    }
}
