/*
 * Installs the APK at apkPath by one of three routes chosen from a stored preference, and reports
 * the outcome through Callback. install() registers packageAddedReceiver first, then dispatches to
 * the system installer, RootInstaller or a share chooser. Success is reported only when the
 * receiver sees this APK's package added. A missing file or a caught exception unregisters the
 * receiver and calls onError instead.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public class ApkInstallerHelper {

	public String apkPath;
	public Context context;
	public Callback callback;

	public interface Callback {
		void onSuccess(String packageName);
		void onError(String message);
	}

	public ApkInstallerHelper(Context context, String apkPath, Callback callback) {
		this.context = context;
		this.apkPath = apkPath;
		this.callback = callback;
	}

	public final BroadcastReceiver packageAddedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
				// The data string is a URI such as "package:com.example.app"; removing the
				// "package:" prefix leaves the bare package name compared below.
				String packageName = intent.getDataString();
				if (packageName != null) {
					packageName = packageName.replace("package:", "");
					// Only this APK's own package ends the wait; other apps' installs are not its result.
					PackageInfo apk = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
					if (apk == null || !packageName.equals(apk.packageName)) {
						return;
					}
					// Unregisters through the helper's own context, the one that registered the
					// receiver, rather than the broadcast's context argument.
					ApkInstallerHelper.this.context.unregisterReceiver(this);
					if (callback != null) {
						callback.onSuccess(packageName);
					}
				}
			}
		}
	};

	/**
	 * A missing "install_method.set" preference yields "0", so the system installer is the default
	 * route.
	 */
	public final String getInstallMethod() {
		String prop = FileUtils.getPreference(context, "install_method.set");
		return prop == null ? "0" : prop;
	}

	public void install() {
		try {

			IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
			filter.addDataScheme("package");
			// Registered before the install starts so the PACKAGE_ADDED broadcast is not missed.
			// It is unregistered when this APK's package is added or when the install fails.
			context.registerReceiver(packageAddedReceiver, filter);

			String method = getInstallMethod();

			if ("0".equals(method)) { //System Installer
				installWithSystemInstaller();
			} else if ("1".equals(method)) { //Root Installer
				// Success on this route is still reported only by packageAddedReceiver; an
				// exception thrown here is caught below.
				RootInstaller.install(context, apkPath);
			} else if ("2".equals(method)) { //Share APK
				shareApk();
			} else {
				//use system installer as default
				installWithSystemInstaller();
			}

		} catch (Exception e) {
			context.unregisterReceiver(packageAddedReceiver);
			if (callback != null) {
				callback.onError("Error during installation: " + e.getMessage());
			}
		}
	}

	public void installWithSystemInstaller() {
		try {
			File apkFile = new File(apkPath);
			// Without the file no PACKAGE_ADDED broadcast will come, so the receiver registered by
			// install() is released before reporting.
			if (!apkFile.exists()) {
				context.unregisterReceiver(packageAddedReceiver);
				if (callback != null) {
					callback.onError("APK file does not exist");
				}
				return;
			}

			Intent install = new Intent(Intent.ACTION_VIEW);
			install.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
			// setFlags replaces every flag, so it has to come before addFlags or the read grant
			// would be lost.
			install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Replaces the file URI set above with a FileProvider content URI under authority
			// "<own package>.provider"; the read grant lets the installer open it.
			install.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".provider", apkFile), "application/vnd.android.package-archive");
			install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			// Only launches the installer; the result arrives later through the receiver.
			context.startActivity(install);
		} catch (Exception e) {
			context.unregisterReceiver(packageAddedReceiver);
			if (callback != null) {
				callback.onError("Error using system installer: " + e.getMessage());
			}
		}
	}

	
	public final void shareApk() {
		try {
			File apkFile = new File(apkPath);
			if (!apkFile.exists()) {
				context.unregisterReceiver(packageAddedReceiver);
				if (callback != null) {
					callback.onError("APK file does not exist");
				}
				return;
			}

			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("application/vnd.android.package-archive");
			shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(apkFile));
			shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Overwrites the file URI stream put above with a FileProvider content URI, which the
			// read grant makes readable by the chosen app.
			shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.getPackageName() + ".provider", apkFile));
			shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			context.startActivity(Intent.createChooser(shareIntent, "Share APK via"));
		
		} catch (Exception e) {
			context.unregisterReceiver(packageAddedReceiver);
			if (callback != null) {
				callback.onError("Error sharing APK file: " + e.getMessage());
			}
		}
	}
}
