/*
 * Handles a reply request's result on the UI thread: a null response, a non-2xx code, a JSON
 * status other than "success" and a parse failure each end in a copyable alert, while success
 * records the post id, shows the server's message as a toast and closes the reply screen.
 */
package com.ixmelia.watchgeek.Post.Respond;

import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.HttpResponse;

public class ResponseTask implements Runnable {

    public final FetchTask fetchTask;

    public final HttpResponse response;

    public ResponseTask(
            FetchTask fetchTask,
            HttpResponse response
    ) {
        this.fetchTask = fetchTask;
        this.response = response;
    }

    @Override
    public void run() {
        try {

            if (this.response == null) {
                RespondComments.showAlert(
                        this.fetchTask.activity,
                        this.fetchTask.activity,
                        "网络开小差了哦(\u2686\u2299\u020f\u2299)",
                        "网络请求失败，请检查网络连接或稍后再试"
                );
                return;
            }

            // Only 2xx is parsed; for example 201 is read as JSON, while 302 or 500 gives an alert
            // naming the code.
            if (this.response.getCode() >= 200 && this.response.getCode() < 300) {

                JSONObject jsonObject = new JSONObject(
                        String.valueOf(this.response.getBody()).trim()
                );

                // Both keys are required: getString throws JSONException when either is missing,
                // which also leads to the parse-failure alert.
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");

                if (status.equals("success")) {

                    RespondComments.replyPostId = this.fetchTask.postId;

                    Toast.makeText(
                            this.fetchTask.activity,
                            message,
                            Toast.LENGTH_SHORT
                    ).show();
                    this.fetchTask.activity.finish();

                } else {

                    // The title joins the HTTP code, for example 错误200, even though the code was
                    // 2xx; the server's message becomes the dialog body.
                    RespondComments.showAlert(
                            this.fetchTask.activity,
                            this.fetchTask.activity,
                            "错误" + this.response.getCode(),
                            message
                    );

                }

            } else {
                RespondComments.showAlert(
                        this.fetchTask.activity,
                        this.fetchTask.activity,
                        "错误",
                        "服务器返回状态码：" + this.response.getCode()
                );
            }

        } catch (JSONException e) {
            e.printStackTrace();
            RespondComments.showAlert(
                    this.fetchTask.activity,
                    this.fetchTask.activity,
                    "\\$>o<)ﾉ",
                    "解析服务器返回数据失败，请稍后再试"
            );
        }
    }
}
