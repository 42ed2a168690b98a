/*
 * Evidence step of a report. A caller starts it through ReportContract with a ReportRequest, and
 * onCreate copies the code, post id and source from the Intent, builds the layout in code and
 * stores a cancel result at once. Each press of "添加" runs FilePickerToolActivity for one
 * jpg/jpeg/png file and appends it to evidenceFiles, skipping duplicates. "下一步" turns the list
 * into JSON through buildEvidence, and cancel or a storage-permission refusal end with their own
 * action. Every result passes through buildResult, so the request code and post id always come
 * back to the caller.
 */
package com.ixmelia.watchgeek.Post.Report;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.appcompat.app.AppCompatActivity;

import com.ixmelia.watchgeek.FSY.View.FilePickerToolActivity;
import com.ixmelia.watchgeek.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActivityHelper;

/**
 * 举报证据选择页：用户通过 FilePickerToolActivity 选择证据图片（文件名、路径、大小），提交后以 JSON 返回给发起举报的页面，
 * 或取消举报。
 */
public class ReportEvidenceSelectActivity extends AppCompatActivity {

    // ========== 在发起举报的 Activity 中通信的启动器 =============

    // 启动请求参数
    public static class ReportRequest {
        public int code;//客户端自定义请求代码，原样带回
        public String postId;//被举报的帖子
        public String source;//举报来源

        /**
         * Plain holder, and createIntent copies all three fields into the launch Intent.
         */
        public ReportRequest(int code, String postId, String source) {
            this.code = code;
            this.postId = postId;
            this.source = source;
        }
    }

    // 结果返回
    public static class ReportResult {
        public int resultCode;//请求代码
        public int action;//ACTION_SUBMIT | ACTION_CANCEL | ACTION_ERROR
        public String errorMessage;//ACTION_ERROR 时的错误信息
        public String postId;//被举报的帖子
        public String evidence;//ACTION_SUBMIT 时的证据 JSON
    }

    // 启动器
    public static class ReportContract extends ActivityResultContract<ReportRequest, ReportResult> {
        /**
         * source travels under the "reason" key, and onCreate reads it back from the same key into
         * the source field.
         */
        @Override
        public Intent createIntent(Context context, ReportRequest request) {
            Intent intent = new Intent(context, ReportEvidenceSelectActivity.class);
            intent.putExtra(EXTRA_CODE, request.code);
            intent.putExtra(EXTRA_POST_ID, request.postId);
            intent.putExtra(EXTRA_REASON, request.source);
            return intent;
        }

        /**
         * onCreate stores a cancel result first, so a back press comes back as ACTION_CANCEL. A
         * missing Intent (the page never started) carries no request code and is ignored by the
         * caller.
         */
        @Override
        public ReportResult parseResult(int resultCode, Intent intent) {
            ReportResult result = new ReportResult();
            if (intent == null) {
                result.resultCode = -1;
                result.action = ACTION_CANCEL;
                return result;
            }
            // Missing extras fall back to the same defaults as a missing Intent: -1 for the code
            // and ACTION_CANCEL for the action. resultCode here is the request's own code, and the
            // Activity result code passed in is not read.
            result.resultCode = intent.getIntExtra(EXTRA_CODE, -1);
            result.action = intent.getIntExtra(EXTRA_ACTION, ACTION_CANCEL);
            result.errorMessage = intent.getStringExtra(EXTRA_ERROR);
            result.postId = intent.getStringExtra(EXTRA_POST_ID);
            result.evidence = intent.getStringExtra(EXTRA_EVIDENCE);
            return result;
        }
    }

    // 结果动作
    public static final int ACTION_SUBMIT = 0;
    public static final int ACTION_CANCEL = 1;
    public static final int ACTION_ERROR = 2;

    // 证据文件类型
    public static final String EVIDENCE_FILTER = ".jpg|.jpeg|.png";
    /**
     * Passed to the file picker as its request code for each pick.
     */
    public static final int PICK_REQUEST_CODE = 300;

    /**
     * These keys are shared by createIntent, onCreate, buildResult and parseResult, so renaming
     * one on only one side loses that value.
     */
    private static final String EXTRA_CODE = "code";
    private static final String EXTRA_POST_ID = "post_id";
    private static final String EXTRA_REASON = "reason";
    private static final String EXTRA_ACTION = "action";
    private static final String EXTRA_ERROR = "error_message";
    private static final String EXTRA_EVIDENCE = "evidence";

    /**
     * Set from the launch Intent in onCreate and echoed unchanged in every result.
     */
    public int code;
    public String postId;
    public String source;
    /**
     * Files are kept in the order they were picked, and onFilePicked's contains check (File.equals
     * compares paths) keeps each path at most once.
     */
    public List<File> evidenceFiles = new ArrayList<>();

    public TextView fileListLabel;
    public Button addButton;
    public Button cancelButton;
    public Button submitButton;

    /**
     * Registration happens in a field initializer, that is during construction, which satisfies
     * AndroidX's rule that launchers be registered before the activity starts.
     */
    public ActivityResultLauncher<Object> pickLauncher =
            registerForActivityResult(new FilePickerToolActivity.ActivityContract(), this::onFilePicked);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.init(this);
        Intent launch = getIntent();
        // A launch without a code extra leaves code at -1, which is then echoed back as-is.
        code = launch.getIntExtra(EXTRA_CODE, -1);
        postId = launch.getStringExtra(EXTRA_POST_ID);
        source = launch.getStringExtra(EXTRA_REASON);
        // buildLayout must come first because refreshFileList writes into fileListLabel, which
        // buildLayout creates.
        buildLayout();
        refreshFileList();
        // 返回键视为取消举报
        setResult(RESULT_OK, buildResult(ACTION_CANCEL, null, null));
    }

    public final void buildLayout() {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(getResources().getColor(R.color.bei_jing_color));
        // setPadding takes raw pixels, so the 16s here are not scaled by density.
        layout.setPadding(16, 16, 16, 16);

        TextView titleView = new TextView(this);
        titleView.setText("选择举报证据（可选）");
        titleView.setTextSize(16);
        titleView.setPadding(0, 0, 0, 16);
        layout.addView(titleView);

        ScrollView scrollView = new ScrollView(this);
        // A height of 0 with weight 1 gives the scroll view all space left between the title and
        // the button row, so the buttons stay at the bottom however long the list grows.
        scrollView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
        fileListLabel = new TextView(this);
        fileListLabel.setTextSize(14);
        scrollView.addView(fileListLabel);
        layout.addView(scrollView);

        LinearLayout buttonLayout = new LinearLayout(this);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        buttonLayout.setGravity(Gravity.END);
        buttonLayout.setPadding(0, 16, 0, 0);

        cancelButton = new Button(this);
        cancelButton.setText("取消");
        buttonLayout.addView(cancelButton);

        addButton = new Button(this);
        addButton.setText("添加");
        buttonLayout.addView(addButton);

        submitButton = new Button(this);
        submitButton.setText("下一步");
        buttonLayout.addView(submitButton);

        layout.addView(buttonLayout);
        setContentView(layout);

        cancelButton.setOnClickListener(v -> onCancelClick(v));
        addButton.setOnClickListener(v -> onAddClick(v));
        submitButton.setOnClickListener(v -> onSubmitClick(v));
    }

    /**
     * One file name per line, with the trailing newline trimmed: a.jpg and b.png show as
     * "a.jpg\nb.png".
     */
    public final void refreshFileList() {
        if (evidenceFiles.isEmpty()) {
            fileListLabel.setText("未选择证据文件");
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (File file : evidenceFiles) {
            sb.append(file.getName()).append("\n");
        }
        fileListLabel.setText(sb.toString().trim());
    }

    private void onAddClick(View v) {
        // Each pick returns at most one file, so every press adds at most one entry.
        pickLauncher.launch(new FilePickerToolActivity.PickRequest(PICK_REQUEST_CODE, FilePickerToolActivity.SELECT_TYPE_FILE, EVIDENCE_FILTER));
    }

    private void onFilePicked(FilePickerToolActivity.PickResult pickResult) {
        // A refused storage permission ends the whole report with ACTION_ERROR, not just this
        // pick. A cancelled pick, a null file or a duplicate path leaves the list unchanged.
        if (pickResult.resultCode == FilePickerToolActivity.RESULT_PERMISSION_DENIED) {
            finishWithResult(ACTION_ERROR, "未获得存储权限，无法选择证据", null);
        } else if (pickResult.resultCode == FilePickerToolActivity.RESULT_OK && pickResult.file != null
                && !evidenceFiles.contains(pickResult.file)) {
            evidenceFiles.add(pickResult.file);
            refreshFileList();
        }
    }

    private void onCancelClick(View v) {
        finishWithResult(ACTION_CANCEL, null, null);
    }

    /**
     * Submitting with an empty list is allowed and sends an empty "files" array.
     */
    private void onSubmitClick(View v) {
        try {
            finishWithResult(ACTION_SUBMIT, null, buildEvidence().toString());
        } catch (JSONException e) {
            // A JSON failure is reported to the caller as ACTION_ERROR with the exception text as
            // the message.
            finishWithResult(ACTION_ERROR, e.toString(), null);
        }
    }

    /**
     * {"source":source,"files":[{"name","path","size"}]}. Only the description of each file goes
     * into the JSON, because the result travels back in an Intent extra.
     */
    public final JSONObject buildEvidence() throws JSONException {
        // For example, one picked file gives
        // {"source":…,"files":[{"name":"a.jpg","path":"/sdcard/a.jpg","size":1234}]}. size is
        // File.length(), which is 0 for a file that no longer exists.
        JSONArray files = new JSONArray();
        for (File file : evidenceFiles) {
            files.put(new JSONObject()
                    .put("name", file.getName())
                    .put("path", file.getAbsolutePath())
                    .put("size", file.length()));
        }
        // With Android's org.json, putting a null value removes the name, so a null source leaves
        // the "source" key out entirely.
        return new JSONObject()
                .put("source", source)
                .put("files", files);
    }

    /**
     * Null errorMessage or evidence are stored as null extras, and parseResult reads them back as
     * null.
     */
    public final Intent buildResult(int action, String errorMessage, String evidence) {
        Intent result = new Intent();
        result.putExtra(EXTRA_CODE, code);
        result.putExtra(EXTRA_POST_ID, postId);
        result.putExtra(EXTRA_ACTION, action);
        result.putExtra(EXTRA_ERROR, errorMessage);
        result.putExtra(EXTRA_EVIDENCE, evidence);
        return result;
    }

    public final void finishWithResult(int action, String errorMessage, String evidence) {
        // RESULT_OK is used for every outcome, including cancel and error, so callers must check
        // the action rather than the result code.
        setResult(RESULT_OK, buildResult(action, errorMessage, evidence));
        finish();
    }
}
