/*
 * Shows one post, fetched by the id in the launching intent, with its title, body, author details
 * and comments, and lets the user reply to it, open a comment or report it. onCreate wires the
 * views and click handlers, then loadPost requests the post JSON; its callback moves to the UI
 * thread and fills the views and the shared commentList that the adapter displays. loadPost runs
 * again on every onRestart, so the screen refreshes after the user comes back from another screen.
 * A report goes through the report launcher, then onReportResult opens a reason dialog whose
 * submit stores reportType and reportDescription in fields before sendReport copies them into the
 * request body.
 */
package com.ixmelia.watchgeek.Post;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import com.bumptech.glide.Glide;
import com.ixmelia.watchgeek.FSY.WrapContentRecyclerView;
import com.ixmelia.watchgeek.LoginActivity;
import com.ixmelia.watchgeek.Post.Report.ReportEvidenceSelectActivity;
import com.ixmelia.watchgeek.Post.Respond.RespondComments;
import com.ixmelia.watchgeek.Post.Respond.RespondPost;
import com.ixmelia.watchgeek.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActivityHelper;
import unnamed.CommentItem;
import unnamed.FileUtils;
import unnamed.HtmlRenderer;
import unnamed.HtmlUtils;
import unnamed.OkHttpUtils;
import unnamed.RendererOptions;
import unnamed.ResultCallback;
import unnamed.UrlHelper;

public class PostInfoActivity extends AppCompatActivity {

    public WrapContentRecyclerView commentsRecycler;
    public CommentAdapter commentAdapter;
    /**
     * renderPost clears and refills this same list in place and then calls notifyDataSetChanged on
     * the adapter that was built with it.
     */
    public ArrayList<CommentItem> commentList;
    public String postId;
    public TextView titleView, contentView, authorView, createdAtView;
    /**
     * Replaced by a new client on each loadPost call; onDestroy shuts down whichever instance is
     * current at that time.
     */
    public OkHttpUtils httpClient;
    public LinearLayout respondButton, exitButton, reportButton;
    /**
     * Both are set by onReportSubmit just before its callback leads to sendReport, which reads
     * them; reportType is the chosen list index plus one, so it ranges from 1 to 5.
     */
    public int reportType;
    public String reportDescription;
    /**
     * Registered while the activity is being constructed, because activity result registration has
     * to happen before the activity is started; every result is delivered to onReportResult.
     */
    public ActivityResultLauncher<ReportEvidenceSelectActivity.ReportRequest> reportLauncher =
            registerForActivityResult(new ReportEvidenceSelectActivity.ReportContract(), this::onReportResult);
    public HtmlRenderer htmlRenderer;
    public View contentRoot;
    /**
     * Null unless the WebView setting was on in onCreate; renderPost checks this field to choose
     * between the WebView and htmlRenderer.
     */
    public WebView webView;
    public FrameLayout webViewContainer;

    /**
     * Removes at most one trailing line-break character, so "a\r\n" becomes "a\r". Null and empty
     * input come back unchanged, which lets a comment without replies pass null through.
     */
    public static String stripTrailingNewline(String str) {
        if (str == null || str.isEmpty()) {
            return str;
        }
        char last = str.charAt(str.length() - 1);
        if (last == '\n' || last == '\r') {
            return str.substring(0, str.length() - 1);
        }
        return str;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.init(this);
        setContentView(R.layout.activity_post_info);

        contentRoot = findViewById(R.id.post_info_content_root);

        htmlRenderer = HtmlRenderer.with(this).apply(RendererOptions.defaults()).build();

        titleView = findViewById(R.id.tvTitle);
        contentView = findViewById(R.id.tvContent);
        authorView = findViewById(R.id.tvAuthor);
        createdAtView = findViewById(R.id.tvCreatedAt);
        commentsRecycler = findViewById(R.id.recyclerViewComments);
        exitButton = findViewById(R.id.exit_icon_post);
        reportButton = findViewById(R.id.report_icon_post);

        // The WebView is created only if this setting is on at creation. renderPost uses it
        // whenever it exists, so a setting changed later does not reach this screen.
        if (FileUtils.getBoolean(this, "use_web_view.set")) {
            // Only looked up here; renderPost adds the WebView to this container after the first
            // content has loaded.
            webViewContainer = findViewById(R.id.webview_container);
            // 使用 WebView 进行设置
            webView = new WebView(this);
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient());
            configureWebView(webView);
        }

        exitButton.setOnClickListener(this::onBackClick);

        // 初始化respond按钮
        respondButton = findViewById(R.id.Respond_Post_Layout);

        Intent intent = getIntent();
        String postId = intent.getStringExtra("postId");
        intent.getStringExtra("postIcon");

        // A missing postId ends the activity before any click handler, adapter or network request
        // is set up.
        if (postId == null) {
            finish();
            return;
        }

        // Kept in a field so that onRestart can reload the same post.
        this.postId = postId;
        // 设置respond按钮点击事件
        respondButton.setOnClickListener(v -> openRespondPost(postId, v));
        // 设置report按钮点击事件
        reportButton.setOnClickListener(v -> openReport(postId, v));

        commentList = new ArrayList<>();
        commentAdapter = new CommentAdapter(this, commentList);
        commentsRecycler.setLayoutManager(new LinearLayoutManager(this));
        commentsRecycler.setAdapter(commentAdapter);
        // 禁用嵌套滚动
        commentsRecycler.setNestedScrollingEnabled(false);

        // Tapping a comment opens the comment reply screen and passes both the post id and that
        // comment's id.
        commentAdapter.setOnCommentClickListener(comment -> openComment(postId, comment));

        loadPost(postId);

        // 播放入场淡入动画
        if (contentRoot != null) {
            // Starts fully transparent so the 300 ms fade runs from invisible to opaque.
            contentRoot.setAlpha(0f);
            contentRoot.animate()
                    .alpha(1f)
                    .setDuration(300)
                    .start();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers the case where onCreate finished early on a missing postId and
        // loadPost never ran.
        if (httpClient != null) {
            httpClient.shutdown();
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Fetches the post again each time the activity comes back from the stopped state, for
        // example after a reply screen, so the content and comments are refreshed.
        loadPost(postId);
    }

    private void onBackClick(View v) {
        finish();
    }

    public final void configureWebView(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        // Each dark-mode setting is applied only when the WebView reports that feature as
        // supported. From API 33 the framework has its own setter, which works even where the
        // compat call throws although the feature is reported.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            webSettings.setAlgorithmicDarkeningAllowed(true);
        } else if (WebViewFeature.isFeatureSupported(WebViewFeature.ALGORITHMIC_DARKENING)) {
            WebSettingsCompat.setAlgorithmicDarkeningAllowed(webSettings, true);
        }
        if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
            WebSettingsCompat.setForceDark(webSettings, WebSettingsCompat.FORCE_DARK_ON);
        }
        webView.setBackgroundColor(getResources().getColor(R.color.bei_jing_color));
    }

    private void openRespondPost(String postId, View view) {
        Intent intent = new Intent(this, RespondPost.class);
        intent.putExtra("id", postId);
        startActivity(intent);
    }

    private void openReport(String postId, View view) {
        // The request carries the post id and a source tag; the outcome comes back through
        // reportLauncher to onReportResult.
        reportLauncher.launch(new ReportEvidenceSelectActivity.ReportRequest(
                200,
                postId,
                "post_detail_report"
        ));
    }

    private void openComment(String postId, CommentItem comment) {
        String commentId = String.valueOf(comment.getId());
        Intent intent = new Intent(this, RespondComments.class);
        intent.putExtra("id", postId);
        intent.putExtra("comments_id", commentId);
        startActivity(intent);
    }

    /**
     * Appends the post id to an address that is read from configuration and resolved by UrlHelper.
     * Both callbacks hand their work to runOnUiThread, since renderPost and the toast touch views.
     */
    public final void loadPost(String postId) {
        String url = UrlHelper.resolve(UrlHelper.readEntry(this, "0x5")) + postId;
        httpClient = new OkHttpUtils();
        httpClient.get(url, null, true, new OkHttpUtils.ResponseCallback() {
            @Override
            public void onSuccess(int code, String body) {
                runOnUiThread(() -> renderPost(body));
            }

            private void renderPost(String body) {
                try {
                    // Surrounding whitespace is trimmed before parsing. Any parse error or missing
                    // key falls into the catch below and is shown in a copyable dialog.
                    JSONObject json = new JSONObject(body.trim());
                    JSONObject post = json.getJSONObject("post");

                    // The title is sanitized, trimmed and then rendered as legacy-mode HTML into a
                    // plain TextView.
                    titleView.setText(Html.fromHtml(HtmlUtils.sanitize(post.getString("title")).trim(), Html.FROM_HTML_MODE_LEGACY));
                    if (webView != null) {
                        String htmlContent = HtmlUtils.sanitize(post.getString("content"));
                        // loadDataWithBaseURL takes the text as it is, so "#" or "%" in a post
                        // does not cut it as loadData's URL-encoded data would.
                        webView.loadDataWithBaseURL(null, htmlContent, "text/html", "UTF-8", null);
                        // The WebView is attached only on the first successful render; later
                        // reloads from onRestart just replace its page, because adding a view that
                        // already has a parent throws.
                        if (webView.getParent() == null) {
                            webViewContainer.addView(webView);
                        }
                    } else {
                        // Without the WebView, htmlRenderer writes the post content into
                        // contentView.
                        htmlRenderer.render(contentView, post.getString("content"));
                    }
                    authorView.setText("By: " + post.getJSONObject("author").getString("name"));
                    ImageView icon = findViewById(R.id.itIcon);
                    String avatarUrl;
                    // The tint is cleared only when an icon URL is present, so that the loaded
                    // avatar is shown in its own colours.
                    if (post.has("author_icon")) {
                        avatarUrl = post.getString("author_icon");
                        icon.setImageTintList(null);
                    } else {
                        avatarUrl = "";
                    }

                    ((TextView) findViewById(R.id.level)).setText(post.getString("level"));

                    // The VIP badge is only ever made visible here; nothing in this class hides it
                    // again on a reload.
                    if (post.getJSONObject("author").getInt("is_vip") == 1) {
                        findViewById(R.id.vip).setVisibility(View.VISIBLE);
                    }
                    Glide.with(PostInfoActivity.this)
                            .load(avatarUrl)
                            .placeholder(R.drawable.progress_alert)
                            .error(R.drawable.image_broken_variant)
                            .centerCrop()
                            .into(icon);
                    createdAtView.setText(post.getString("created_at"));

                    // 解析评论
                    if (post.has("comments") && !post.isNull("comments")) {
                        // Comments are parsed only when the key is present and not null; otherwise
                        // the list keeps its earlier entries.
                        JSONArray comments = post.getJSONArray("comments");
                        // Clearing and notifying before the loop makes a reload replace the old
                        // comments instead of appending to them.
                        commentList.clear();
                        commentAdapter.notifyDataSetChanged();

                        ActivityHelper.init(PostInfoActivity.this);

                        for (int i = 0; i < comments.length(); i++) {
                            // Each of these keys is required; if any one is missing, getString or
                            // getInt throws into the catch below.
                            JSONObject c = comments.getJSONObject(i);
                            String commentAuthor = c.getJSONObject("author").getString("name");
                            String commentAuthorIcon = c.getJSONObject("author").getString("author_icon");
                            int commentId = c.getInt("id");
                            String commentAuthorLevel = c.getJSONObject("author").getString("level");
                            int commentAuthorVip = c.getJSONObject("author").getInt("is_vip");
                            String commentsContent = c.getString("content");
                            String commentsCreatedAt = c.getString("created_at");
                            String commentsReplies = null;  // 初始化为 null

                            if (c.has("replies")) {  // 检查这条评论是否有 replies
                                JSONArray replies = c.getJSONArray("replies");
                                // Replies are joined one per line as author, full-width colon,
                                // then content. For example, replies from A with "hi\n" and from B
                                // with "ok" give "A：hi\nB：ok\n", and stripTrailingNewline below
                                // trims that to "A：hi\nB：ok".
                                StringBuilder sb = new StringBuilder();
                                for (int j = 0; j < replies.length(); j++) {
                                    JSONObject r = replies.getJSONObject(j);
                                    String replyContent = r.getString("content");
                                    String replyAuthor = r.getJSONObject("author").getString("name");
                                    sb.append(replyAuthor).append("：").append(stripTrailingNewline(replyContent)).append("\n");
                                }
                                commentsReplies = sb.toString();
                            }

                            commentList.add(new CommentItem(commentId, commentAuthor, commentsContent, commentsCreatedAt, stripTrailingNewline(commentsReplies), commentAuthorIcon, commentAuthorVip, commentAuthorLevel));
                        }
                        commentAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    // The full exception text goes into a dialog whose button copies it to the
                    // clipboard.
                    showCopyDialog(PostInfoActivity.this, "发生错误", e.toString());
                }
            }

            @Override
            public void onFailure(int code, String error) {
                // A failed request only shows a toast; the views keep whatever they showed before.
                runOnUiThread(() -> Toast.makeText(PostInfoActivity.this, "Failed to fetch post details", Toast.LENGTH_SHORT).show());
            }
        });
    }

    public final void onReportResult(ReportEvidenceSelectActivity.ReportResult result) {
        // Only results with resultCode 200 go on; any other code is ignored without a message.
        if (result.resultCode != 200) {
            return;
        }
        switch (result.action) {
            case ReportEvidenceSelectActivity.ACTION_SUBMIT:
                try {
                    // Submit opens the reason dialog, and its callback passes the evidence string
                    // from the result on to sendReport.
                    showReasonDialog(result, evidence -> sendReport(result, (String) evidence));
                } catch (Exception e) {
                    Toast.makeText(this, "举报失败：" + e.toString(), Toast.LENGTH_SHORT).show();
                }
                break;
            case ReportEvidenceSelectActivity.ACTION_CANCEL:
                Toast.makeText(this, "已取消举报", Toast.LENGTH_SHORT).show();
                break;
            case ReportEvidenceSelectActivity.ACTION_ERROR:
                Toast.makeText(this, "举报失败：" + result.errorMessage, Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    private void sendReport(ReportEvidenceSelectActivity.ReportResult result, String evidenceJson) {
        try {
            // evidenceJson has to be the text of a JSON object; a parse failure ends in the toast
            // in the catch below.
            JSONObject evidenceObj = new JSONObject(evidenceJson);
            // The body combines the login username and token, the post id from the result, and the
            // reason and description that onReportSubmit stored.
            JSONObject body = new JSONObject()
                    .put("user", LoginActivity.getUsername())
                    .put("token", LoginActivity.getToken())
                    .put("post_id", result.postId)
                    .put("reason", reportType)
                    .put("description", reportDescription)
                    .put("evidence", evidenceObj);

            // A fresh client is used for each report, and the outcome is shown only as a toast
            // through ReportCallback.
            new OkHttpUtils().postJson(
                    UrlHelper.resolve("API/bbs/posts/Reporting_system/index.php"),
                    body.toString(),
                    new ReportCallback(this)
            );
        } catch (JSONException e) {
            Toast.makeText(this, "举报失败：" + e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The positive button copies the whole message to the clipboard as plain text; the negative
     * button just closes the dialog.
     */
    public final void showCopyDialog(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("复制", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("label", message);
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(context, "内容已复制到剪贴板", Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * The single-element arrays act as mutable holders for the dialog lambdas. selectedReason
     * starts at 0 to match the first item, which is preselected.
     */
    public final void showReasonDialog(ReportEvidenceSelectActivity.ReportResult result, ResultCallback callback) {
        final String[] reasons = {"广告内容", "不友善内容", "人身攻击", "垃圾信息", "其他"};
        final int[] selectedReason = {0}; // Default reason
        final String[] evidence = {result.evidence};

        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_report_reason, null);
        TextView editDescription = dialogView.findViewById(R.id.et_report_description);

        new AlertDialog.Builder(this)
                .setTitle("选择举报类型")
                .setSingleChoiceItems(reasons, 0, (dialog, which) -> onReasonSelected(selectedReason, dialog, which))
                .setView(dialogView)
                .setPositiveButton("提交", (dialog, which) -> onReportSubmit(editDescription, selectedReason, callback, evidence, dialog, which))
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Records the index of the tapped item; the submit handler reads it later.
     */
    public static void onReasonSelected(int[] selectedReason, DialogInterface dialog, int which) {
        selectedReason[0] = which;
    }

    private void onReportSubmit(TextView editDescription, int[] selectedReason, ResultCallback callback, String[] evidence, DialogInterface dialog, int which) {
        // The positive button closes the dialog after this listener returns, so an empty
        // description ends the report with only the toast.
        String description = editDescription.getText().toString().trim();
        if (description.isEmpty()) {
            Toast.makeText(this, "请输入举报详情", Toast.LENGTH_SHORT).show();
            return;
        }

        // The index is shifted to be one-based, so the first reason is sent as 1 and the fifth as
        // 5.
        reportType = selectedReason[0] + 1;
        reportDescription = description;
        callback.onResult(evidence[0]);
    }
}
