/*
 * Tests the app store's list, HomeActivity, and its details screen against the seeded Backend. The
 * list's page size comes from load_line.set: 2 here, which splits the three apps into pages of two
 * and one. The load-more button shows while a page remains, and search replaces the list. Tapping
 * a row starts details with the app's hash, its icon URL and, when signed in, the user and token.
 * Details shows the app's data, previews the points a download costs, asks for storage, downloads
 * to DownloadPath.set and installs according to install_method.set. When installs from unknown
 * sources are not allowed, it sends the user to InstallationPermissions first.
 */
package com.ixmelia.watchgeek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.ixmelia.watchgeek.applicationStore.details;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.FileUtils;
import unnamed.ListItem;

/** The app store: list pages, search, details with the points preview and download, install permission. */
public class StoreTest extends AppTest {
    /**
     * details sets its own default uncaught-exception handler, so each test saves the previous one
     * before and restores it after.
     */
    private Thread.UncaughtExceptionHandler previousHandler;

    @Before public void keepHandler() {
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @After public void restoreHandler() {
        Thread.setDefaultUncaughtExceptionHandler(previousHandler);
    }

    /** The store list as the homes' menu opens it (an Intent to HomeActivity), its first page loaded. */
    private HomeActivity openStore() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(context, HomeActivity.class)).setup().get();
        // The first page counts as loaded once an adapter exists and the progress view is GONE.
        await(() -> home.adapter != null && home.loadingProgress.getVisibility() == View.GONE);
        return home;
    }

    /**
     * Reads the activity's backing item list, not the RecyclerView's rows, so the names are
     * available before layout.
     */
    private static List<String> names(HomeActivity home) {
        List<String> names = new ArrayList<>();
        for (ListItem item : home.items) names.add(item.getName());
        return names;
    }

    private static void enter(HomeActivity home, String text) {
        EditText search = home.findViewById(R.id.SearchEdit);
        search.setText(text);
        // A full press, down then up, so a listener on either key action sees the submit.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    /** Taps the row of the app named and starts the details screen the row opens. */
    private details tapRow(HomeActivity home, String name) throws Exception {
        // For a name not in the list, indexOf gives -1, the view-holder lookup returns null, and
        // the click throws, failing the test.
        int row = names(home).indexOf(name);
        home.recyclerView.findViewHolderForAdapterPosition(row).itemView.performClick();
        Intent intent = nextStarted(home);
        assertEquals(details.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(details.class, intent).setup().get();
    }

    private File downloadDir() {
        // Tests that download save this folder, with a trailing slash, as DownloadPath.set before
        // opening details.
        return new File(Environment.getExternalStorageDirectory(), "Download/GEEKAPP");
    }

    @Test public void listShowsFirstPageLoadsMoreAndOpensDetailsWithTheUser() throws Exception {
        // A page size of 2 splits the three seeded apps into a first page of two and a second page
        // of one.
        FileUtils.saveSetting(context, "load_line.set", "2");
        signIn("alice", "alice123");
        HomeActivity home = openStore();
        assertEquals(List.of("Watch Calculator", "Pocket Notes"), names(home));
        assertEquals(2, home.recyclerView.getAdapter().getItemCount());
        // Visible because a second page is still left.
        assertEquals(View.VISIBLE, home.loadingAppListButton.getVisibility());

        home.loadingAppListButton.performClick();
        await(() -> home.items.size() == 3);
        assertEquals("Step Timer", names(home).get(2));
        await(() -> home.loadingProgress.getVisibility() == View.GONE);
        assertEquals(View.GONE, home.loadingAppListButton.getVisibility());   // no page left

        details details = tapRow(home, "Pocket Notes");
        Intent extras = details.getIntent();
        assertEquals("notes02", extras.getStringExtra("hash"));
        // A list row's icon is the row's file name joined under allAPP/ on the base URL chosen at
        // start.
        assertEquals("https://auth.primary.example/allAPP/notes.png", extras.getStringExtra("icon"));
        assertEquals("alice", extras.getStringExtra("user"));
        assertEquals(backend.user("alice").getString("token"), extras.getStringExtra("token"));

        // The home icon opens the menu shared with the other homes. menu_item_4 then starts
        // PostList and finishes the store.
        home.homeIcon.performClick();                            // the menu, as in the other homes
        assertEquals(View.VISIBLE, home.appstoreTargetLayout.getVisibility());
        home.findViewById(R.id.menu_item_4).performClick();
        assertEquals(com.ixmelia.watchgeek.Post.PostList.class.getName(), nextStarted(home).getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test public void aFailedLoadMoreIsAskedForAgainByTheButton() throws Exception {
        FileUtils.saveSetting(context, "load_line.set", "2");
        signIn("alice", "alice123");
        HomeActivity home = openStore();
        breakOff("app_list.php", SocketPolicy.DISCONNECT_AFTER_REQUEST);   // the next page's request fails
        home.loadingAppListButton.performClick();
        await(() -> home.loadingProgress.getVisibility() == View.GONE);
        // currentPage stays at 1 after the failure, so the next tap asks for page 2 again. The
        // button stays visible for that retry.
        assertEquals(1, home.currentPage);
        assertEquals(View.VISIBLE, home.loadingAppListButton.getVisibility());
    }

    @Test public void searchReplacesTheListAMissHidesItAndAnEmptyFieldReloadsPageOne() throws Exception {
        FileUtils.saveSetting(context, "load_line.set", "2");
        HomeActivity home = openStore();
        home.loadingAppListButton.performClick();
        await(() -> home.items.size() == 3);

        enter(home, "WRIST");                                    // case-blind, in the description
        await(() -> home.items.size() == 1);
        assertEquals(List.of("Pocket Notes"), names(home));
        // A search result's icon uses a different host from the one list rows use, so the two
        // paths build icon URLs from different bases.
        assertEquals("https://appstore.example/allAPP/notes.png", home.items.get(0).getIcon());

        enter(home, "no such app");
        // A miss shows a tip popup naming the query and hides the list rather than showing it
        // empty.
        await(() -> home.tipPopup != null && home.tipPopup.popupWindow.isShowing());
        assertEquals("没有找到与“no such app”相关的应用", home.tipPopup.messageView.getText().toString());
        assertEquals(View.GONE, home.recyclerView.getVisibility());

        // An empty query reloads page one, which drops the third app loaded earlier and sets
        // currentPage back to 1.
        enter(home, "");
        await(() -> home.items.size() == 2);
        assertEquals(List.of("Watch Calculator", "Pocket Notes"), names(home));
        assertEquals(View.VISIBLE, home.recyclerView.getVisibility());
        assertEquals(1, home.currentPage);
    }

    @Test public void detailsWithoutSignInShowTheAppAndNoDownload() throws Exception {
        details details = tapRow(openStore(), "Watch Calculator");
        assertEquals("Watch Calculator", text(details, R.id.App_name_text));
        assertEquals("A calculator for round screens", text(details, R.id.App_tip_text));
        assertEquals("1.2MB", text(details, R.id.APP_size_text));
        assertEquals("未登录，无法下载", text(details, R.id.app_download_text));
        View background = details.findViewById(R.id.app_data_background);
        int layoutColor = context.getColor(R.color.bei_jing_color2);
        // Waits until the background has left the layout's default colour.
        await(() -> ((ColorDrawable) background.getBackground()).getColor() != layoutColor);
        assertNotEquals(Color.WHITE, ((ColorDrawable) background.getBackground()).getColor());   // white: no colour read

        details.appDownload.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // No request ever reached download.php, so a signed-out tap never goes to the network.
        for (RecordedRequest request : net.requests) assertFalse(request.getPath().contains("download.php"));
        assertEquals("未登录，无法下载", text(details, R.id.app_download_text));

        details.jvbaoLayout.performClick();                      // the report dialog
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test public void signedInDownloadTakesThePointsSavesTheApkAndOpensTheInstaller() throws Exception {
        signIn("alice", "alice123");
        FileUtils.saveSetting(context, "DownloadPath.set", downloadDir() + "/");
        // Method 0 hands the apk to the system installer through a VIEW intent, checked below; the
        // next test's method 1 tries a root install instead.
        FileUtils.saveSetting(context, "install_method.set", "0");
        // Allowing unknown-source installs keeps details from sending the user to
        // InstallationPermissions.
        shadowOf(context.getPackageManager()).setCanRequestPackageInstalls(true);
        details details = tapRow(openStore(), "Watch Calculator");
        await(() -> text(details, R.id.app_download_point).startsWith("我的积分"));
        assertEquals("我的积分：120\n扣除剩余积分：117", text(details, R.id.app_download_point));

        // download() waits for the storage request, grants it and reports the grant back, which
        // lets the download go ahead.
        download(details);

        Intent install = nextStarted(details);
        File apk = new File(downloadDir(), "Watch Calculator.apk");
        assertTrue(apk.length() > 0);
        // 120 points before and 110 after, so the download took 10.
        assertEquals(110, backend.user("alice").getInt("points"));
        assertEquals("下载完成", text(details, R.id.app_download_text));
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The content URI maps the file to the provider's "external" root. The storage root and
        // its slash are cut off the absolute path, and the space is percent-encoded, so
        // "Download/GEEKAPP/Watch Calculator.apk" becomes
        // "Download/GEEKAPP/Watch%20Calculator.apk".
        assertEquals(Uri.parse("content://com.ixmelia.watchgeek.provider/external/" + apk.getAbsolutePath()
                .substring(Environment.getExternalStorageDirectory().getAbsolutePath().length() + 1).replace(" ", "%20")),
                install.getData());
        // The installer needs read permission on the content URI to open the file.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The data URI is "package:" followed by a package name, here one that is not the
        // downloaded app's.
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.other.app")));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());               // another app's install is not this one's success

        details.onBackPressed();                                  // twice within 2 s while the download is pending
        details.onBackPressed();
        // The second back press within the window asks for confirmation. Confirming deletes the
        // downloaded apk and finishes details.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(apk.exists());
        assertTrue(details.isFinishing());
    }

    @Test public void aFailedRootInstallStopsWaitingForTheInstall() throws Exception {
        signIn("alice", "alice123");
        FileUtils.saveSetting(context, "DownloadPath.set", downloadDir() + "/");
        FileUtils.saveSetting(context, "install_method.set", "1");
        shadowOf(context.getPackageManager()).setCanRequestPackageInstalls(true);
        details details = tapRow(openStore(), "Pocket Notes");
        await(() -> text(details, R.id.app_download_point).startsWith("我的积分"));
        download(details);
        await(() -> ShadowDialog.getLatestDialog() != null);     // 安装失败: the host has no pm
        // After the failed root install, no registered receiver still listens for
        // ACTION_PACKAGE_ADDED, so details stopped waiting for an install.
        for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
            assertFalse(receiver.getIntentFilter().hasAction(Intent.ACTION_PACKAGE_ADDED));
    }

    /** Taps download and grants storage as the user does when ApkDownloader asks for it. */
    private static void download(details details) throws Exception {
        details.appDownload.performClick();
        await(() -> shadowOf(details).getLastRequestedPermission() != null);   // ApkDownloader asks for storage
        // The grant must be reported back with this same request code, 1001, for the waiting
        // download to continue.
        assertEquals(1001, shadowOf(details).getLastRequestedPermission().requestCode);
        // Popping the recorded permission activity keeps it from being read later as the installer
        // intent that nextStarted returns.
        shadowOf(details).getNextStartedActivity();                            // the system's permission dialog
        // Both steps are needed: the shadow grant makes later permission checks pass, and the
        // callback resumes the flow that was waiting for the answer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        details.onRequestPermissionsResult(1001, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
    }

    @Test public void aDownloadBrokenOffKeepsNoPartAndSaysSo() throws Exception {
        breakOff(".apk", SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY);   // the connection drops halfway through the apk
        signIn("alice", "alice123");
        FileUtils.saveSetting(context, "DownloadPath.set", downloadDir() + "/");
        shadowOf(context.getPackageManager()).setCanRequestPackageInstalls(true);
        // Storage is granted before the tap, so no permission request interrupts this download.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        details details = tapRow(openStore(), "Watch Calculator");
        details.appDownload.performClick();
        await(() -> text(details, R.id.app_download_text).startsWith("下载失败"));
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
        // A download cut off mid-body leaves no partial apk in the folder.
        assertFalse(new File(downloadDir(), "Watch Calculator.apk").exists());
    }

    @Test public void downloadRefusedWhenThePointsDoNotCoverTheCost() throws Exception {
        signIn("bob", "bob123");
        shadowOf(context.getPackageManager()).setCanRequestPackageInstalls(true);
        details details = tapRow(openStore(), "Watch Calculator");
        details.appDownload.performClick();
        await(() -> "积分不足，需要 10 积分".equals(ShadowToast.getTextOfLatestToast()));
        // The balance stays 5, below the cost of 10 named in the toast, and no ApkDownloader is
        // created, so nothing was charged or fetched.
        assertEquals(5, backend.user("bob").getInt("points"));
        assertNull(details.apkDownloader);
    }

    @Test public void installPermissionIsAskedForFromDetailsAndTheDownloadStartsOnceAllowed() throws Exception {
        signIn("bob", "bob123");
        // With unknown-source installs disallowed, the tap starts InstallationPermissions instead
        // of downloading.
        shadowOf(context.getPackageManager()).setCanRequestPackageInstalls(false);
        details details = tapRow(openStore(), "Pocket Notes");
        details.appDownload.performClick();
        Intent asked = nextStarted(details);
        assertEquals(InstallationPermissions.class.getName(), asked.getComponent().getClassName());

        InstallationPermissions screen = Robolectric.buildActivity(InstallationPermissions.class, asked).setup().get();
        screen.permissionButton.performClick();
        Intent system = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The screen opens the system page for this package's unknown-sources setting, started for
        // a result.
        assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", system.getAction());
        assertEquals("package:com.ixmelia.watchgeek", system.getDataString());

        // The permission is turned on before the result arrives, so the screen sees it granted,
        // relabels its button and disables it.
        shadowOf(context.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(screen).receiveResult(system, Activity.RESULT_OK, null);
        Button button = screen.permissionButton;
        assertEquals("已经完成授权", button.getText().toString());
        assertFalse(button.isEnabled());

        assertTrue(details.appDownload.isEnabled());             // back on details, the download is tapped again
        details.appDownload.performClick();
        // A download.php request for this user shows the download started once the permission was
        // in place.
        await(() -> net.requests.stream().anyMatch(r -> r.getPath().startsWith("/API/download.php?user=bob")));
    }
}
