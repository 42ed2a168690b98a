/*
 * Guide screen that shows a user agreement downloaded over HTTP and lets the user continue only
 * after ticking the agreement checkbox. onCreate wires up the button and starts a background
 * thread. loadAgreement fetches and parses the JSON, joins every value into one text, and posts
 * either that text or the error message back to the UI thread through the two static helpers.
 */
package com.ixmelia.watchgeek.Guide;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ixmelia.watchgeek.R;

import java.io.IOException;
import java.util.Iterator;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActivityHelper;
import unnamed.HtmlUtils;

public class PageActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.init(this);
        setContentView(R.layout.activity_page);
        Button button = findViewById(R.id.next);
        TextView textView = findViewById(R.id.xy);
        CheckBox checkBox = findViewById(R.id.tyxy);
        button.setOnClickListener((view)->{
            onNextClick(checkBox, view);
        });
        // OkHttp's execute() blocks, and Android forbids network calls on the main thread, so the
        // download runs on a separate thread.
        new Thread(() -> loadAgreement(textView)).start();
    }
    private void onNextClick(CheckBox checkBox, View view) {
        // 如果用户同意了协议，则跳转到下一个页面
        if (checkBox.isChecked()) {
            Intent intent = new Intent(PageActivity.this, Page2Activity.class);
            startActivity(intent);
            finish();
            // 如果用户没有同意协议，则弹出提示信息
        } else {
            Toast.makeText(this, "请先同意用户协议", Toast.LENGTH_SHORT).show();
        }
    }
    private void loadAgreement(TextView textView) {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url("https://app.agreement-host.example/user/user_agreement_content.json")
                .build();

        try {
            Response response = client.newCall(request).execute();
            String jsonRes = response.body().string();
            JSONObject jsonObject = new JSONObject(jsonRes);

            StringBuilder builder = new StringBuilder();
            // Values are appended in the order JSONObject.keys() returns them, and each value is
            // followed by three newlines as a separator.
            for (Iterator<String> it = jsonObject.keys(); it.hasNext(); ) {
                String key = it.next();
                builder.append(jsonObject.get(key)).append("\n\n\n");
            }

            if (builder.length() > 0) {
                // This trims the trailing separator from three newlines down to one. For example,
                // "A\n\n\nB\n\n\n" becomes "A\n\n\nB\n". An empty JSON object leaves the builder
                // empty, so nothing is cut.
                builder.setLength(builder.length() - 2);
            }

            // Views may only be changed on the UI thread, so the finished text is handed over with
            // runOnUiThread.
            runOnUiThread(() -> setAgreementText(textView, builder));
        } catch (IOException e) {
            e.printStackTrace();
            runOnUiThread(() -> showLoadError(textView, e));
        } catch (JSONException e) {
            runOnUiThread(() -> showLoadError(textView, e));
        }
    }

    /** 在界面上显示用户协议内容 */
    public static void setAgreementText(TextView textView, StringBuilder builder) {
        // The joined text goes through HtmlUtils.formatContent and is trimmed. It is then rendered
        // as HTML beneath a fixed heading.
        textView.setText(Html.fromHtml("<h1>用户协议</h1><br>"
                + HtmlUtils.formatContent(builder.toString()).trim(), Html.FROM_HTML_MODE_LEGACY));
    }

    public static void showLoadError(TextView textView, Exception e) {
        textView.setText("Error loading content: " + e.getMessage());
    }

}
