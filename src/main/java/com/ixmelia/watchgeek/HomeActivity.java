/*
 * Shows a paged list of store apps fetched over HTTP, a keyword search against the same store, a
 * slide-in bottom menu and a dialog for crashes on background threads. onCreate wires the views,
 * installs the crash handler, picks a list or grid layout from a stored number, binds the menu
 * from menuActions and then loads page 1 through fetchAppList. fetchAppList and searchApps enqueue
 * OkHttp calls and parse the JSON on OkHttp's callback threads. They then post the new ListItem
 * objects to the UI thread, where the shared items list and the single adapter are updated.
 * currentPage, totalPages and menuOpen are mutable state shared by click handlers and network
 * callbacks, and onItemClick forwards a tapped item to the details screen.
 */
package com.ixmelia.watchgeek;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixmelia.watchgeek.ACCOUNT.profile;
import com.ixmelia.watchgeek.Post.PostList;
import com.ixmelia.watchgeek.applicationStore.details;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ActivityHelper;
import unnamed.AppListAdapter2;
import unnamed.FileUtils;
import unnamed.ListItem;
import unnamed.TipPopup;
import unnamed.UrlHelper;

/**
 * Implements the adapter's click interface so that taps on rows in AppListAdapter2 arrive at
 * onItemClick below.
 */
public class HomeActivity extends AppCompatActivity implements AppListAdapter2.OnItemClickListener {
    public LinearLayout appstoreTargetLayout;   // 固定外层容器
    public ProgressBar loadingProgress;
    public TextView loadingText;
	public TipPopup tipPopup;
	public Button loadingAppListButton;
    /**
     * The same list object is handed to the adapter, so paging, search and reset all edit it in
     * place.
     */
    public List<ListItem> items = new ArrayList<>(); // 存储应用
    public ImageView homeIcon;
    public RecyclerView recyclerView;
    public AppListAdapter2 adapter;
    /**
     * Flipped only by toggleMenu, as soon as an animation starts rather than when it ends.
     */
    public boolean menuOpen = false;
    public int currentPage = 1; // 当前页数
    /**
     * Overwritten from the total_pages field of each parsed page, and compared with currentPage to
     * decide whether the load-more button may show.
     */
    public int totalPages = 1; // 总页数
    public String url; // API 地址
    /**
     * Maps menu view ids to their actions; it must be filled by initMenuActions before
     * bindMenuItems reads it.
     */
    public Map<Integer, Runnable> menuActions = new HashMap<>();
    /**
     * Inner class so the handler can reach this activity's runOnUiThread and showCrashDialog.
     */
    public class CrashHandler implements Thread.UncaughtExceptionHandler {
        /**
         * Captured when the handler is constructed in onCreate, so it holds whatever default
         * handler was installed just before it.
         */
        public final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        @Override
        public void uncaughtException(Thread thread, Throwable exception) {
            // A crashed main thread has no looper left to draw the dialog: the crash goes on to the
            // handler set before this one, which ends the process.
            if (thread == Looper.getMainLooper().getThread()) {
                previous.uncaughtException(thread, exception);
                return;
            }
            // The log holds the thread name, the exception's toString and one tab-indented line
            // per frame of the top exception; causes are not appended.
            StringBuilder crashLog = new StringBuilder();
            crashLog.append("Thread: ").append(thread.getName()).append("\n");
            crashLog.append("Exception: ").append(exception.toString()).append("\n");
            for (StackTraceElement element : exception.getStackTrace()) {
                crashLog.append("\tat ").append(element.toString()).append("\n");
            }
            // The handler runs on the crashing thread, so the dialog is posted to the UI thread.
            // For a crash off the main thread the default crash flow does not run; the process
            // ends only through the exit button.
            runOnUiThread(() -> showCrashDialog(crashLog.toString()));
        }
    }

    /**
     * setCancelable(false) means only the two buttons close the dialog; either button dismisses
     * it, so copying the log leaves the app running.
     */
    public final void showCrashDialog(String crashInfo) {
        new AlertDialog.Builder(this)
                .setTitle("App崩溃了")
                .setMessage(crashInfo)
                .setPositiveButton("复制日志", (d, w) -> {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    clipboard.setPrimaryClip(ClipData.newPlainText("crash_log", crashInfo));
                    Toast.makeText(this, "崩溃日志已复制到剪贴板", Toast.LENGTH_SHORT).show();
                })
                .setNegativeButton("退出", (d, w) -> {
                    finish();
                    // Exits the whole process with status 1 after finishing this activity.
                    System.exit(1);
                })
                .setCancelable(false)
                .show();
    }
    /**
     * A new TipPopup is made on each call and only the latest is kept in tipPopup, which is the
     * one onDestroy dismisses.
     */
    public final void showCustomToast(String message) {
        tipPopup = new TipPopup(this);
        tipPopup.setLayout(R.layout.custom_toast_layout);
        tipPopup.setMessage(message);
        View container = findViewById(R.id.container);
        tipPopup.show(container, Gravity.FILL_VERTICAL, 0, 0);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		ActivityHelper.init(this);
        setContentView(R.layout.activity_home);
		homeIcon = findViewById(R.id.home_icon);

        // 初始化加载提示
        loadingProgress = findViewById(R.id.loading_progress);
        loadingText = findViewById(R.id.loading_text);
		loadingAppListButton = findViewById(R.id.loadingAppList);
		// Stays hidden until a loaded page leaves the list unable to scroll further while more
		// pages remain.
		loadingAppListButton.setVisibility(View.GONE);
		EditText search = findViewById(R.id.SearchEdit);
		search.setOnKeyListener((v, keyCode, event) -> handleSearchKey(search, v, keyCode, event));

        // 崩溃日志
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());

        // 滚动文字
        TextView tvMarquee = findViewById(R.id.tv_marquee);
        tvMarquee.setText(R.string.app_tip);
        // A marquee TextView only scrolls while focused, so the focus request is posted to run
        // once the view is attached and laid out.
        tvMarquee.post(() -> focusView(tvMarquee));

        // RecyclerView初始化
        recyclerView = findViewById(R.id.recyclerView);
		// -1 selects a one-column list; any other value is taken as the grid's span count, e.g. 3
		// gives three columns, and GridLayoutManager rejects a count below 1.
		int loadSliderStore = FileUtils.getInt(this, "loadSliderStore");
		if(loadSliderStore==-1){
			recyclerView.setLayoutManager(new LinearLayoutManager(this)); // 设置为线性布局
		} else {
			recyclerView.setLayoutManager(new GridLayoutManager(this, loadSliderStore)); // 设置为网格布局
		}


        // 加载更多应用按钮点击事件
		
		loadingAppListButton.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {
        // Acts only when the list is already at its bottom; the page is incremented before
        // fetchAppList because the request URL is built from currentPage.
        if (!recyclerView.canScrollVertically(1)) {
            if (currentPage < totalPages) {
                currentPage++;
                fetchAppList();
				loadingProgress.setVisibility(View.VISIBLE);
				loadingText.setVisibility(View.VISIBLE);
                loadingAppListButton.setVisibility(View.GONE); // 隐藏按钮
            }
        }
    }
});


        // 底部菜单容器
        appstoreTargetLayout = findViewById(R.id.appstore_target_layout);
        // Inflating with attachToRoot false gives the menu layout params from the container, and
        // addView then attaches it once.
        View bottomMenu = LayoutInflater.from(this).inflate(R.layout.homemenu, appstoreTargetLayout, false);
        appstoreTargetLayout.addView(bottomMenu);
        appstoreTargetLayout.setVisibility(View.GONE); // 默认隐藏

        // 初始化菜单点击
        homeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMenu();
            }
        });

        // Order matters: binding before the map is filled would attach no listeners.
        initMenuActions();
        bindMenuItems(bottomMenu);

        // 加载首页应用列表
        fetchAppList();
    }

    public final void initMenuActions() {
        // Item 2 runs an empty action, so tapping it only collapses the menu through
        // runMenuAction.
        menuActions.put(R.id.menu_item_1, () -> closeActivity());
        menuActions.put(R.id.menu_item_2, () -> placeholderAction());
        menuActions.put(R.id.menu_item_3, () -> openProfile());
        menuActions.put(R.id.menu_item_4, () -> openPostList());
        menuActions.put(R.id.menu_item_5, () -> openSettings());
    }
	
    private void closeActivity() {
        finish();
    }

    public static void placeholderAction() {
    }

    /**
     * Finishing after startActivity removes this screen from the back stack, so back from the
     * profile does not return here; the post list and settings do the same.
     */
    private void openProfile() {
        Intent intent = new Intent(HomeActivity.this, profile.class);
        startActivity(intent);
        finish();
    }

    private void openPostList() {
        Intent intent = new Intent(HomeActivity.this, PostList.class);
        startActivity(intent);
        finish();
    }

    private void openSettings() {
        Intent intent = new Intent(HomeActivity.this, settings.class);
        startActivity(intent);
        finish();
    }	

    /**
     * Ids from the map that the inflated menu does not contain are skipped and left without a
     * listener.
     */
    public final void bindMenuItems(View bottomMenu) {
        for (Map.Entry<Integer, Runnable> entry : menuActions.entrySet()) {
            View item = bottomMenu.findViewById(entry.getKey());
            if (item != null) {
                item.setOnClickListener(v -> runMenuAction(entry, v));
            }
        }
    }

    /**
     * Every menu tap runs its action and then collapses the menu, even after an action that
     * finished the activity.
     */
    private void runMenuAction(Map.Entry<Integer, Runnable> entry, View v) {
        entry.getValue().run();
        toggleMenu();
    }

    /**
     * Collapsing hides the container only when the collapse animation ends, so it stays visible
     * while it shrinks. Expanding makes it visible first so the expand animation can be seen.
     */
    public final void toggleMenu() {
        if (menuOpen) {
            // 折叠动画
            Animation collapseAnimation = AnimationUtils.loadAnimation(this, R.anim.collapse_animation);
            animateIcon(homeIcon, R.drawable.menu);
            appstoreTargetLayout.startAnimation(collapseAnimation);
            collapseAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    appstoreTargetLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            // Set at once, so a tap during the collapse starts an expand straight away.
            menuOpen = false;
        } else {
            // 展开动画
            appstoreTargetLayout.setVisibility(View.VISIBLE);
            animateIcon(homeIcon, R.drawable.arrow_left);
            Animation expandAnimation = AnimationUtils.loadAnimation(this, R.anim.expand_animation);
            appstoreTargetLayout.startAnimation(expandAnimation);
            menuOpen = true;
        }
    }

    /**
     * A new OkHttpClient is built on every call, and the endpoint is re-read and re-templated each
     * time.
     */
    public final void fetchAppList() {
        OkHttpClient client = new OkHttpClient();
		url = UrlHelper.resolve(UrlHelper.readEntry(this, "0x4"));
		// Example: with currentPage 2 and a settings file holding 10, $PAGE$ becomes 2 and $LIMIT$
		// becomes 10; a missing or invalid file gives a limit of 5.
		url = url.replace("$PAGE$", String.valueOf(currentPage)).replace("$LIMIT$", readSettingFile(this, "/settings/load_line.set"));
        Request request = new Request.Builder()
		.url(url)
		.addHeader("HTTP_APP", "WatchGeekApp")
		.build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(() -> {
                    Toast.makeText(HomeActivity.this, "请求失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    // A failed "load more" gives its page back, so the button asks for it again.
                    if (currentPage > 1) {
                        currentPage--;
                        loadingAppListButton.setVisibility(View.VISIBLE);
                    }
                    loadingProgress.setVisibility(View.GONE);
                    loadingText.setVisibility(View.GONE);
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // The body can only be read once, so it is kept as a string before parsing.
                    String jsonResponse = response.body().string();
                    try {
                        JSONObject jsonObject = new JSONObject(jsonResponse);
                        JSONArray jsonArray = jsonObject.getJSONArray("apps");
                        List<ListItem> newItems = new ArrayList<>();

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject appObject = jsonArray.getJSONObject(i);
                            String name = appObject.getString("name");
                            String description = appObject.getString("description");
                            String size = appObject.getString("size");
							String hash = appObject.getString("hash");
                            // Read from the top-level object inside the loop, so a page with an
                            // empty apps array leaves totalPages at its previous value.
                            totalPages = jsonObject.getInt("total_pages");
							// Icon names from the server are relative and are resolved under the
							// allAPP path.
							String icon = UrlHelper.resolve("allAPP/" + appObject.getString("icon"));
                            newItems.add(new ListItem(name, description, icon, size, hash));
                        }

                        runOnUiThread(() -> {
                            // Pages accumulate in the same list the adapter holds, so items must
                            // be changed in place, never reassigned, and only on the UI thread.
                            items.addAll(newItems);
                            // The first successful load creates the adapter over items; later
                            // loads only notify it.
                            if (adapter == null) {
                                adapter = new AppListAdapter2(items);
                                adapter.setOnItemClickListener(HomeActivity.this);
                                recyclerView.setAdapter(adapter);
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                            loadingProgress.setVisibility(View.GONE);
                            loadingText.setVisibility(View.GONE);
                            // Example: after page 1 of 3, with every row fitting on screen, the
                            // button shows; if the rows already overflow the screen it stays
                            // hidden.
                            if (!recyclerView.canScrollVertically(1) && currentPage < totalPages) {
                                loadingAppListButton.setVisibility(View.VISIBLE);
                            }
                        });
                    } catch (Exception e) {
                        runOnUiThread(() -> Toast.makeText(HomeActivity.this, "解析数据失败：" + e.getMessage(), Toast.LENGTH_SHORT).show());
                    }
                } else {
                    // The body is closed without being read; the status code stays readable
                    // afterwards for the toast.
                    response.close();
                    runOnUiThread(() -> Toast.makeText(HomeActivity.this, "服务器返回错误：" + response.code(), Toast.LENGTH_SHORT).show());
                }
            }
        });
    }

    /**
     * Resolves the path under the app's files directory and returns the text as read, or "5" when
     * the file is missing, unreadable or not a positive integer.
     */
    public static String readSettingFile(Context context, String filePath) {
        File filesDir = context.getApplicationContext().getFilesDir();
        File file = new File(filesDir, filePath);
        if (!file.exists()) {
            return "5";
        }
        try {
            StringBuilder sb = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            String line;
            // Lines are joined with no separator, so a file holding 10 and a trailing newline
            // yields "10".
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
            String content = sb.toString();
            // Example: "0", "-2" or "abc" all fall back to "5".
            if (!isPositiveNumber(content)) {
                return "5";
            }
            return content;
        } catch (Exception e) {
            return "5";
        }
    }

    /**
     * Surrounding spaces are ignored for the check; numbers beyond the int range fail to parse and
     * return false.
     */
    public static boolean isPositiveNumber(String str) {
        try {
            int num = Integer.parseInt(str.trim());
            return num > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public void animateIcon(ImageView icon, int newResId) {
        icon.setPivotX(0);
        // The pivot ends at the centre, e.g. a 48-pixel icon rotates and scales around (24, 24).
        icon.setPivotX(icon.getWidth() / 2f);
        icon.setPivotY(icon.getHeight() / 2f);
        ObjectAnimator rotateAnimation = ObjectAnimator.ofFloat(icon, "rotation", 0f, 360f);
        ObjectAnimator scaleAnimation = ObjectAnimator.ofFloat(icon, "scaleX", 1f, 0.5f, 1f);
        ObjectAnimator fadeAnimation = ObjectAnimator.ofFloat(icon, "alpha", 1f, 0f);
        AnimatorSet animatorSet = new AnimatorSet();
        // For 500 ms the icon spins once, squeezes to half width and back, and fades to invisible,
        // so the image swap at the end is hidden.
        animatorSet.playTogether(rotateAnimation, scaleAnimation, fadeAnimation);
        animatorSet.setDuration(500);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Only after the fade-out is the new image set, starting transparent at full
                // width, and then faded in over 100 ms.
                icon.setImageResource(newResId);
                icon.setAlpha(0f);
                icon.setScaleX(1f);
                ObjectAnimator fadeIn = ObjectAnimator.ofFloat(icon, "alpha", 0f, 1f);
                fadeIn.setDuration(100);
                fadeIn.start();
            }
        });
        animatorSet.start();
    }

    public final void searchApps(String keyword) {
        OkHttpClient client = new OkHttpClient();
        // The keyword is percent-encoded, e.g. "a b" becomes "a%20b", and the URL is built from a
        // fixed base rather than through UrlHelper.
        String searchUrl = "https://appstore.example/API/search_app.php?search=" + Uri.encode(keyword);

        Request request = new Request.Builder()
		.url(searchUrl)
		.addHeader("HTTP_APP", "WatchGeekApp")
		.build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(() -> {
                    Toast.makeText(HomeActivity.this, "搜索失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String jsonResponse = response.body().string();

                    try {
                        JSONObject jsonObject = new JSONObject(jsonResponse);
                        // A "message" key means the server sent a notice instead of results. The
                        // list is hidden until a search returns apps or an empty search reloads it.
                        if (jsonObject.has("message")) {
                            String message = jsonObject.getString("message");
                            runOnUiThread(() -> {
								recyclerView.setVisibility(View.GONE);
								showCustomToast(message);
                            });
                            return;
                        }

                        JSONArray jsonArray = jsonObject.getJSONArray("apps");
                        List<ListItem> newItems = new ArrayList<>();

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject appObject = jsonArray.getJSONObject(i);
                            String name = appObject.getString("name");
                            String description = appObject.getString("description");
                            String size = appObject.getString("size");
							String hash = appObject.getString("hash");
                            // Search icons are prefixed with the fixed store base rather than
                            // passed through UrlHelper.
                            String icon = "https://appstore.example/allAPP/" + appObject.getString("icon");

                            newItems.add(new ListItem(name, description, icon, size, hash));
                        }

                        // Search results replace the list contents instead of appending;
                        // currentPage and totalPages are left unchanged.
                        runOnUiThread(() -> {
                            recyclerView.setVisibility(View.VISIBLE);
                            items.clear();
                            items.addAll(newItems);

                            if (adapter == null) {
                                adapter = new AppListAdapter2(items);
                                adapter.setOnItemClickListener(HomeActivity.this);
                                recyclerView.setAdapter(adapter);
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                        });
                    } catch (Exception e) {
                        // On a parse failure the raw response text is shown to help tell what the
                        // server sent.
                        runOnUiThread(() -> Toast.makeText(HomeActivity.this, "解析数据失败：" + jsonResponse, Toast.LENGTH_SHORT).show());
                    }
                } else {
                    response.close();
                    runOnUiThread(() -> Toast.makeText(HomeActivity.this, "服务器返回错误：" + response.code(), Toast.LENGTH_SHORT).show());
                }
            }
        });
    }

    private boolean handleSearchKey(EditText search, View v, int keyCode, KeyEvent event) {
		// Only the key-down of Enter is handled, so each press searches once rather than once per
		// key-down and key-up.
		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
			String searchText = search.getText().toString().trim();

			if (!searchText.isEmpty()) {
				// 搜索内容非空，执行搜索
				loadingAppListButton.setVisibility(View.GONE); // 隐藏按钮
				searchApps(searchText);
			} else {
				// 搜索内容为空，刷新应用列表
				loadingAppListButton.setVisibility(View.VISIBLE); // 显示按钮
				// The reload starts again from page 1 and shows the list a missed search hid.
				currentPage = 1;
				recyclerView.setVisibility(View.VISIBLE);
				// The cleared list reaches the screen only when the new page arrives and notifies
				// the adapter.
				items.clear();  // 清空现有的数据
				fetchAppList(); // 刷新应用列表
			}
			// Consuming Enter keeps the EditText from handling the key itself; every other key
			// returns false and passes through.
			return true;
	}
	return false;
	}	
	@Override		
	public void onItemClick(ListItem item) {
		String appname = item.getName();
		String appdescription = item.getDescription();
		String icon = item.getIcon();
		String size = item.getSize();
		String hash = item.getHash();
		Intent intent = new Intent(HomeActivity.this, details.class);
		intent.putExtra("appname", appname);
		intent.putExtra("appdescription", appdescription);
		intent.putExtra("icon", icon);
		intent.putExtra("size", size);
		intent.putExtra("hash", hash);
		String user = LoginActivity.getUsername();
        String token = LoginActivity.getToken();

        if (user != null && token != null) {
            intent.putExtra("user", user);
            intent.putExtra("token", token);
        }
		startActivity(intent);
	}	 
	public static void focusView(TextView view) {
		view.requestFocus();
	}	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only request code 100 is handled. On API 26 and up the install-sources setting is
		// checked directly instead of the grant results; below that, the first grant result
		// decides.
		if (requestCode == 100) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				if (!getPackageManager().canRequestPackageInstalls()) {
					Toast.makeText(this, "权限未授予，无法安装应用。", Toast.LENGTH_SHORT).show();
				}
			} else {
				if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
					Toast.makeText(this, "权限未授予，无法安装应用。", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After returning from request 100 on API 26 and up, the install setting is checked again
		// and a toast reports if it is still off.
		if (requestCode == 100 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			if (!getPackageManager().canRequestPackageInstalls()) {
				Toast.makeText(this, "权限未授予，无法安装应用。", Toast.LENGTH_SHORT).show();
			}
		}
	}
    @Override
    public void onBackPressed() {
        // Back closes an open menu first and leaves the activity only when the menu is already
        // closed.
        if (menuOpen) {
            toggleMenu();
        } else {
            super.onBackPressed();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing the last popup keeps its window from outliving the activity.
        if (tipPopup != null) {
            tipPopup.dismiss();
        }
    }
}
