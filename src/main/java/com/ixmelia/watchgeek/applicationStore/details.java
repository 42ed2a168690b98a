/*
 * Shows one store app passed in through the launching Intent and lets a signed-in user download
 * and install its APK. onCreate reads the extras, fills the views, starts a background thread that
 * loads the user's points, and wires the download, back and report buttons. A download click
 * stores the request in fields and checks the install-unknown-apps right. startDownload then asks
 * the server for a link, and downloadApk hands it to ApkDownloader, which writes downloadPath +
 * appName + ".apk". cancelDownload and the double back press use the same path to stop the
 * download and delete the file, and a default uncaught-exception handler appends a device report
 * to a crash log.
 */
package com.ixmelia.watchgeek.applicationStore;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.ixmelia.watchgeek.InstallationPermissions;
import com.ixmelia.watchgeek.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActivityHelper;
import unnamed.ApkDownloader;
import unnamed.ColorExtractor;
import unnamed.FileUtils;
import unnamed.UrlHelper;

/**
 * View fields stay null until onCreate has run setContentView and findViewById, so no helper that
 * touches them may be called earlier.
 */
public class details extends AppCompatActivity {
	public TextView appNameText;
	public TextView appTipText;
	public ImageView applicationIcon;
	public TextView appSizeText;
	public LinearLayout appDownload;
	public TextView timeDate;
	public TextView appDownloadText;
	public LinearLayout exitButton;
	public LinearLayout jvbaoLayout;
	public LinearLayout appDataBackground;
	public TextView appDownloadPoint;
	/**
	 * Filled in onCreate from UrlHelper, with any $USER$ and $POINTS$ markers replaced, before
	 * loadPoints reads it.
	 */
	public String dataUrl;
	public String pendingAppName;
	/**
	 * Set false in onCreate and true on the first download tap; onBackPressed uses it to choose
	 * between a confirm dialog and a direct exit.
	 */
	public boolean pendingInstall;
	public String hash;
	public String token;
	public String user;
	/**
	 * Copy of the "appname" extra; cancelDownload builds the file path from this field rather than
	 * from pendingAppName.
	 */
	public String appName;
	/**
	 * Starting at 0 makes the first press always fall outside the 2000 ms window, so it only shows
	 * the toast.
	 */
	public long lastBackPressTime = 0;
	/**
	 * Created in downloadApk, so it stays null until a download link arrives; cancelDownload and
	 * onRequestPermissionsResult check for that.
	 */
	public ApkDownloader apkDownloader;
	/**
	 * Set to this in onCreate; getAppVersion, canInstallUnknownApps and hasInternetPermission read
	 * it, so they need onCreate to have run.
	 */
	public Context context;
	/**
	 * The show helpers below all write the same TextView, so callers on the loader thread must
	 * post them with runOnUiThread.
	 */
	private void showPoints(final String msg) {
		appDownloadPoint.setText(msg);
	}
	private void showError(final String msg) {
		appDownloadPoint.setText(msg);
	}
	private void showMessage(final String msg) {
		appDownloadPoint.setText(msg);
	}
	private void showParseError(final String msg) {
		appDownloadPoint.setText(msg);
	}
	private void showLoadFailed() {
		appDownloadPoint.setText("Failed to load data.");
	}
	/**
	 * Runs on the thread started in onCreate because fetchUrl blocks. Keys are tried in order:
	 * both point keys win over "error", which wins over "message". A reply with none of them
	 * becomes a JSONException and shows the parse-error text. For example,
	 * {"original_points":"10","remaining_points":"7"} shows 10 and 7 on two lines.
	 */
	private void loadPoints() {
		String res = fetchUrl(dataUrl);
		if (res != null) {
			try {
				// Convert the response string into a JSON object
				JSONObject jsonResponse = new JSONObject(res);
				if (jsonResponse.has("original_points") && jsonResponse.has("remaining_points")) {
					// Both point values are present, build the points text
					String originalPoints = jsonResponse.getString("original_points");
					String remainingPoints = jsonResponse.getString("remaining_points");
					final String msg = "我的积分：" + originalPoints + "\n扣除剩余积分：" + remainingPoints;
					// Update the text on the UI thread
					runOnUiThread(()->showPoints(msg));
				} else if (jsonResponse.has("error")) {
					String errorMessage = jsonResponse.getString("error");
					// If an error is present, display the error message
					final String msg = "错误：" + errorMessage;
					runOnUiThread(()->showError(msg));
				} else if (jsonResponse.has("message")) {
					// Handling prompted content
					String message = jsonResponse.getString("message");
					// Display a message in the status update prompt
					final String msg = "提示：" + message;
					runOnUiThread(()->showMessage(msg));
				} else {
					// Handle cases where data cannot be retrieved
					throw new JSONException("Key 'original_points' or 'remaining_points' does not exist：");
				}
			} catch (JSONException e) {
				// Handling JSON Parsing Exceptions, Displaying Error Messages
				final String msg = "Error parsing JSON: " + e.getMessage();
				runOnUiThread(()->showParseError(msg));
			}
		} else {
			// Handle cases where data fails to be fetched
			runOnUiThread(()->showLoadFailed());
		}
	}
	/**
	 * Disables the button so a second tap cannot send a second request. Only the permission branch
	 * below and the error handlers in startDownload enable it again. A stored
	 * "Installation_permission_reminders.set" flag skips the install-right check. Below API 26
	 * there is no such right to check, so the download starts directly.
	 */
	private void onDownloadClick(final String user, final String token, final String hash, final String appName, View v) {
		this.user = user;
		this.token = token;
		this.hash = hash;
		this.pendingAppName = appName;
		this.pendingInstall = true;
		appDownload.setEnabled(false);
		if (FileUtils.getBoolean(this, "Installation_permission_reminders.set")){
			appDownloadText.setText("连接中...");
			startDownload(user, token, hash, appName);
		}else{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			    if (!getPackageManager().canRequestPackageInstalls()) {
					// Nothing downloads yet: once the right is granted, the user taps download again
					appDownload.setEnabled(true);
					Intent intent = new Intent(this, InstallationPermissions.class);
					startActivity(intent);
			    }else{
				appDownloadText.setText("正在链接中...");
					startDownload(user, token, hash, appName);
				}
			}else{
				appDownloadText.setText("正在链接中...");
				startDownload(user, token, hash, appName);
			}
		}
	}
	/**
	 * Positive button of the exit dialog: deletes the download, then calls super.onBackPressed to
	 * bypass this class's double-press logic.
	 */
	private void onConfirmExit(DialogInterface dialog, int which) {
		cancelDownload();
		super.onBackPressed();
	}
	/**
	 * Left empty because the dialog closes on its own and the activity stays open.
	 */
	public static void onCancelDialog(DialogInterface dialog, int which) {
	}
	/**
	 * Closes the screen directly, without the double-press check or the cancelDownload call that
	 * the back key goes through.
	 */
	private void onBackClick(View v) {
		finish();
	}
	/**
	 * Not cancelable, so only the button closes it, not back or an outside tap.
	 */
	private void onReportClick(View v) {
		new AlertDialog.Builder(this)
            .setTitle("举报该应用")
            .setMessage("如果该app存在违规内容，请联系管理员举报，经过人工审核确认存在违规内容后将进行下架处理\nQQ群：123456789")
            .setPositiveButton("已知晓", null)
            .setCancelable(false)
            .show();
	}
	/**
	 * Blocking GET with a new OkHttpClient on each call, so it must not run on the main thread. It
	 * returns the body text for a successful status with a body, and null for any other status or
	 * an IOException. Callers treat null as a load failure.
	 */
	public static String fetchUrl(String urlString) {
		OkHttpClient client = new OkHttpClient();
		Request request = new Request.Builder()
            .url(urlString)
            .build();
		try {
			Response response = client.newCall(request).execute();
			if (response.isSuccessful() && response.body() != null) {
				return response.body().string();
			} else {
				// Request failed
				response.close();
				return null;
			}
		} catch (IOException e) {
			// Printing exception information
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * For example, presses at t=5000 and t=6500 differ by 1500 < 2000, so the second press exits.
	 * At t=5000 and t=7500 the gap is 2500, which only shows the toast again and restarts the
	 * window.
	 */
	@Override
	public void onBackPressed() {
		// Get the current time and double-press judgment
		long currentTime = System.currentTimeMillis();
		// If the interval of two clicks is within 2 seconds, then execute the exit function.
		if (currentTime - lastBackPressTime < 2000) {
			if (pendingInstall) {
				new AlertDialog.Builder(this)
                    .setTitle("确认操作")
                    .setMessage("确定要终止下载并删除文件吗？")
                    .setPositiveButton("确定", (dialog, which) -> onConfirmExit(dialog, which))
                    .setNegativeButton("取消", (dialog, which) -> onCancelDialog(dialog, which))
                    .show();
					} else {
						// Still runs with no download requested: it finds no downloader and
						// deletes the file only if one with this app name already exists.
						cancelDownload();
						super.onBackPressed();
					}
					} else {
						// Customised prompts
						Toast.makeText(this, "再按一次返回", Toast.LENGTH_SHORT).show();
						// Update the time of the last click of the return key
						lastBackPressTime = currentTime;
					}
				}
				/**
				 * Order matters here: setContentView must come before findViewById, and every view
				 * field must be set before the points thread and click listeners use them.
				 */
				@Override
				public void onCreate(Bundle savedInstanceState) {
					super.onCreate(savedInstanceState);
					ActivityHelper.init(this);
					setContentView(R.layout.appstore_details);
					// Reads a stored URL entry and lets UrlHelper resolve it into the points URL.
					dataUrl = UrlHelper.readEntry(this, "0x3");
					dataUrl = UrlHelper.resolve(dataUrl);
					pendingInstall = false;
					appNameText = findViewById(R.id.App_name_text);
					appTipText = findViewById(R.id.App_tip_text);
					applicationIcon = findViewById(R.id.application_icon);
					appSizeText = findViewById(R.id.APP_size_text);
					appDownload = findViewById(R.id.app_download);
					timeDate = findViewById(R.id.time_date);
					appDownloadText = findViewById(R.id.app_download_text);
					exitButton = findViewById(R.id.exit_buttonffor_app_details);
					jvbaoLayout = findViewById(R.id.jvbao);
					appDataBackground = findViewById(R.id.app_data_background);
					appDownloadPoint = findViewById(R.id.app_download_point);
					// Write uncaught exceptions to the crash log, then hand them on to the handler set before
					final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
					Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
						@Override
						public void uncaughtException(Thread t, Throwable e) {
							try {
								reportCrash(e);
							} finally {
								// The finally block ensures the earlier handler still runs even if
								// building or writing the report throws, so normal crash handling
								// is kept.
								if (previous != null) previous.uncaughtException(t, e);
							}
						}
					});
					context = this;
					Intent intent = getIntent();
					// The local is captured by the download lambda; the field copy is what
					// cancelDownload uses.
					final String appName = intent.getStringExtra("appname");
					this.appName = intent.getStringExtra("appname");
					final String appDescription = intent.getStringExtra("appdescription");
					final String appIcon = intent.getStringExtra("icon");
					final String appSize = intent.getStringExtra("size");
					final String hash = intent.getStringExtra("hash");
					final String user;
					final String token;
					// Both extras must be present. If either is missing, user and token stay null,
					// the button is never wired and the not-signed-in label remains.
					if (intent.hasExtra("user") && intent.hasExtra("token")) {
						user = intent.getStringExtra("user");
						token = intent.getStringExtra("token");
					} else {
						user = null;
						token = null;
					}
					appDownloadText.setText("未登录，无法下载");
					if (user!=null) {
						appDownloadText.setText("下载");
						dataUrl = dataUrl.replace("$USER$", user);
						dataUrl = dataUrl.replace("$POINTS$", "3");
						// Points are loaded only for a signed-in user, and on a new thread because
						// fetchUrl blocks.
						new Thread(()->loadPoints()).start();
					}
					// Only the second color is used, so the callback expects at least two strings
					// that Color.parseColor accepts, such as "#RRGGBB".
					ColorExtractor.extractColorsAsync(this, appIcon, new ColorExtractor.ColorCallback() {
						@Override
						public void onColors(String[] colors) {
							String dominantColor = colors[1];
							appDataBackground.setBackgroundColor(Color.parseColor(dominantColor));
						}
					});
					appNameText.setText(appName);
					appTipText.setText(appDescription);
					// The icon resource shows while the image loads; the alert image replaces it
					// if the load fails.
					Glide.with(this)
                    .load(appIcon)
                    .placeholder(R.drawable.icon)
                    .error(R.drawable.alert_circle_outline)
                    .into(applicationIcon);
					appSizeText.setText(appSize);
					// The time is captured once at creation as HH:mm, e.g. 09:05, and is not
					// updated afterwards.
					Date currentTime = new Date();
					SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
					String formattedTime = dateFormat.format(currentTime);
					timeDate.setText(formattedTime);
					if (user!=null) {
						appDownload.setOnClickListener(v -> onDownloadClick(user, token, hash, appName, v));
					}
					exitButton.setOnClickListener(v -> onBackClick(v));
					jvbaoLayout.setOnClickListener(v -> onReportClick(v));
				}
				/**
				 * Stops any downloader, then deletes the same file that downloadApk writes, using
				 * the same default folder. The stored path is joined by plain concatenation, so it
				 * must end with a separator. For example, "/sdcard/Download/GEEKAPP/" and "Foo"
				 * give "/sdcard/Download/GEEKAPP/Foo.apk". A name that fails isPlainFileName
				 * returns before anything is deleted.
				 */
				public final void cancelDownload() {
					if (apkDownloader != null) {
						apkDownloader.cancel();
					}
					String downloadPath = FileUtils.getPreference(this, "DownloadPath.set");
					if (downloadPath == null) {
						downloadPath = "/sdcard/Download/GEEKAPP/";
					}
					if (!isPlainFileName(appName)) {
						return;
					}
					String filePath = downloadPath + appName + ".apk";
					File file = new File(filePath);
					if (file.exists()) {
						file.delete();
					}
				}
				/**
				 * True when the name has neither '/' nor the platform separator, so the joined
				 * file lands directly in the download folder; null also passes.
				 */
				private static boolean isPlainFileName(String name) {
					return name == null || (name.indexOf('/') < 0 && name.indexOf(File.separatorChar) < 0);
				}
				/**
				 * Returns this package's versionName, or "Unknown" when the lookup throws
				 * NameNotFoundException.
				 */
				public final String getAppVersion() {
					try {
						PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
						return packageInfo.versionName;
					} catch (PackageManager.NameNotFoundException e) {
						return "Unknown";
					}
				}
				/**
				 * Gathers every value first, then builds one "Label: value" line each, with
				 * two-space indents under the section headings. The stack trace comes last,
				 * printed into a StringWriter.
				 */
				public final String buildCrashReport(Throwable e) {
					String time = new Date().toString();
					String country = getCountry();
					String ip = getLocalIp();
					boolean allFiles = isAllFilesAccessGranted();
					boolean unknownApps = canInstallUnknownApps();
					boolean internet = hasInternetPermission();
					String model = Build.MODEL;
					String manufacturer = Build.MANUFACTURER;
					String androidVersion = Build.VERSION.RELEASE;
					int sdkVersion = Build.VERSION.SDK_INT;
					String appVersion = getAppVersion();
					String packageName = context.getPackageName();
					StringWriter sw = new StringWriter();
					PrintWriter pw = new PrintWriter(sw);
					e.printStackTrace(pw);
					return "Time: " + time + "\n" +
						"Country: " + country + "\n" +
						"IP Address: " + ip + "\n" +
						"Permissions:" + "\n" +
						"  All Files Access: " + allFiles + "\n" +
						"  Install Unknown Apps: " + unknownApps + "\n" +
						"  Network Permission: " + internet + "\n" +
						"Device Information:" + "\n" +
						"  Model: " + model + "\n" +
						"  Manufacturer: " + manufacturer + "\n" +
						"  Android Version: " + androidVersion + "\n" +
						"  SDK Version: " + sdkVersion + "\n" +
						"App Information:" + "\n" +
						"  App Version: " + appVersion + "\n" +
						"  Package Name: " + packageName + "\n" +
						"Stack Trace:" + "\n" +
						sw.toString();
				}
				/**
				 * Returns the first non-loopback IPv4 address in interface enumeration order; IPv6
				 * addresses are skipped. It returns "Unknown" when none is found or listing the
				 * interfaces throws SocketException.
				 */
				public final String getLocalIp() {
					try {
						Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
						while (interfaces.hasMoreElements()) {
							NetworkInterface networkInterface = interfaces.nextElement();
							Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();
							while (addresses.hasMoreElements()) {
								InetAddress address = addresses.nextElement();
								if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
									return address.getHostAddress();
								}
							}
						}
					} catch (SocketException ex) {
					}
					return "Unknown";
				}
				/**
				 * Country code of the locale in the current resource configuration.
				 */
				public final String getCountry() {
					Locale locale = getResources().getConfiguration().locale;
					return locale.getCountry();
				}
				/**
				 * A null throwable is ignored; otherwise the report is built and appended to the
				 * log.
				 */
				public final void reportCrash(Throwable e) {
					if (e == null) return;
					String report = buildCrashReport(e);
					writeCrashLog(report);
				}
				/**
				 * Below API 30 there is no all-files check, so it reports true.
				 */
				public final boolean isAllFilesAccessGranted() {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
						return Environment.isExternalStorageManager();
					}
					return true;
				}
				/**
				 * Below API 26 installs need no per-app right, so it reports true.
				 */
				public final boolean canInstallUnknownApps() {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						return context.getPackageManager().canRequestPackageInstalls();
					}
					return true;
				}
				/**
				 * True only when the permission check returns PERMISSION_GRANTED.
				 */
				public final boolean hasInternetPermission() {
					return ContextCompat.checkSelfPermission(context, Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED;
				}
				/**
				 * Asynchronous: enqueue runs the callbacks on an OkHttp thread, so every UI change
				 * is posted with runOnUiThread. The reply must contain "status". For "success" it
				 * also needs "downloadUrl", which leads to downloadApk; any other status shows the
				 * reply's "message".
				 */
				public final void startDownload(String user, String token, String hash, final String appName) {
					String url = UrlHelper.resolve("API/download.php?user=" + user + "&token=" + token + "&hash=" + hash);
					OkHttpClient client = new OkHttpClient();
					Request request = new Request.Builder().url(url).build();
					client.newCall(request).enqueue(new Callback() {
							@Override
							public void onFailure(Call call, IOException e) {
								runOnUiThread(() -> showRequestError(e));
							}
							@Override
							public void onResponse(Call call, Response response) throws IOException {
								// The status code is read from the response for the toast; the
								// body is not needed on this path.
								if (!response.isSuccessful()) {
									response.close();
									runOnUiThread(() -> showServerError(response));
									return;
								}
								// Reading the body consumes it, so it is read once into res before
								// parsing.
								final String res = response.body().string();
								try {
									JSONObject jsonResponse = new JSONObject(res);
									String status = jsonResponse.getString("status");
									if ("success".equals(status)) {
										// Start downloading the APK
										final String url = jsonResponse.getString("downloadUrl");
										runOnUiThread(() -> downloadApkFile(appName, url));
									} else {
										// Show the message returned by the server
										runOnUiThread(() -> showMessage(jsonResponse));
									}
								} catch (JSONException e) {
									runOnUiThread(() -> showParseError(e));
								}
							}
							// Only this handler and showServerError enable the button again; the
							// success, message and parse-error paths leave it disabled.
							private void showRequestError(IOException e) {
								appDownload.setEnabled(true);
								Toast.makeText(details.this, "请求失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
							}
							private void showServerError(Response response) {
								appDownload.setEnabled(true);
								Toast.makeText(details.this, "服务器返回错误: " + response.code(), Toast.LENGTH_SHORT).show();
							}
							// Forwards to the activity's downloadApk, which is already running on
							// the UI thread through runOnUiThread.
							private void downloadApkFile(String appName, String downloadUrl) {
								downloadApk(appName, downloadUrl);
							}
							// If the reply has no "message" key, the parse-failure toast is shown
							// instead.
							private void showMessage(JSONObject jsonResponse) {
								try {
									Toast.makeText(details.this, jsonResponse.getString("message"), Toast.LENGTH_SHORT).show();
								} catch (JSONException jsonException) {
									Toast.makeText(details.this, "解析响应失败: " + jsonException.getMessage(), Toast.LENGTH_SHORT).show();
								}
							}
							private void showParseError(JSONException e) {
								Toast.makeText(details.this, "解析响应失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
							}
						});
				}
				/**
				 * Opens the log in append mode so reports accumulate. It always uses the fixed
				 * folder, not the DownloadPath.set preference, and it swallows every exception so
				 * the crash handler can still pass the error on.
				 */
				public final void writeCrashLog(String report) {
					try {
						File dir = new File("/sdcard/Download/GEEKAPP/");
						if (!dir.exists()) {
							dir.mkdirs();
						}
						File logFile = new File(dir, "crash_log.txt");
						FileOutputStream fos = new FileOutputStream(logFile, true);
						fos.write(report.getBytes());
						fos.close();
					} catch (Exception ex) {
					}
				}
				/**
				 * Called on the UI thread. It uses the same path rule as cancelDownload and shows
				 * a toast instead of downloading when the name contains a separator.
				 */
				public final void downloadApk(String appName, String downloadUrl) {
					String downloadPath = FileUtils.getPreference(this, "DownloadPath.set");
					if (downloadPath == null) {
						downloadPath = "/sdcard/Download/GEEKAPP/";
					}
					if (!isPlainFileName(appName)) {
						Toast.makeText(this, "无效的应用名称", Toast.LENGTH_SHORT).show();
						return;
					}
					String filePath = downloadPath + appName + ".apk";
					File dir = new File(downloadPath);
					if (!dir.exists()) {
						dir.mkdirs();
					}
					TextView progressText = findViewById(R.id.app_download_text);
					LinearProgressIndicator progressIndicator = findViewById(R.id.app_download_progress);
					progressIndicator.setVisibility(View.VISIBLE);
					// Indeterminate until the downloader reports progress; the maximum of 100
					// matches percent values.
					progressIndicator.setIndeterminate(true);
					progressIndicator.setMax(100);
					// Replaces any earlier downloader reference, so cancelDownload only stops the
					// latest one.
					apkDownloader = new ApkDownloader(this, progressText, progressIndicator);
					apkDownloader.start(downloadUrl, filePath);
				}
				@Override
				public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
					super.onRequestPermissionsResult(requestCode, permissions, grantResults);
					// ApkDownloader asks for storage with code 1001; once granted its download goes on
					if (requestCode == 1001 && apkDownloader != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						apkDownloader.startDownload();
					}
				}
			}
