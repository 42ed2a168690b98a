/*
 * Lets the user browse external storage and pick a file or a folder, then hands the chosen path
 * and a content Uri back to the caller. ActivityContract packs a PickRequest into launch extras.
 * onCreate reads them, builds the whole UI in code, wires listeners and checks storage access, and
 * it lists the storage root only once access is confirmed. Taps move currentPath or set
 * selectedPath and selectedIndex, and FileListAdapter reads selectedIndex back to highlight a row.
 * finishWithResult writes the outcome into result extras, which parseResult turns into a
 * PickResult. List rows are plain strings whose "__提示__" or "→ " prefix, "../" text or trailing
 * "/" marks their kind.
 */
package com.ixmelia.watchgeek.FSY.View;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.content.FileProvider;

import com.ixmelia.watchgeek.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 这是一个文件选择器工具 Activity
 * 
 *  功能：
 *  启动器（ActivityContract）：在 Activity 中与本工具进行通信
 *
 */
public class FilePickerToolActivity extends AppCompatActivity {

    // ========== 在另一页的 Activity 中通信的启动器 =============

    // 启动请求参数
    public static class PickRequest {
        /**
         * Echoed back unchanged in the result so the caller can tell several picks apart; the
         * picker itself never branches on it.
         */
        public int requestCode;//客户端自定义请求代码
        /**
         * Expected to be SELECT_TYPE_FILE or SELECT_TYPE_FOLDER; in folder mode no files are
         * listed at all.
         */
        public int selectType;//客户端定义选择类型 file 还是 folder
        /**
         * Extensions joined by "|", each with its leading dot and in lower case, e.g. ".jpg|.png";
         * null or empty lists every file.
         */
        public String fileFilter;//文件过滤（文件类型）

        /**
         * Shorthand for a request with no filter, so every file is shown.
         */
        public PickRequest(int requestCode, int selectType) {
            this(requestCode, selectType, null);
        }

        public PickRequest(int requestCode, int selectType, String fileFilter) {
            this.requestCode = requestCode;
            this.selectType = selectType;
            this.fileFilter = fileFilter;
        }
    }

    // 结果返回
    public static class PickResult {
        /**
         * Left at 0 when the picker closed without a result intent, since parseResult then sets
         * only resultCode.
         */
        public int requestCode;//请求代码
        public int selectType;//选择类型
        /**
         * One of this class's RESULT_* constants, not the platform result code, which parseResult
         * ignores.
         */
        public int resultCode;//结果代码
        /**
         * file, fileUri and filePath are filled only for a successful pick; otherwise they stay
         * null.
         */
        public File file;//返回的文件
        public Uri fileUri;//返回的文件内容 Uri路径
        public String filePath;//返回的文件路径
    }

    // 启动器
    public static class ActivityContract extends ActivityResultContract<Object, PickResult> {
        /**
         * The input must be a PickRequest; any other object fails the cast with a
         * ClassCastException.
         */
        @Override
        public Intent createIntent(Context context, Object inputObj) {
            return buildIntent(context, (PickRequest) inputObj);
        }

        /**
         * The platform resultCode is not consulted, because finishWithResult always sends
         * Activity.RESULT_OK and carries the real outcome in EXTRA_RESULT_CODE. A null intent
         * means the activity ended without finishWithResult, e.g. through the back key, and is
         * reported as a cancel.
         */
        @Override
        public PickResult parseResult(int resultCode, Intent intentParams) {
            PickResult pickResult = new PickResult();
            if (intentParams == null) {
                pickResult.resultCode = RESULT_CANCELED_WITHOUT_SELECTION;
                return pickResult;
            }

            // Defaults to -1 here, unlike the 0 that readIntentExtras uses when the launch lacked
            // the extra.
            pickResult.requestCode = intentParams.getIntExtra(EXTRA_REQUEST_CODE, -1);
            pickResult.selectType = intentParams.getIntExtra(EXTRA_SELECT_TYPE, SELECT_TYPE_FILE);
            pickResult.resultCode = intentParams.getIntExtra(EXTRA_RESULT_CODE, RESULT_CANCELED_WITHOUT_SELECTION);

            // The path extra is present only for a successful pick, so its absence leaves file,
            // filePath and fileUri null.
            String path = intentParams.getStringExtra(EXTRA_FILE_PATH);
            if (path != null) {
                pickResult.filePath = path;
                pickResult.file = new File(path);
                pickResult.fileUri = intentParams.getParcelableExtra(EXTRA_FILE_URI);
            }

            return pickResult;
        }

        /**
         * Builds an explicit intent; the null filter of a two-argument PickRequest is stored as a
         * null extra, which readIntentExtras treats as no filtering.
         */
        public Intent buildIntent(Context context, PickRequest params) {
            Intent intent = new Intent(context, FilePickerToolActivity.class);
            intent.putExtra(EXTRA_REQUEST_CODE, params.requestCode);
            intent.putExtra(EXTRA_SELECT_TYPE, params.selectType);
            intent.putExtra(EXTRA_FILE_FILTER, params.fileFilter);
            return intent;
        }
    }

    // 结果代码
    public static final int RESULT_OK = 0;
    /**
     * These codes travel in EXTRA_RESULT_CODE. RESULT_OK above is 0 and hides the inherited
     * Activity.RESULT_OK (-1) inside this class, which is why finishWithResult qualifies the
     * platform one.
     */
    public static final int RESULT_CANCELED_WITHOUT_SELECTION = 1;
    public static final int RESULT_PERMISSION_DENIED = 2;

    // 选择类型：文件 | 文件夹
    public static final int SELECT_TYPE_FILE = 0;
    /**
     * SELECT_TYPE_FOLDER hides files and makes the folder being viewed the selection.
     */
    public static final int SELECT_TYPE_FOLDER = 1;

    // 传递数据的 EXTRA 字段
    private static final String EXTRA_REQUEST_CODE = "request_code";
    /**
     * Keys shared by buildIntent, readIntentExtras, finishWithResult and parseResult, so both ends
     * of the exchange read what the other wrote.
     */
    private static final String EXTRA_SELECT_TYPE = "select_type";
    private static final String EXTRA_RESULT_CODE = "result_code";
    private static final String EXTRA_FILE_PATH = "file_path";
    private static final String EXTRA_FILE_URI = "file_uri";
    private static final String EXTRA_FILE_FILTER = "file_filter";

    /**
     * Static accessor the inner adapter uses to read the highlighted row while binding each view.
     */
    public static int getSelectedIndex(FilePickerToolActivity activity) {
        return activity.selectedIndex;
    }

    public int requestCode;// 请求代码
    public int selectType;// 选择类型
    /**
     * Extension strings with leading dots; an empty list means no filtering. The list built from a
     * filter string is fixed in size.
     */
    public List fileFilters;// 文件类型（根据 "|" 分割）

    public ListView listView;//主要的列表实现
    public Button cancelButton;//底部取消按钮
    public Button selectButton;//底部选择按钮
    public TextView pathLabel;//显示当前路径
    public Button grantButton;//底部授权按钮

    /**
     * Starts null and is set to the storage root only once permission is confirmed; entering a
     * folder by name stores the concatenated string as is.
     */
    public String currentPath;// 当前路径
    /**
     * In folder mode it mirrors currentPath when that folder is selectable; in file mode it holds
     * the tapped file. Null means confirming does nothing.
     */
    public String selectedPath;// 选择的路径（选择的文件路径或检索到的文件夹路径）

    /**
     * Compared with the normalised currentPath in updateSelectButton, so the storage root itself
     * can never be returned as a folder.
     */
    public String restrictedPath;// 受限路径（不可作为文件夹选择）
    /**
     * Row position to highlight, -1 for none; it is reset whenever the list contents change, since
     * positions then point at other entries.
     */
    public int selectedIndex = -1;// 选择的项目索引
    
    // ========== Activity 生命周期方法 ==========
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: extras are read before anything lists files, views must exist before
        // listeners are bound, and updatePermissionState touches grantButton and listView, so it
        // runs last.
        super.onCreate(savedInstanceState);
        // 外部存储（SD卡）根目录为受限路径
        restrictedPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        readIntentExtras();
        buildLayout();
        bindListeners();
        updatePermissionState();
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Matches the code passed by requestStoragePermission on Android 10 and below. An empty
        // grantResults, as when the request is interrupted, counts as a denial and ends the
        // picker.
        if (requestCode == 1001) { // PERMISSION_REQUEST_CODE
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                updatePermissionState();
            } else {
                // 权限被拒绝,返回结果
                finishWithResult(RESULT_PERMISSION_DENIED, null);
            }
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The settings screen returns no usable result, so access is checked again whatever
        // resultCode says; if it is still missing, the grant button simply stays.
        if (requestCode == 1002) { // SETTINGS_REQUEST_CODE
            updatePermissionState();
        }
    }

    // 初始化接受启动器的启动参数（PickRequest data）
    // requestCode | selectType | fileFilter
    public final void readIntentExtras() {
        Intent launch = getIntent();
        requestCode = launch.getIntExtra(EXTRA_REQUEST_CODE, 0);
        selectType = launch.getIntExtra(EXTRA_SELECT_TYPE, SELECT_TYPE_FILE);
        String fileFilter = launch.getStringExtra(EXTRA_FILE_FILTER);
        // The "|" is escaped because split takes a regex, where a bare "|" would split between
        // every character.
        if (fileFilter == null || fileFilter.isEmpty()) {
            fileFilters = new ArrayList<>();
        } else {
            // 可指定多个文件类型 eg：.jpg|.jpeg
            fileFilters = Arrays.asList(fileFilter.split("\\|"));
        }
    }

    /**
     * 判断文件名是否符合过滤类型，无过滤类型时全部通过
     */
    public final boolean matchesFilter(String fileName) {
        // No filter means every file passes.
        if (fileFilters.isEmpty()) {
            return true;
        }
        // 取最后一个点的位置
        int lastDot = fileName.lastIndexOf(".");
        // Once a filter is set, names without any dot never match.
        if (lastDot == -1) {
            return false;
        }

        // 现在只比较后缀名 `.jpg`
        String ext = fileName.substring(lastDot).toLowerCase();
        // The extension keeps its dot and is lowercased, e.g. "Photo.JPG" gives ".jpg" and matches
        // a ".jpg" entry; a name like ".nomedia" yields the whole name. Filter entries are
        // compared as written, so they must be lower case.
        return fileFilters.contains(ext);
    }
    /**
     * 刷新文件列表显示
     * 设置路径标签文本，构建文件和文件夹显示列表，应用适配器并更新选择按钮状态
     */
    public final void refreshFileList() {
        // Rebuilds the list from disk and installs a new adapter on every call, so callers reset
        // selectedIndex first.
        pathLabel.setText("当前路径: " + currentPath);

        // 构建显示列表
        List displayItems = new ArrayList<>();
        File currentDir = new File(currentPath);

        // 在存储根目录添加快捷路径
        if (currentPath.equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
            // Shortcuts appear only when currentPath equals the storage root string exactly, so a
            // trailing-slash form of the same folder shows none.
            displayItems.add("→ Download");
            displayItems.add("→ DCIM");
            displayItems.add("→ Documents");
            displayItems.add("→ Pictures");
        }

        // 系统根目录（"/"）没有上级目录
        if (!currentPath.equals("/")) {
            // The root has no parent, so no "../" row is offered there.
            displayItems.add("../");
        }

        // 设置文件、文件夹显示列表
        File[] files = currentDir.listFiles();
        // listFiles gives null when the folder cannot be read, and two prompt rows then replace
        // the entries.
        if (files != null) {

            // 添加文件夹
            for (File file : files) {
                // Folders come first, in the order listFiles returns them; the "/" suffix is what
                // getFileType and openItem use to tell them from files.
                if (file.isDirectory()) {
                    displayItems.add(file.getName() + "/");
                }
            }
            // 添加文件(只有选择文件的选择类型才能添加)
            if (selectType == SELECT_TYPE_FILE) {
                // Folder mode skips this loop, so only folders can be tapped there.
                for (File file : files) {
                    if (file.isFile() && matchesFilter(file.getName())) {
                        displayItems.add(file.getName());
                    }
                }
            }
        } else {
            displayItems.add("__提示__无法访问此目录");
            displayItems.add("__提示__请尝试其他目录");
        }
        FileListAdapter adapter = new FileListAdapter(this , displayItems);
        listView.setAdapter(adapter);
        // In folder mode this makes the button reflect the folder now shown; in file mode it
        // returns at once.
        updateSelectButton();
    }
    
    // 更新权限状态显示
    public final void updatePermissionState() {
        // Runs at start and after each permission round trip; with access it always restarts at
        // the storage root, dropping any earlier navigation.
        if (hasStoragePermission()) {
            // 有权限,隐藏授权按钮
            grantButton.setVisibility(android.view.View.GONE);
            currentPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            refreshFileList();
        } else {
            // 没有权限,显示授权按钮,按系统版本设置按钮文字
            grantButton.setVisibility(android.view.View.VISIBLE);
            // Android 11 and above need all-files access granted in settings, older versions the
            // runtime storage permission, so the label names the grant that applies.
            String buttonText = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R 
                ? "授予文件访问权限" 
                : "授予存储权限";
            grantButton.setText(buttonText);
            // 显示权限提示
            FileListAdapter adapter = new FileListAdapter(this, new ArrayList<String>() {{
                add("请先授予存储权限");
            }});
            listView.setAdapter(adapter);
        }
    }
    
    /**
     * 检查是否有存储权限
     */
    public final boolean hasStoragePermission() {
        // isExternalStorageManager reflects the all-files-access grant; below Android 11 only
        // READ_EXTERNAL_STORAGE is checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // 安卓11及以上
            return Environment.isExternalStorageManager();
        } else {
            // 安卓10及以下
            return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) 
                    == PackageManager.PERMISSION_GRANTED;
        }
    }
    
    /**
     * 请求存储权限
     */
    public final void requestStoragePermission() {
        // Both paths answer asynchronously: code 1002 arrives in onActivityResult and code 1001 in
        // onRequestPermissionsResult, which then update or finish the picker.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // 安卓11及以上,跳转到设置页面
            try {
                // The "package:" data opens the page for this app; if that fails, the catch opens
                // the general all-apps access page instead.
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 1002); // SETTINGS_REQUEST_CODE
            } catch (Exception e) {
                // 如果特定应用的设置页面打不开,打开通用页面
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                startActivityForResult(intent, 1002); // SETTINGS_REQUEST_CODE
            }
        } else {
            // 安卓10及以下,请求权限
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    1001); // PERMISSION_REQUEST_CODE
        }
    }
    
    public final void finishWithResult(int resultCode, File file) {
        // The platform code is always Activity.RESULT_OK, so parseResult receives an intent even
        // for a cancel or a denial.
        Intent result = new Intent();
        result.putExtra(EXTRA_REQUEST_CODE, requestCode);
        result.putExtra(EXTRA_SELECT_TYPE, selectType);
        result.putExtra(EXTRA_RESULT_CODE, resultCode);
        // Path and Uri are added only for a successful pick with a file.
        if (resultCode == RESULT_OK && file != null) {
            result.putExtra(EXTRA_FILE_PATH, file.getAbsolutePath());
            result.putExtra(EXTRA_FILE_URI, toUri(file));
        }
        setResult(Activity.RESULT_OK, result);
        finish();
    }
    
    public final Uri toUri(File file) {
        if (file == null) {
            return null;
        }
        try {
            return FileProvider.getUriForFile(
                    this,
                    getPackageName() + ".fileprovider",
                    file
            );
        } catch (Exception e) {
            e.printStackTrace();
            return Uri.parse("file://" + file.getAbsolutePath());
        }
    }
    
    public final void copyPath(String item) {
        // 检查是否是提示项、返回上级目录或快捷项
        if (item.startsWith("__提示__") || item.equals("../") || item.startsWith("→ ")) {
            // Prompt, parent and shortcut rows are not real names under currentPath, so nothing is
            // copied for them.
            return;
        }

        // Folder rows keep their trailing "/", so copying "DCIM/" under "/storage/emulated/0"
        // gives "/storage/emulated/0/DCIM/".
        String fullPath = currentPath + File.separator + item;

        File file = new File(fullPath);
        // Nothing is copied or announced for a name that no longer exists on disk.
        if (!file.exists()) {
            return;
        }

        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("file_path", fullPath);
        clipboard.setPrimaryClip(clip);
        android.widget.Toast.makeText(this, "路径已复制", android.widget.Toast.LENGTH_SHORT).show();
    }

    // 确认按钮被点击
    private void onConfirmClick(View v) {
        // 确认选择已选中的路径
        if (selectedPath != null) {
            // selectedPath is null whenever the select button is disabled, so the guard above only
            // passes for an enabled button.
            File selectedFile = new File(selectedPath);
            finishWithResult(RESULT_OK, selectedFile);
        }
    }

    // 取消按钮被点击
    private void onCancelClick(View v) {
        // 恢复列表原样式（去除背景色）
        selectedIndex = -1;
        // The highlight is cleared and redrawn before finishing, so no row stays marked while the
        // activity closes.
        FileListAdapter adapter = (FileListAdapter) listView.getAdapter();
        adapter.notifyDataSetChanged();
        // 发送取消事件
        finishWithResult(RESULT_CANCELED_WITHOUT_SELECTION, null);
    }

    // 项目列表被点击
    private void onListItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows are strings, so the row's display text is passed on together with its position for
        // highlighting.
        String selectedItem = (String) parent.getItemAtPosition(position);
        openItem(selectedItem, position);
    }

    // 项目列表被长按
    private boolean onListItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        String selectedItem = (String) parent.getItemAtPosition(position);
        copyPath(selectedItem);
        // Returning true consumes the long press, so the normal click handler does not also open
        // the row.
        return true;
    }

    // 授权按钮被点击
    private void onGrantClick(View v) {
        requestStoragePermission();
    }

    // 打开项目
    public final void openItem(String item, int position) {
        // 提示项点击的响应
        if (item.startsWith("__提示__")) {
            // Prompt rows only show their text, without the marker, as a toast.
            String message = item.replace("__提示__", "");
            android.widget.Toast.makeText(this, message, android.widget.Toast.LENGTH_SHORT).show();
            return;
        }

        // 返回上级目录点击响应
        if (item.equals("../")) {
            // getParentFile drops a trailing slash, so from "/a/b/" it yields "/a", and the stored
            // absolute path is normalised.
            File currentDir = new File(currentPath);
            File parentDir = currentDir.getParentFile();
            if (parentDir != null && parentDir.exists()) {
                currentPath = parentDir.getAbsolutePath();
                selectedIndex = -1;
                refreshFileList();
                updateSelectButton();
            } else {
                android.widget.Toast.makeText(this, "无法访问上级目录", android.widget.Toast.LENGTH_SHORT).show();
            }
            return;
        }

        // 快捷路径点击响应
        if (item.startsWith("→ ")) {
            // substring(2) drops the arrow and the space, e.g. "→ DCIM" gives "DCIM", which
            // getExternalStoragePublicDirectory resolves under the storage root.
            String folderName = item.substring(2);
            File folder = Environment.getExternalStoragePublicDirectory(folderName);
            if (folder.exists() && folder.isDirectory()) {
                currentPath = folder.getAbsolutePath();
                selectedIndex = -1;
                refreshFileList();
                updateSelectButton();
            } else {
                android.widget.Toast.makeText(this, "目录不存在或无法访问", android.widget.Toast.LENGTH_SHORT).show();
            }
            return;
        }

        // Any other row is a real name in currentPath; folder rows still carry their "/" here.
        String fullPath = currentPath + File.separator + item;

        File file = new File(fullPath);
        // The entry may have vanished since the list was built.
        if (!file.exists()) {
            android.widget.Toast.makeText(this, "路径不存在", android.widget.Toast.LENGTH_SHORT).show();
            return;
        }

        // 响应选择非文件项目（获取当前文件夹路径）
        if (file.isDirectory()) {
            // currentPath keeps the raw string: "/a" + "/" + "b/" gives "/a/b/". File lookups
            // normalise it, and so does updateSelectButton, but the comparison in refreshFileList
            // sees the raw form. Paths from getAbsolutePath ("../", shortcuts) are normalised.
            currentPath = fullPath;
            selectedIndex = -1;
            refreshFileList();
            // refreshFileList has already run updateSelectButton, which leaves no selection for
            // a restricted or unreadable folder; else these lines select the folder just entered.
            if (selectType == SELECT_TYPE_FOLDER && selectedPath != null) {
                selectedPath = fullPath;
                selectButton.setEnabled(true);
            } else {
                // In file mode, entering a folder drops any file picked earlier, since that file
                // is no longer on screen.
                selectedPath = null;
                selectButton.setEnabled(false);
            }
        } else {
            // 如果是文件，点击选中（获取该绝对路径）
            if (selectType == SELECT_TYPE_FILE) {
                // Only file mode reacts to file taps; the tap records the path, enables confirming
                // and highlights the row through selectedIndex.
                selectedPath = fullPath;
                selectButton.setEnabled(true);
                selectedIndex = position;
                FileListAdapter adapter = (FileListAdapter) listView.getAdapter();
                // notifyDataSetChanged rebinds the visible rows, so getView moves the highlight.
                adapter.notifyDataSetChanged();
            }
        }
    }

    // 更新确认按钮显示
    public final void updateSelectButton() {
        // File mode keeps the selection made by taps, so this method leaves it alone.
        if (selectType != SELECT_TYPE_FOLDER) {
            return;
        }

        // getAbsolutePath normalises a raw path, so "/storage/emulated/0/" still matches a
        // restricted root of "/storage/emulated/0".
        boolean isRestricted = new File(currentPath).getAbsolutePath().equals(restrictedPath);
        // An unreadable folder cannot be picked either; both cases clear selectedPath, so confirm
        // does nothing.
        boolean hasNoAccess = !new File(currentPath).canRead();

        if (isRestricted || hasNoAccess) {
            selectButton.setEnabled(false);
            selectedPath = null;
        } else {
            selectButton.setEnabled(true);
            selectedPath = currentPath;
        }
    }

    // 构建布局
    public final void buildLayout() {
        // 获取主题颜色
        int backgroundColor = getResources().getColor(R.color.bei_jing_color);

        // 页面背景
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(backgroundColor);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // setPadding takes pixels, so this spacing does not scale with screen density.
        layout.setPadding(16, 16, 16, 16);

        pathLabel = new TextView(this);
        pathLabel.setTextSize(14);
        pathLabel.setPadding(0, 0, 0, 16);
        layout.addView(pathLabel);

        // 核心列表实现
        listView = new ListView(this);
        // Height 0 with weight 1 makes the list take all the height left between the path label
        // and the button row.
        LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f);
        listView.setLayoutParams(listParams);
        layout.addView(listView);

        // 底部按钮区域
        LinearLayout buttonLayout = new LinearLayout(this);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        buttonLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Buttons line up at the end in the order they are added: cancel, grant, then select.
        buttonLayout.setGravity(Gravity.END);
        buttonLayout.setPadding(0, 16, 0, 0);

        cancelButton = new Button(this);
        cancelButton.setText("取消");
        LinearLayout.LayoutParams cancelParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cancelButton.setLayoutParams(cancelParams);
        buttonLayout.addView(cancelButton);

        // Its text and visibility are set later by updatePermissionState.
        grantButton = new Button(this);
        LinearLayout.LayoutParams grantParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        grantParams.setMarginStart(16);
        grantButton.setLayoutParams(grantParams);
        buttonLayout.addView(grantButton);

        selectButton = new Button(this);
        selectButton.setText("选择");
        // Stays disabled until a file is tapped or a selectable folder is shown.
        selectButton.setEnabled(false);
        LinearLayout.LayoutParams selectParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        selectParams.setMarginStart(16);
        selectButton.setLayoutParams(selectParams);
        buttonLayout.addView(selectButton);

        layout.addView(buttonLayout);

        setContentView(layout);
    }
    
    public final void bindListeners() {
        // Must run after buildLayout, which creates these views.
        listView.setOnItemClickListener((parent, v, position, id) -> onListItemClick(parent, v, position, id));
        listView.setOnItemLongClickListener((parent, v, position, id) -> onListItemLongClick(parent, v, position, id));
        selectButton.setOnClickListener(v -> onConfirmClick(v));
        cancelButton.setOnClickListener(v -> onCancelClick(v));
        grantButton.setOnClickListener(v -> onGrantClick(v));
    }
    
    // ========== 多功能列表适配器，绘制动态内容 ==========
    public class FileListAdapter extends ArrayAdapter {

        public List items;

        public FileListAdapter(Context context, List data) {
            // Resource 0 is never inflated because getView builds each row itself.
            super(context, 0, data);
            // items is the same list the activity built, so getView reads its rows directly.
            this.items = data;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Rows are recycled: a new view stores a ViewHolder in its tag, and a reused one hands
            // that holder back, so findViewById runs once per view.
            if (convertView == null) {
                convertView = createItemView(parent);

                // 绑定控件
                holder = new ViewHolder();
                // These ids are the ones createItemView assigns.
                holder.icon = convertView.findViewById(R.id.item_icon);
                holder.nameView = convertView.findViewById(R.id.item_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // 设置每一项的图标和文字
            String itemName = (String) items.get(position);
            FileType itemType = getFileType(itemName);

            holder.icon.setImageDrawable(getIconDrawable(itemType, itemName));
            // Prompt rows drop their marker and are shown in red.
            if (itemType == FileType.TYPE_PROMPT) {
                holder.nameView.setText(itemName.replace("__提示__", ""));
                holder.nameView.setTextColor(getResources().getColor(R.color.red));
            } else {
                holder.nameView.setText(itemName);
                holder.nameView.setTextColor(getResources().getColor(R.color.medium_gray));
            }

            // The background is reset on every bind because a recycled view may still carry the
            // highlight of another position.
            convertView.setBackgroundColor(getResources().getColor(R.color.bei_jing_color));
            // Prompt rows are never highlighted, even if selectedIndex points at them.
            if (position == getSelectedIndex(FilePickerToolActivity.this) && itemType != FileType.TYPE_PROMPT) {
                convertView.setBackgroundColor(getResources().getColor(R.color.bei_jing_color2));
            }

            return convertView;
        }

        // 创建布局中的图标与文字，无需写 xml
        public final View createItemView(ViewGroup parent) {
            LinearLayout itemLayout = new LinearLayout(FilePickerToolActivity.this);
            itemLayout.setOrientation(LinearLayout.HORIZONTAL);
            itemLayout.setPadding(16, 16, 16, 16);

            // 图标控件
            ImageView icon = new ImageView(FilePickerToolActivity.this);
            // 48 by 48 pixels, not density-independent units.
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(48, 48);
            iconParams.setMarginEnd(16);

            icon.setId(R.id.item_icon);
            itemLayout.addView(icon, iconParams);

            // 文本控件
            TextView nameText = new TextView(FilePickerToolActivity.this);
            // Weight 1 lets the name take the rest of the row's width.
            LinearLayout.LayoutParams textParams =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);

            nameText.setId(R.id.item_name);
            nameText.setTextSize(16);
            itemLayout.addView(nameText, textParams);
            return itemLayout;
        }

        // 动态获取图标（文件按格式细分）
        public final Drawable getIconDrawable(FileType type, String name) {
            int iconRes;

            // 根据类型选择图标资源
            switch (type) {
                case TYPE_FILE:
                    iconRes = getFileIconRes(name);
                    break;
                case TYPE_FOLDER:
                    iconRes = R.drawable.folder;
                    break;
                case TYPE_SHORTCUT:
                    iconRes = R.drawable.link;
                    break;
                case TYPE_PROMPT:
                    iconRes = R.drawable.alert_circle_outline;
                    break;
                case TYPE_PARENT_DIR:
                    iconRes = R.drawable.chevron_up;
                    break;
                default:
                    iconRes = R.drawable.file;
                    break;
            }

            // A null drawable is returned untinted.
            Drawable drawable = ResourcesCompat.getDrawable(getResources(), iconRes, getTheme());
            if (drawable != null) {
                // 按类型为图标设置主题色
                switch (type) {
                    case TYPE_SHORTCUT:
                        DrawableCompat.setTint(drawable, getResources().getColor(R.color.theme_primaryContainer)); // 使用 primaryContainer
                        break;
                    case TYPE_PROMPT:
                        DrawableCompat.setTint(drawable, getResources().getColor(R.color.theme_error_dark)); // 使用 error_dark
                        break;
                    case TYPE_FOLDER:
                        DrawableCompat.setTint(drawable, getResources().getColor(R.color.theme_secondaryContainer)); // 使用 secondaryContainer
                        break;
                    case TYPE_FILE:
                        DrawableCompat.setTint(drawable, getResources().getColor(R.color.theme_surface)); // 使用 surface
                        break;
                    case TYPE_PARENT_DIR:
                         DrawableCompat.setTint(drawable, getResources().getColor(R.color.theme_surfaceContainerLowest)); // 使用 surfaceContainerLowest
                        break;
                }
            }

            return drawable;
        }

        // 文件类型（便于设置不同颜色）
        public final FileType getFileType(String item) {
            // Order matters: "../" ends with "/" and must be classed as the parent row before the
            // folder check, and prompts and shortcuts are recognised by their prefix first.
            if (item.startsWith("__提示__")) {
                return FileType.TYPE_PROMPT;
            }
            if (item.equals("../")) {
                return FileType.TYPE_PARENT_DIR;
            }
            if (item.startsWith("→ ")) {
                return FileType.TYPE_SHORTCUT;
            }
            if (item.endsWith("/")) {
                return FileType.TYPE_FOLDER;
            }
            return FileType.TYPE_FILE;
        }

        // 根据文件扩展名获取图标资源ID
        public final int getFileIconRes(String fileName) {
            // The extension runs from the last dot and is lowercased, e.g. "Song.MP3" gives ".mp3"
            // and the audio icon, while "backup.tar.gz" gives ".gz" and the generic icon.
            int idx = fileName.lastIndexOf(".");

            // 没有指定后缀名
            if (idx == -1) {
                return R.drawable.file;
            }

            String ext = fileName.substring(idx).toLowerCase();

            // 根据后缀分类设置图标
            switch (ext) {
                case ".apk":
                    return R.drawable.android_debug_bridge;

                case ".mp3":
                case ".wav":
                    return R.drawable.file_audio;

                case ".mp4":
                case ".avi":
                    return R.drawable.file_video;

                case ".jpg":
                case ".jpeg":
                case ".png":
                    return R.drawable.file_image;

                case ".docx":
                case ".doc":
                    return R.drawable.file_word;

                case ".xlsx":
                case ".xls":
                    return R.drawable.file_excel;

                case ".pdf":
                    return R.drawable.file_pdf;

                case ".txt":
                    return R.drawable.file_document;
                
                default:
                    return R.drawable.file;
            }
        }

        // 列表项控件缓存
        public class ViewHolder {
            /**
             * Filled once when the row view is created and reused on every later bind.
             */
            public ImageView icon;
            public TextView nameView;
        }
    }
    
    // 文件类型枚举
    public enum FileType {
        /**
         * getFileType derives these values from a row's string, and they choose the icon, its tint
         * and the text colour.
         */
        TYPE_PROMPT,    // 提示
        TYPE_PARENT_DIR,// 返回上级目录
        TYPE_SHORTCUT,  // 快捷路径
        TYPE_FOLDER,    // 文件夹
        TYPE_FILE       // 文件
    }
}
