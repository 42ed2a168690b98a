/*
 * Activity where the user writes a reply to a post and sends it. onCreate reads the post id from
 * the intent's "id" extra and the token from LoginActivity, and the send button passes both to
 * onSendClick. onSendClick rejects blank content, token or id with a dialog, then builds the
 * request URL and hands it to sendReply. sendReply runs a SendReplyTask on a new HandlerThread,
 * which posts a ParseResultTask back to the UI thread. That task reports errors through showError
 * and showCopyDialog, or finishes the activity on success.
 */
package com.ixmelia.watchgeek.Post.Respond;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.net.URLEncoder;
import java.io.UnsupportedEncodingException;

import com.ixmelia.watchgeek.LoginActivity;
import com.ixmelia.watchgeek.R;

import unnamed.ActivityHelper;
import unnamed.UrlHelper;

public class RespondPost extends AppCompatActivity {
    public EditText contentEditText;

    public HandlerThread networkThread;
    public Handler networkHandler;

    /**
     * Starts at 0; ParseResultTask sets it to the numeric post id after a successful reply, and
     * being static it is shared across instances.
     */
    public static int replyPostId = 0;

    /**
     * 统一的错误提示方法
     */
    public static void showError(RespondPost activity, Context context, String title, String message) {
        // Shown through the activity's copy dialog, so the user can copy the error message text.
        activity.showCopyDialog(context, title, message);
    }

    private void onCloseClick(View v) {
        finish();
    }

    private void onSendClick(String userToken, String postId, View v) {
        String content = contentEditText.getText().toString();

        // isBlank treats whitespace-only content as empty, so "   " is rejected just like "".
        if (content == null || content.isBlank()) {
            new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("内容不得为空")
                    .show();
            return;
        }
        // userToken was read once in onCreate; this check stops the send when it was missing at
        // that time.
        if (userToken == null || userToken.isBlank()) {
            new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("用户证书获取失败，请重新登录")
                    .show();
            return;
        }
        if (postId == null || postId.isBlank()) {
            new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("ID证书获取失败，请刷新")
                    .show();
            return;
        }

        // The encoded token is appended right after this entry with no key of its own, so the
        // entry has to end with the token parameter's name and "=".
        String url = UrlHelper.readEntry(this, "0xa");

        // Query order is token, then post_id, then content, and the whole string goes through
        // UrlHelper.resolve. Each value is form-encoded, as RespondComments does, so "&", "#" or
        // "+" in the content cannot cut or change it.
        String finalUrl = UrlHelper.resolve(url
                + encode(userToken)
                + "&post_id=" + encode(postId)
                + "&content=" + encode(content));

        // The string id goes into the URL; the int form travels with the task so ParseResultTask
        // can store it in replyPostId.
        int numericPostId = Integer.valueOf(postId);

        sendReply(finalUrl,numericPostId);

    }

    // Form-encodes a query value in UTF-8 (the String form works from API 24 on).
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Copies text to the system clipboard as plain text and confirms with a toast; it is called
     * from the "复制" button of showCopyDialog.
     */
    public static void copyToClipboard(Context context, String text,
                                       DialogInterface dialog, int which) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("label", text);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(context, "内容已复制到剪贴板", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.init(this);
        setContentView(R.layout.layout_respond_post);
        // 初始化视图
        contentEditText = findViewById(R.id.et_reply_content);
        LinearLayout btnSendReply = findViewById(R.id.btn_send_reply);

        // Read once here as a string and may be null; onSendClick checks it at send time.
        String postId = getIntent().getStringExtra("id");
        String userToken = LoginActivity.getToken();

        // 初始化点击事件
        {
            findViewById(R.id.close_buttom).setOnClickListener(v -> {
                onCloseClick(v);
            });
        }
        {
            btnSendReply.setOnClickListener(v -> {
                onSendClick(userToken, postId, v);
            });
        }
    }

    /**
     * The copy button copies only the message, not the title; "取消" has no listener, so it just
     * closes the dialog.
     */
    public final void showCopyDialog(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("复制", (dialog, which) -> {
                    copyToClipboard(context,message,dialog,which);
                })
                .setNegativeButton("取消", null)
                .show();
    }
    /**
     * Every send starts its own new thread, so the request never blocks the UI thread. The
     * previous one is quit safely first (its send still finishes), so threads do not pile up.
     */
    public final void sendReply(String url, int postId) {
        if (networkThread != null) networkThread.quitSafely();
        networkThread = new HandlerThread("NetworkThread");
        networkThread.start();
        // The Handler is bound to the new thread's looper, so the posted task runs off the UI
        // thread; getLooper waits until that looper is ready.
        networkHandler = new Handler(networkThread.getLooper());

        networkHandler.post(new SendReplyTask(this,url,postId));

    }
}
