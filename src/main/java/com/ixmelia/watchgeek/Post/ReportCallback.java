/*
 * Shows the result of a report upload as a short toast on the activity's UI thread, one message
 * for success and one for failure, without reading the response code or body.
 */
package com.ixmelia.watchgeek.Post;

import android.widget.Toast;

import unnamed.OkHttpUtils;

public class ReportCallback implements OkHttpUtils.ResponseCallback {
    private final PostInfoActivity activity;

    public ReportCallback(PostInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(int code, String body) {
        // Both callbacks post their toast through runOnUiThread, so the HTTP client may call them
        // from any thread.
        activity.runOnUiThread(this::showReportSuccess);
    }

    @Override
    public void onFailure(int code, String body) {
        activity.runOnUiThread(this::showReportFailure);
    }

    private void showReportSuccess() {
        Toast.makeText(activity, "举报成功", Toast.LENGTH_SHORT).show();
    }

    private void showReportFailure() {
        Toast.makeText(activity, "举报失败", Toast.LENGTH_SHORT).show();
    }
}
