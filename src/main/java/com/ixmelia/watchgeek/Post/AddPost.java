/*
 * Lets a signed-in user write a forum post and submit it to a remote endpoint. onCreate binds the
 * form views and a category spinner whose selection is kept in the category field. The send button
 * gathers the text fields, turns the tag separators into commas and calls submitPost. submitPost
 * posts a form asynchronously with OkHttp and hands every outcome back to the UI thread, where a
 * dialog or toast reports it. The outcomes are network failure, an unreadable body, success, a
 * server-side rejection and malformed JSON. On success the three text fields are cleared so the
 * form can be used again.
 */
package com.ixmelia.watchgeek.Post;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.ixmelia.watchgeek.LoginActivity;
import com.ixmelia.watchgeek.R;

import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActivityHelper;

public class AddPost extends AppCompatActivity {

    // 分类选择框
    public Spinner categorySpinner;
    // 标题输入框
    public EditText titleEdit;
    // 标签输入框
    public EditText tagEdit;
    // 正文输入框
    public EditText contentEdit;
    // 发送按钮
    public Button sendButton;
    // 当前选择的分类
    public String category;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityHelper.init(this);

        // The layout must be set before the findViewById calls below, otherwise they return null
        // and the listeners and getters that use these fields fail.
        setContentView(R.layout.layout_add_post);

        // 初始化分类选择框
        categorySpinner = findViewById(R.id.spinner);

        // 初始化标题输入框
        titleEdit = findViewById(R.id.title);
        // 初始化标签输入框
        tagEdit = findViewById(R.id.tag);
        // 初始化正文输入框
        contentEdit = findViewById(R.id.content);
        // 初始化发送按钮
        sendButton = findViewById(R.id.send);

        // 准备分类数据
        String[] categories = {"表极客", "手表", "开发", "问题", "客户端", "资源", "技术"};
        // 创建适配器
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, categories);
        // 设置下拉列表的样式
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // 将适配器设置给spinner
        categorySpinner.setAdapter(adapter);
        // The category field is written only here, in onNothingSelected and through setCategory,
        // and submitPost sends whatever value it holds when send is pressed.
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // 当选项被选中时
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // 获取当前选中的项的文本
                category = parent.getItemAtPosition(position).toString();
            }
            // 当没有选项被选中时
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // 使用默认分类
                category = "表极客";
            }
        });
        // 添加发送按钮点击事件监听器
        sendButton.setOnClickListener(v-> onSendClicked(v));
    }

    // 发送按钮点击事件处理方法
    private void onSendClicked(View v) {
        // 获取用户输入的标题
        String title = getTitleEdit(this).getText().toString();
        // 获取用户输入的标签
        String tag = getTagEdit(this).getText().toString();
        // 获取用户输入的正文内容
        String content = getContentEdit(this).getText().toString();
        // 获取用户名
        String username = LoginActivity.getUsername();
        // 获取token
        String token = LoginActivity.getToken();

        // 处理标签，替换特定字符为逗号并去除空格
        String finalTag = tag.replace("，", ",").replace("|", ",").replace(";", ",").replace(" ", "").replace("/", ",").replace("、", ",");
        // 提交帖子
        submitPost(title, finalTag, content, category, username, token);
    }

    // 显示对话框的方法
    public void showDialog(String title, String message, String text, ResultCallback resultCallback) {
        // 创建一个提示对话框并设置标题、消息、按钮文本和确认按钮点击事件监听器，然后显示
        new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(text, (dialog, which) -> onDialogConfirmed(resultCallback, text, dialog, which)).show();

    }

    /**
     * Builds a URL-encoded form from the six values and enqueues it, so the method returns at once
     * and results arrive on an OkHttp worker thread. A new client is created for each submission.
     * The tag arrives already normalized by the send handler; for example, "watch | dev" first
     * becomes "watch , dev", and once spaces are removed it becomes "watch,dev". FORCE_NETWORK
     * skips any cached response, so every submission really reaches the server.
     */
    public final void submitPost(String title, String tag, String content, String category, String username, String token) {
        // 创建OkHttpClient客户端
        OkHttpClient client = new OkHttpClient();

        // 创建表单请求体
        FormBody formBody = new FormBody.Builder()
                .add("username", username)
                .add("token", token)
                .add("title", title)
                .add("content", content)
                .add("category", category)
                .add("tags", tag)
                .build();

        // 创建请求对象
        Request request = new Request.Builder()
                .url("https://auth.board-host.example/API/bbs/posts/submit.php")
                .post(formBody)
                .cacheControl(CacheControl.FORCE_NETWORK)
                .build();

        // 执行请求
        client.newCall(request).enqueue(new Callback() {
            // 当网络失败时
            @Override
            public void onFailure(Call call, IOException e) {
                // 在UI线程中运行
                AddPost.this.runOnUiThread(()-> showNetworkFailure());
            }

            // 当接收到响应时
            @Override
            public void onResponse(Call call, Response response) {
                // These callbacks run off the main thread, so each view or dialog action below is
                // posted with runOnUiThread; touching views here directly would throw.
                String responseData;
                try {
                    // 尝试读取响应数据
                    responseData = response.body().string();
                } catch (IOException e) {
                    // 在UI线程中运行
                    AddPost.this.runOnUiThread(()-> showUnreadableResponse());
                    // Returning here keeps the JSON step from running without any response text.
                    return;
                }

                // Any HTTP status reaches this point, because success is decided only by the JSON
                // status field. A non-JSON error page ends in the parse-error dialog, which also
                // shows the HTTP code.
                try {
                    // 解析JSON响应
                    JSONObject jsonObject = new JSONObject(responseData);
                    // getString throws JSONException when a key is absent, so a reply lacking
                    // status or message is reported as a parse error rather than a rejection.
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");

                    // 根据状态显示不同的结果
                    if ("success".equals(status)) {
                        // 在UI线程中运行
                        AddPost.this.runOnUiThread(()-> onPostSuccess(message));
                    } else {
                        // 在UI线程中运行
                        AddPost.this.runOnUiThread(()-> showToast(message));
                    }
                } catch (JSONException e) {
                    // 在UI线程中运行
                    AddPost.this.runOnUiThread(()-> showParseError(e, response));
                }

            }
        });
    }

    // 显示网络失败对话框
    private void showNetworkFailure() {
        // 提示用户网络错误，并在提示对话框中添加一个 按钮
        showDialog("发布失败", "网络错误", "关闭", text-> dismissFailure(text));

    }

    // 显示无法读取响应对话框
    private void showUnreadableResponse() {
        // 提示用户无法读取服务器响应，并在提示对话框中添加一个按钮
        showDialog("发布失败", "无法读取服务器响应", "关闭", (String text)-> dismissUnreadableResponse(text));

    }

    // 帖子发布成功后的处理方法
    private void onPostSuccess(String message) {
        // 显示添加成功的对话框并添加一个按钮
        showDialog("发布成功", message, "关闭", text-> dismissSuccess(text));
        // 清空输入框内容
        getTitleEdit(AddPost.this).setText("");
        // Only the text fields are reset; the spinner keeps its selection, so the next post reuses
        // the same category.
        getTagEdit(AddPost.this).setText("");
        getContentEdit(AddPost.this).setText("");

    }

    // 显示Toast消息
    private void showToast(String message) {
        // 显示一个Toast消息
        Toast.makeText(AddPost.this, message, Toast.LENGTH_LONG).show();
    }

    // 显示解析错误对话框
    private void showParseError(JSONException e, Response response) {
        // 显示一个对话框，其中包含解析错误的信息以及HTTP响应码，提示用户解析服务器响应时出错，并提供一个关闭按钮
        showDialog("发布失败", "解析错误: \n" + e.getMessage() + "\n" + response.code(), "关闭", text ->dismissParseError(text));
    }

    /**
     * Static setter for the same category field that the spinner listener writes and submitPost
     * reads.
     */
    public static void setCategory(AddPost addPost, String category) {

        // 设置当前选择的分类
        addPost.category = category;
    }

    /**
     * Receives the positive button's text after showDialog's button is pressed, relayed through
     * onDialogConfirmed.
     */
    public interface ResultCallback {
        void onResult(String text);
    }

    /**
     * Bridges the dialog's positive button to a ResultCallback and ignores dialog and which. With
     * a null callback, pressing the button only closes the dialog, which AlertDialog does on its
     * own.
     */
    public static void onDialogConfirmed(ResultCallback resultCallback, String text, DialogInterface dialog, int which) {
        // 如果提供了结果回调，则执行回调
        if (resultCallback != null) {
            resultCallback.onResult(text);
        }
    }

    /**
     * Handler for the network-failure dialog; it does nothing, so closing the dialog is the whole
     * effect.
     */
    private static void dismissFailure(String s) {
        // 网络失败对话框关闭按钮点击事件
    }

    /**
     * Handler for the unreadable-response dialog; it takes no action.
     */
    private static void dismissUnreadableResponse(String s) {
        // 无法读取响应对话框关闭按钮点击事件
    }

    /**
     * Handler for the success dialog; the form is already cleared before the user closes it.
     */
    private static void dismissSuccess(String s) {
        // 成功对话框关闭按钮点击事件
    }

    /**
     * Handler for the parse-error dialog; it takes no action.
     */
    private static void dismissParseError(String s) {
        // 错误对话框关闭按钮点击事件
    }

    /**
     * Static accessors used by the send handler and the success path. They return the views bound
     * in onCreate, so calling them before onCreate yields null.
     */
    public static EditText getContentEdit(AddPost addPost) {
        return addPost.contentEdit;
    }

    public static EditText getTagEdit(AddPost addPost) {
        return addPost.tagEdit;
    }

    public static EditText getTitleEdit(AddPost addPost) {
        return addPost.titleEdit;
    }

}
