/*
 * Shows a crash log as a modal dialog over a transparent, title-less window. The log is taken from
 * the launching intent's "crash_log" extra and placed in a scrollable text view. The only way out
 * is the exit button, which finishes the activity and then kills the app's own process.
 */
package com.ixmelia.watchgeek;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Process;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import unnamed.ActivityHelper;

public class CrashDialogActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityHelper.init(this);


        // 使对话框以窗口样式显示
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        // 获取传递的崩溃日志
        String crashLog = getIntent().getStringExtra("crash_log");

        Dialog dialog = new AlertDialog.Builder(this, R.style.TransparentDialog)
                .setTitle("程序崩溃")
                .setView(createCrashLogView(crashLog))
                .setPositiveButton("退出应用", (d, which) -> CrashDialogActivity.this.onExitClicked(d, which))
                .setCancelable(false)
                .create();

        dialog.show();

        // 获取对话框窗口并进行样式设置
        Window dialogWindow = dialog.getWindow();
        // Styling is applied after show(), and the window may be null.
        if (dialogWindow != null) {
            dialogWindow.setGravity(Gravity.CENTER);
            dialogWindow.setDimAmount(0.5f); // 设置背景变暗程度
        }
    }

    public final View createCrashLogView(String crashLog) {
        ScrollView scrollView = new ScrollView(this);

        TextView textView = new TextView(this);
        textView.setText(crashLog);
        // The padding is given in raw pixels, not dp.
        textView.setPadding(32, 32, 32, 32);
        textView.setTextSize(12.0f);  // 字体大小调节
        scrollView.addView(textView);

        return scrollView;
    }

    private void onExitClicked(DialogInterface dialog, int which) {
        exitApplication();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    public final void exitApplication() {
        finish();
        // Killing the process right after finish() ends the whole app, not just this screen.
        Process.killProcess(Process.myPid());
    }
}
