/*
 * Guide screen that checks two grants, installing from unknown sources and broad file access, and
 * lets the user request each one, toggle a watch-UI flag and open a DPI dialog. onCreate sets the
 * layout, looks up views, wires listeners and refreshes the checkboxes, in that order, because the
 * later steps use the fields bindViews fills. Request code 1001 marks the unknown-sources screen
 * and 1002 every storage request, so each result callback reads the permission again and updates
 * the matching checkbox. The next button moves on to Page3Activity only when both checks pass.
 */
package com.ixmelia.watchgeek.Guide;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.materialswitch.MaterialSwitch;
import com.ixmelia.watchgeek.R;

import unnamed.ActivityHelper;
import unnamed.DialogHelper;
import unnamed.FileUtils;

public class Page2Activity extends AppCompatActivity {
    public Button nextButton;
    public Button unknownSourcesButton;
    public MaterialSwitch watchUiSwitch;
    public Button refreshButton;
    public Button accessAllFilesButton;
    public CheckBox storageCheckBox;
    public LinearLayout dpiSettingLayout;
    public CheckBox unknownSourcesCheckBox;

    /**
     * Before Android O there is no per-app unknown-sources grant to query, so this returns true
     * without checking.
     */
    public final boolean canInstallUnknownSources() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            return getPackageManager().canRequestPackageInstalls();
        }
        return true;
    }

    public final boolean hasWriteStoragePermission() {
        return ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }
    
    public final boolean hasReadStoragePermission() {
        return ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * From Android R, all-files access is the separate grant reported by isExternalStorageManager;
     * on older versions both runtime storage permissions must be granted.
     */
    public final boolean hasAllFilesAccess() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            return Environment.isExternalStorageManager();
        } else {
            return hasWriteStoragePermission() && hasReadStoragePermission();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // findViewById only finds views after setContentView, so prepareActivity must come before
        // bindViews. refreshCheckStates runs last, so the checkboxes show the current state each
        // time the page is created.
        prepareActivity();
        bindViews();
        bindAllListeners();
        refreshCheckStates();
    }

    public final void prepareActivity() {
        ActivityHelper.init(this);
        setContentView(R.layout.activity_page2);
    }

    public final void bindViews() {
        nextButton = findViewById(R.id.next);
        refreshButton = findViewById(R.id.lo);
        unknownSourcesButton = findViewById(R.id.Install_apps_unknown_sources);
        accessAllFilesButton = findViewById(R.id.Access_all_files);
        watchUiSwitch = findViewById(R.id.use_watch_ui);
        storageCheckBox = findViewById(R.id.pfile);
        dpiSettingLayout = findViewById(R.id.settings_app_dpi);
        unknownSourcesCheckBox = findViewById(R.id.pinstall);
        // The switch starts from the stored use_watch_ui.set flag. setChecked runs before
        // bindWatchUiListener attaches its listener, so this initial load does not write the flag
        // back.
        boolean useWatchUi = FileUtils.getBoolean(this,"use_watch_ui.set");
        watchUiSwitch.setChecked(useWatchUi);
    }

    public final void bindAllListeners() {
        bindWatchUiListener();
        bindNextListener();
        bindRefreshListener();
        bindUnknownSourcesListener();
        bindAllFilesListener();
        bindDpiSettingListener();
    }

    public final void bindWatchUiListener() {
        watchUiSwitch.setOnCheckedChangeListener((buttonView, isChecked)->onWatchUiChanged(buttonView,isChecked));
    }

    private void onWatchUiChanged(CompoundButton buttonView, boolean isChecked) {
        // Each toggle writes the new state at once under use_watch_ui.set, the same key bindViews
        // reads.
        FileUtils.putBoolean(this, "use_watch_ui.set", isChecked);
    }

    public final void bindUnknownSourcesListener() {
        unknownSourcesButton.setOnClickListener((view)->onUnknownSourcesClick(view));
    }

    private void onUnknownSourcesClick(View view) {
        if(!canInstallUnknownSources()) {
            try {
                // The per-app unknown-sources screen is opened for this package through the
                // package: URI, and its result comes back in onActivityResult under code 1001.
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 1001);
                Toast.makeText(this, "请开启未知来源安装权限", Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                startActivityForResult(new Intent(android.provider.Settings.ACTION_SECURITY_SETTINGS), 1001);
                Toast.makeText(this, "请在安全设置中开启未知来源安装权限", Toast.LENGTH_LONG).show();
            }
        } else {
            // Already granted: only the checkbox is updated and no settings screen opens.
            unknownSourcesCheckBox.setChecked(true);
            Toast.makeText(this, "已拥有未知来源安装权限", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is ignored; the checkbox follows the freshly read permission, so leaving the
        // settings screen without granting leaves it unchecked.
        if (requestCode == 1001) {
            boolean canInstall = canInstallUnknownSources();
            unknownSourcesCheckBox.setChecked(canInstall);
            if (canInstall) {
                Toast.makeText(this, "未知来源安装权限已开启", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "请开启未知来源安装权限以继续", Toast.LENGTH_SHORT).show();
            }
        }
        // Code 1002 covers the all-files screen and both openStorageSettings fallbacks.
        if (requestCode == 1002) {
            boolean hasAllFiles = hasAllFilesAccess();
            storageCheckBox.setChecked(hasAllFiles);
            if (hasAllFiles) {
                Toast.makeText(this, "文件访问权限已开启", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "请开启文件访问权限以继续", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Reached for the pre-R runtime request. grantResults is not read; hasAllFilesAccess
        // checks both permissions itself, so granting only one of them leaves the checkbox
        // unchecked.
        if (requestCode == 1002) {
            boolean hasAllFiles = hasAllFilesAccess();
            storageCheckBox.setChecked(hasAllFiles);
            if (hasAllFiles) {
                Toast.makeText(this, "文件访问权限已开启", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "请开启文件访问权限以继续", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public final void bindAllFilesListener() {
        accessAllFilesButton.setOnClickListener((view)->onAllFilesAccessClick(view));
    }

    private void onAllFilesAccessClick(View view) {
        // On R and later the all-files grant is changed in a settings screen rather than a runtime
        // dialog, so the request path depends on the version.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            if (!Environment.isExternalStorageManager()) {
                try {
                    Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intent, 1002);
                    Toast.makeText(this, "请开启所有文件访问权限", Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    openStorageSettings();
                }
            } else {
                storageCheckBox.setChecked(true);
                Toast.makeText(this, "已拥有所有文件访问权限", Toast.LENGTH_SHORT).show();
            }
        } else {
            if (!hasWriteStoragePermission()) {
                // Both storage permissions are asked for in one runtime dialog, and the answer
                // arrives in onRequestPermissionsResult with code 1002.
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE}, 1002);
            } else {
                storageCheckBox.setChecked(true);
                Toast.makeText(this, "已拥有文件访问权限", Toast.LENGTH_SHORT).show();
            }
        }
    }

    // Fallback when the all-files access screen cannot be opened
    public final void openStorageSettings() {
        // Tries the top-level settings screen first. If that cannot start, it opens this app's
        // details screen instead. Both use code 1002, so returning re-checks access.
        try {
            Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
            startActivityForResult(intent, 1002);
            Toast.makeText(this, "请在设置中找到存储选项，开启文件访问权限", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, 1002);
            Toast.makeText(this, "请在应用详情中找到权限设置，开启存储权限", Toast.LENGTH_LONG).show();
        }
    }

    public final void bindRefreshListener() {
        refreshButton.setOnClickListener((view)-> onRefreshClick(view));
    }

    private void onRefreshClick(View view) {
        // Re-syncs the checkboxes after permissions were changed outside this page, where no
        // result callback fires.
        refreshCheckStates();
        Toast.makeText(this, "权限状态已更新", Toast.LENGTH_SHORT).show();
    }

    public final void bindNextListener() {
        nextButton.setOnClickListener((view)-> onNextClick(view));
    }

    private void onNextClick(View view) {
        // Both grants are read live at click time instead of from the checkboxes. finish removes
        // this page from the back stack, so back does not return to it.
        if (canInstallUnknownSources()&&hasAllFilesAccess()) {
            startActivity(new Intent(this, Page3Activity.class));
            finish();
        } else {
            Toast.makeText(this, "请先授予必要的权限", Toast.LENGTH_SHORT).show();
        }
    }

    public final void bindDpiSettingListener() {
        dpiSettingLayout.setOnClickListener((view)->onDpiSettingClick(view));
    }

    private void onDpiSettingClick(View view) {
        // The dialog is prefilled with the value from ActivityHelper.getDpi, and DpiDialogCallback
        // handles its buttons.
        DialogHelper.showInputDialog(
                this,
                "修改应用显示DPI",
                "请输入一个整数(140-640)",
                "设置",
                "取消",
                "重置",
                String.valueOf(ActivityHelper.getDpi(this)),
                new DpiDialogCallback(this)
        );
    }

    /**
     * The checkboxes only mirror state: they are set from the live checks here and in the result
     * callbacks, and no handler reads them back.
     */
    public final void refreshCheckStates() {
        unknownSourcesCheckBox.setChecked(canInstallUnknownSources());
        storageCheckBox.setChecked(hasAllFilesAccess());
    }
}
