/*
 * Runs on the UI thread after a reply request ends and turns the HTTP result into feedback for the
 * user. A null response, a code outside 200–299, a JSON status other than "success", or a body
 * that fails to parse each ends in the activity's copyable error dialog. A "success" status stores
 * the post id in RespondPost.replyPostId, toasts the server message and closes the activity. The
 * activity and post id come from the SendReplyTask that produced the response.
 */
package com.ixmelia.watchgeek.Post.Respond;

import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.HttpResponse;

public class ParseResultTask implements Runnable{
    public final SendReplyTask sendTask;
    public final HttpResponse response;

    public ParseResultTask(SendReplyTask sendTask, HttpResponse response) {
        this.sendTask = sendTask;
        this.response = response;
    }
    @Override
    public void run() {
        try {
            if (response == null) {
                RespondPost.showError(
                        sendTask.activity,
                        sendTask.activity,
                        "网络开小差了哦(\u2449\u2299\u020f\u2299)",
                        "网络请求失败，请检查网络连接或稍后再试"
                );
            } else {
                // Only 2xx codes have their body read; a 404, for example, skips JSON parsing and
                // goes straight to the status-code dialog.
                if (response.getCode() >= 200 && response.getCode() < 300) {
                    // 成功

                    // 解析 JSON
                    JSONObject json = new JSONObject(
                            String.valueOf(response.getBody()).trim()
                    );
                    // getString throws JSONException when "status" or "message" is missing, so a
                    // missing key ends in the same catch block as an unparseable body.
                    String status = json.getString("status");
                    String message = json.getString("message");

                    if (status.equals("success")) {
                        // Kept in a static field, so the value stays after finish() below closes
                        // this activity.
                        RespondPost.replyPostId = sendTask.postId;
                        // 成功回复
                        Toast.makeText(sendTask.activity, message, Toast.LENGTH_SHORT).show();
                        sendTask.activity.finish();
                    } else {
                        // The code in this title is always a 2xx value here; the error text itself
                        // comes from the server's message field.
                        RespondPost.showError(
                                sendTask.activity,
                                sendTask.activity,
                                "错误" + response.getCode(),
                                message
                        );
                    }
                } else {
                    RespondPost.showError(
                            sendTask.activity,
                            sendTask.activity,
                            "错误",
                            "服务器返回状态码：" + response.getCode()
                    );
                }
            }
        }catch (JSONException e) {
            e.printStackTrace();
            // JSON 解析异常
            RespondPost.showError(
                    sendTask.activity,
                    sendTask.activity,
                    "\\(>o<)ﾉ",
                    "解析服务器返回数据失败，请稍后再试"
            );
        }
    }
}
