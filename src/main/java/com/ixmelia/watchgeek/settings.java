/*
 * Settings screen. Each control is bound to a key in FileUtils' file-backed store: switches to
 * boolean keys, sliders to integer keys, the radio group to install_method.set, and a folder
 * picker to DownloadPath.set. Every control is first set from the stored value and then given a
 * listener that writes changes back, so the files are the only shared state and other screens read
 * the same keys. Further buttons open the agreement, about and terminal pages and a DPI input
 * dialog.
 */
package com.ixmelia.watchgeek;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.slider.Slider;
import com.ixmelia.watchgeek.About.AboutUsActivity;
import com.ixmelia.watchgeek.FSY.View.FilePickerToolActivity;
import com.ixmelia.watchgeek.command.Terminal;

import unnamed.ActivityHelper;
import unnamed.FileUtils;
import unnamed.InputDialog;

public class settings extends AppCompatActivity {

    // The same default details uses when DownloadPath.set is absent.
    public static final String DEFAULT_DOWNLOAD_PATH = "/sdcard/Download/GEEKAPP/";

    /**
     * Passed to the folder picker as its request code.
     */
    public static final int FOLDER_REQUEST_CODE = 400;

    public TextView downloadPathText;
    /**
     * Registered during construction, which is before the activity starts, as AndroidX requires.
     */
    public ActivityResultLauncher<Object> folderLauncher =
            registerForActivityResult(new FilePickerToolActivity.ActivityContract(), this::onFolderPicked);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.init(this);
        setContentView(R.layout.layout_settings);

        bindSwitch(R.id.use_watch_ui, "use_watch_ui.set");
        bindSwitch(R.id.use_web_view, "use_web_view.set");
        bindSwitch(R.id.not_new_watch_menu, "not_new_watch_menu.set");
        // On: details skips the install-permission check before downloading.
        bindSwitch(R.id.check_whether_to_remove_installation_permissions, "Installation_permission_reminders.set");

        // Column counts of the lists (-1, the absent value, shows as one column) and the page size
        // of the store list (HomeActivity uses 5 when load_line.set is absent).
        bindSlider(R.id.loadSliderHome, "loadSliderHome", 1);
        bindSlider(R.id.loadSliderStore, "loadSliderStore", 1);
        bindSlider(R.id.loadSliderCommunity, "loadSliderCommunity", 1);
        bindSlider(R.id.loadSliderDefault, "load_line.set", 5);

        bindInstallMethod();

        downloadPathText = findViewById(R.id.download_path);
        showDownloadPath();
        findViewById(R.id.modifyDownloadDirectory).setOnClickListener(v -> onModifyDownloadDirectoryClick());
        findViewById(R.id.settings_app_dpi).setOnClickListener(v -> onDpiSettingClick());

        findViewById(R.id.UserAgreementButton).setOnClickListener(v -> startActivity(new Intent(this, UserAgreement.class)));
        findViewById(R.id.about).setOnClickListener(v -> startActivity(new Intent(this, AboutUsActivity.class)));
        findViewById(R.id.TerminalGo).setOnClickListener(v -> startActivity(new Intent(this, Terminal.class)));
    }

    /**
     * Each toggle is written at once as the text "true" or "false", which FileUtils.getBoolean
     * reads back.
     */
    public final void bindSwitch(int id, String key) {
        CompoundButton button = findViewById(id);
        // The stored value is shown before the listener is attached, so showing it writes nothing.
        button.setChecked(FileUtils.getBoolean(this, key));
        button.setOnCheckedChangeListener((buttonView, isChecked) -> FileUtils.putBoolean(this, key, isChecked));
    }

    /**
     * Stored values below 1, including -1 for a missing or non-numeric file and 0, are replaced by
     * absentValue. For example, no load_line.set shows the default slider at 5.
     */
    public final void bindSlider(int id, String key, int absentValue) {
        Slider slider = findViewById(id);
        int value = FileUtils.getInt(this, key);
        if (value < 1) {
            value = absentValue;
        }
        // A value outside the slider's range (e.g. set from the terminal) is shown at the nearest end.
        slider.setValue(Math.max(slider.getValueFrom(), Math.min(slider.getValueTo(), value)));
        // Only a change made by the user is saved, so the value set above is never written back. A
        // clamped value stays as it is in the file until the user moves that slider.
        slider.addOnChangeListener((s, newValue, fromUser) -> {
            if (fromUser) {
                // The float is cast to int and saved as plain digits, for example 3.0f becomes
                // "3", which FileUtils.getInt parses.
                FileUtils.saveSetting(this, key, String.valueOf((int) newValue));
            }
        });
    }

    public final void bindInstallMethod() {
        RadioGroup group = findViewById(R.id.radioGroup_install_method);
        // ApkInstallerHelper: "0" system installer (also when absent), "1" root install, "2" share to another installer.
        String method = FileUtils.getPreference(this, "install_method.set");
        // Anything other than "1" or "2", including a missing file, selects the system installer.
        if ("1".equals(method)) {
            group.check(R.id.radio_rarebox);
        } else if ("2".equals(method)) {
            group.check(R.id.radio_third_party);
        } else {
            group.check(R.id.radio_system);
        }
        group.setOnCheckedChangeListener((g, checkedId) -> {
            // Any checked id other than the two named buttons, including the system button, saves
            // "0".
            String value = "0";
            if (checkedId == R.id.radio_rarebox) {
                value = "1";
            } else if (checkedId == R.id.radio_third_party) {
                value = "2";
            }
            FileUtils.saveSetting(this, "install_method.set", value);
        });
    }

    public final String getDownloadPath() {
        String path = FileUtils.getPreference(this, "DownloadPath.set");
        // A missing or unreadable file falls back to the default path.
        return path == null ? DEFAULT_DOWNLOAD_PATH : path;
    }

    public final void showDownloadPath() {
        downloadPathText.setText(getDownloadPath());
    }

    private void onModifyDownloadDirectoryClick() {
        folderLauncher.launch(new FilePickerToolActivity.PickRequest(FOLDER_REQUEST_CODE, FilePickerToolActivity.SELECT_TYPE_FOLDER));
    }

    private void onFolderPicked(FilePickerToolActivity.PickResult result) {
        // A cancelled pick or one without a path leaves the stored directory and the label
        // unchanged.
        if (result.resultCode != FilePickerToolActivity.RESULT_OK || result.filePath == null) {
            return;
        }
        // Readers append the file name directly, so the directory must end with "/".
        String path = result.filePath.endsWith("/") ? result.filePath : result.filePath + "/";
        // For example, a picked "/sdcard/Movies" is saved as "/sdcard/Movies/", while a path that
        // already ends in "/" is kept as it is.
        FileUtils.saveSetting(this, "DownloadPath.set", path);
        showDownloadPath();
    }

    private void onDpiSettingClick() {
        // The input is prefilled with the DPI currently in force from ActivityHelper.getDpi, and
        // DpiCallback receives the button actions.
        InputDialog.show(this, "修改应用显示DPI", "请输入一个整数(140-640)", "设置", "取消", "保存当前",
                String.valueOf(ActivityHelper.getDpi(this)), new DpiCallback(this));
    }

    /** Shows the message to the user on the given context, from any thread. */
    public void report(Context context, String title, String message) {
        // Posting to the main looper lets this be called from background threads. A dialog needs
        // an Activity window, so any other context gets a long toast with the title and message on
        // two lines.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (context instanceof Activity) {
                new MaterialAlertDialogBuilder(context)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton("确定", null)
                        .show();
            } else {
                Toast.makeText(context, title + "\n" + message, Toast.LENGTH_LONG).show();
            }
        });
    }
}
