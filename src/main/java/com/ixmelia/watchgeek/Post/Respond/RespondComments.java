/*
 * Screen for writing a reply: the send button checks the text, login token and post id, builds a
 * GET URL with each value URL-encoded, and runRequest hands it to a FetchTask on a fresh
 * HandlerThread. The result returns through ResponseTask on the UI thread, which finishes the
 * activity or calls showAlert. Input problems use showTipDialog, whose only button copies the
 * message, while showAlert goes through showCopyDialog, which adds a cancel button.
 */
package com.ixmelia.watchgeek.Post.Respond;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import com.ixmelia.watchgeek.LoginActivity;
import com.ixmelia.watchgeek.R;

import okhttp3.OkHttpClient;

import unnamed.ActivityHelper;
import unnamed.AppInfo;
import unnamed.UrlHelper;

public class RespondComments extends AppCompatActivity {

    // Post id of the last reply the server accepted
    public static int replyPostId;

    public OkHttpClient httpClient;
    public Handler networkHandler;
    public HandlerThread networkThread;

    public EditText replyContent;

    private void onCloseClicked(View v) {
        finish();
    }

    /**
     * Runs on each send click; the checks return early in the order content, token, post id, so
     * only the first failure is shown. commentId is not checked and may be null.
     */
    private void onSendClicked(
            String token,
            String postId,
            String commentId,
            View ignored
    ) {
        String content = replyContent.getText().toString();

        if (content == null || content.trim().isEmpty()) {
            showTipDialog(
                    "提示",
                    "内容不得为空"
            );
            return;
        }

        if (token == null || token.trim().isEmpty()) {
            showTipDialog(
                    "提示",
                    "用户证书获取失败，请重新登录"
            );
            return;
        }

        if (postId == null || postId.trim().isEmpty()) {
            showTipDialog(
                    "提示",
                    "ID证书获取失败，请刷新"
            );
            return;
        }

        // The configuration entry is read by its key and the encoded token is appended straight
        // after it; the other values follow as name=value pairs, including the app version.
        String url = UrlHelper.resolve(
                UrlHelper.readEntry(
                        this,
                        "0x9"
                ) + encodeParam(token)
                        + "&post_id=" + encodeParam(postId)
                        + "&content=" + encodeParam(content)
                        + "&comment_id=" + encodeParam(commentId)
                        + "&version=" + encodeParam(String.valueOf(AppInfo.getVersion(getApplicationContext())))
        );

        // postId must be a decimal integer: "42" becomes 42, while a non-numeric id makes
        // Integer.valueOf throw NumberFormatException before any request starts.
        runRequest(url, Integer.valueOf(postId));
    }

    /**
     * String.valueOf turns null into the text "null", so a missing commentId is sent as
     * comment_id=null; URLEncoder then maps, for example, "a b&c" to "a+b%26c". UTF-8 is a
     * standard charset, so the catch is not expected to run.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.init(this);
        setContentView(R.layout.layout_respond_comments);
        httpClient = new OkHttpClient();

        replyContent = findViewById(R.id.et_reply_content);
        LinearLayout sendButton = findViewById(R.id.btn_send_reply);

        Intent intent = getIntent();
        String postId = intent.getStringExtra("id");
        String commentId = intent.getStringExtra("comments_id");
        // These values are read once and captured by the send lambda, so every click reuses them;
        // a token obtained after the screen opened is not picked up.
        String token = LoginActivity.getToken();

        findViewById(R.id.close_buttom)
                .setOnClickListener(this::onCloseClicked);

        sendButton.setOnClickListener(v ->
                onSendClicked(token, postId, commentId, v)
        );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the latest request thread is stopped; quit drops any messages still queued on its
        // looper.
        if (networkThread != null) {
            networkThread.quit();
        }
    }

    /**
     * Every call starts a new thread and overwrites both fields; the previous thread is quit
     * safely first (its fetch still finishes), so onDestroy needs to reach only the latest one.
     */
    public final void runRequest(String url, int postId) {
        if (networkThread != null) networkThread.quitSafely();
        networkThread = new HandlerThread("NetworkThread");
        networkThread.start();

        // Binding the handler to the new thread's looper makes FetchTask and its HTTP call run off
        // the UI thread.
        networkHandler = new Handler(networkThread.getLooper());
        networkHandler.post(
                new FetchTask(this, url, postId)
        );
    }

    /**
     * Used for input problems before any request is made; its only button copies the message
     * through onCopyContent.
     */
    public final void showTipDialog(String title, String message) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("复制", (dialog, which) ->
                        onCopyContent(message, dialog, which)
                )
                .show();
    }

    /**
     * Static entry used by ResponseTask; it forwards to the given activity's showCopyDialog, with
     * context deciding where the dialog is built.
     */
    public static void showAlert(
            RespondComments activity,
            Context context,
            String title,
            String message
    ) {
        activity.showCopyDialog(context, title, message);
    }

    /**
     * Replaces the system primary clip with the text as plain text and confirms with a short
     * toast.
     */
    public static void copyToClipboard(
            Context context,
            String text
    ) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(
                Context.CLIPBOARD_SERVICE
        );
        manager.setPrimaryClip(
                ClipData.newPlainText("label", text)
        );
        Toast.makeText(
                context,
                "内容已复制到剪贴板！",
                Toast.LENGTH_SHORT
        ).show();
    }

    private void onCopyContent(
            String content,
            DialogInterface dialog,
            int which
    ) {
        copyToClipboard(this, content);
    }

    /**
     * Built on the passed context; the 取消 button has a null listener, so it only dismisses the
     * dialog.
     */
    public final void showCopyDialog(
            Context context,
            String title,
            String message
    ) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("复制", (dialog, which) ->
                        copyFromDialog(context, message, dialog, which)
                )
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Same clipboard steps as copyToClipboard; dialog and which exist only to match the button
     * listener's parameters.
     */
    public static void copyFromDialog(
            Context context,
            String text,
            DialogInterface dialog,
            int which
    ) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(
                Context.CLIPBOARD_SERVICE
        );
        manager.setPrimaryClip(
                ClipData.newPlainText("label", text)
        );
        Toast.makeText(
                context,
                "内容已复制到剪贴板",
                Toast.LENGTH_SHORT
        ).show();
    }
}
