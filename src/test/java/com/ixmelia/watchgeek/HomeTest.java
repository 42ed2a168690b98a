/*
 * Signs in with AppTest's signIn helper and builds the home activity that the sign-in intent
 * names: HOMESTATS when use_watch_ui.set is true, HomeLayout otherwise. Tests shape the server
 * replies by editing backend.state before building. They poll with await until asynchronous loads
 * fill the views, then check views, started intents, toasts and the recorded net.requests. The
 * update tests carry the intent the watch home starts into UpdateActivity, and play the system's
 * part by setting DownloadManager request sizes and status and by writing the downloaded file. The
 * post-list tests page through posts ten at a time, and use breakOff to drop a connection and test
 * failures.
 */
package com.ixmelia.watchgeek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.Choreographer;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ixmelia.watchgeek.HomeStart.HomeLayout;
import com.ixmelia.watchgeek.Post.PostInfoActivity;
import com.ixmelia.watchgeek.applicationStore.details;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.mockwebserver.SocketPolicy;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import unnamed.FileUtils;
import unnamed.HomeFragment;
import unnamed.PostListFragment;
import unnamed.UpdateChecker;

/** The homes the sign-in opens (watch and phone) and the update screen, against the stand-in. */
public class HomeTest extends AppTest {

    /**
     * The watch flag must be stored before signIn, because it decides which home the returned
     * intent targets; the assertion pins that choice.
     */
    private HOMESTATS watchHome() throws Exception {
        FileUtils.putBoolean(context, "use_watch_ui.set", true);
        Intent intent = signIn("alice", "alice123");
        assertEquals(HOMESTATS.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(HOMESTATS.class, intent).setup().get();
    }

    /**
     * With no watch flag stored, the sign-in intent targets HomeLayout.
     */
    private HomeLayout phoneHome() throws Exception {
        Intent intent = signIn("alice", "alice123");
        assertEquals(HomeLayout.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(HomeLayout.class, intent).setup().get();
    }

    /**
     * Returns the first attached fragment of the given type, or null if none is attached yet;
     * await loops retry until it appears.
     */
    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        return null;
    }

    private static String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    /**
     * Waits for three separate asynchronous loads: two post rows, two slides and a non-empty
     * bulletin.
     */
    @Test public void watchHomeShowsBulletinSlidesPostsAndItsMenuOpensTheStore() throws Exception {
        HOMESTATS home = watchHome();
        await(() -> home.homePostList.getChildCount() == 2 && home.adItems.size() == 2 && home.tipView.length() > 0);
        assertEquals("服务器维护已完成，欢迎回来", home.tipView.getText().toString());
        assertTrue(home.adItems.contains("https://auth.primary.example/slide/1.png"));   // info3 is empty: no slide
        assertEquals(2, home.indicatorLayout.getChildCount());
        // Row 0 is the newest post, which is why the click further down opens postId 2.
        assertEquals("表盘推荐", text(home.homePostList.getChildAt(0), R.id.tvTitle));    // newest first
        assertEquals(UpdateActivity.class.getName(), nextStarted(home).getComponent().getClassName()); // 1.1.0 > 1.0.0

        // Advancing the clock by 4000 ms moves the slider from item 0 to item 1 by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));                // the slider moves on
        assertEquals(1, home.adViewPager.getCurrentItem());

        home.menuIcon.performClick();
        assertEquals(View.VISIBLE, home.targetLayout.getVisibility());
        home.onBackPressed();                                                              // Back closes the menu first
        assertFalse(home.menuOpen);
        assertFalse(home.isFinishing());
        home.menuIcon.performClick();
        // The second menu item opens HomeActivity and also closes the menu.
        home.targetLayout.findViewById(R.id.menu_item_2).performClick();
        assertEquals(HomeActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        assertFalse(home.menuOpen);

        home.homePostList.getChildAt(0).performClick();
        // The post opens only after the grow animation ends, so the looper is advanced past it
        // before the queue is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));                 // the grow animation
        Intent post = nextStarted(home);
        assertEquals(PostInfoActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("2", post.getStringExtra("postId"));
    }

    /**
     * An empty Bulletin string in the tips reply makes the tip view fall back to R.string.app_tip.
     */
    @Test public void anEmptyBulletinShowsTheAppTip() throws Exception {
        backend.state.getJSONObject("tips").put("Bulletin", "");
        HOMESTATS home = watchHome();
        await(() -> home.tipView.length() > 0);
        assertEquals(context.getString(R.string.app_tip), home.tipView.getText().toString());
    }

    @Test public void newerVersionOpensTheUpdateScreenWhichDownloadsAndInstalls() throws Exception {
        Intent intent = nextStarted(watchHome());
        assertEquals("1.1.0", intent.getStringExtra("latestVersion"));
        assertEquals("修复若干问题", intent.getStringExtra("updateAnnouncement"));
        String url = "https://auth.primary.example/download/watchgeek.apk";
        assertEquals(url, intent.getStringExtra("appDownloadUrl"));
        // The default passed to getBooleanExtra is true, so reading false proves that the extra is
        // present and false.
        assertFalse(intent.getBooleanExtra("mandatoryUpdates", true));
        UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class, intent).setup().get();
        assertEquals("最新版本: 1.1.0", text(update.getWindow().getDecorView(), R.id.versionTextView));
        assertEquals(View.VISIBLE, update.findViewById(R.id.not_updatabuttom).getVisibility());

        // The device's public Download folder lies in its external storage (Robolectric keeps them apart).
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // The click enqueues a DownloadManager request whose id is kept in update.downloadId; the
        // test finds the request by that id.
        update.updateButton.performClick();
        assertEquals(View.VISIBLE, update.downProgress.getVisibility());
        DownloadManager dm = update.downloadManager;
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(dm).getRequest(update.downloadId));
        assertEquals(url, request.getUri().toString());
        // 100 of 200 bytes while running is 50 percent, and the button text must show "下载中: 50%".
        request.setTotalSize(200);                                          // the system downloads, as it would
        request.setBytesSoFar(100);
        request.setStatus(DownloadManager.STATUS_RUNNING);
        await(() -> update.updateButton.getText().toString().equals("下载中: 50%"));
        // The real APK bytes are fetched from the same URL and written to the request's
        // destination, so the install URI points at a real file.
        try (Response apk = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            Files.write(new File(request.getDestination().getPath()).toPath(), apk.body().bytes());
        }
        // Once the status reads successful, the next started activity is the installer view. Its
        // content URI is under the app's provider authority, and reading one byte from it proves
        // that it resolves to the written file.
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        Intent install = nextStarted(update);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.ixmelia.watchgeek.provider/external/Download/watchgeek_update.apk",
                install.getData().toString());
        assertTrue(context.getContentResolver().openInputStream(install.getData()).read() >= 0);
    }

    /**
     * The failed status alone is not enough, so the completion broadcast is also sent for this
     * download id. The button then shows the failure text and stays enabled for a retry, and no
     * installer starts.
     */
    @Test public void aFailedUpdateDownloadSaysSoInstallsNothingAndCanBeRetried() throws Exception {
        backend.state.getJSONObject("update").put("mandatory", true);
        UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class, nextStarted(watchHome())).setup().get();
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        update.updateButton.performClick();
        shadowOf(shadowOf(update.downloadManager).getRequest(update.downloadId)).setStatus(DownloadManager.STATUS_FAILED);
        context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)     // sent for a failed end too
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, update.downloadId));
        await(() -> update.updateButton.getText().toString().equals("下载失败"));
        assertTrue(update.updateButton.isEnabled());
        assertEquals(null, shadowOf(update).getNextStartedActivity());
    }

    /**
     * A mandatory update hides the not-now button entirely (GONE, not just invisible).
     */
    @Test public void aMandatoryUpdateHidesNotNow() throws Exception {
        backend.state.getJSONObject("update").put("mandatory", true);
        Intent intent = nextStarted(watchHome());
        UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class, intent).setup().get();
        assertEquals(View.GONE, update.findViewById(R.id.not_updatabuttom).getVisibility());
    }

    /**
     * The home's own check finds the same version and opens nothing. The explicit
     * checkUpdate(true) shows the up-to-date toast. Waiting for two update.php requests makes sure
     * both replies were handled before the queue is checked.
     */
    @Test public void theSameVersionOpensNothingAndSaysSoWhenAsked() throws Exception {
        backend.state.getJSONObject("update").put("version", "1.0.0");
        HOMESTATS home = watchHome();
        new UpdateChecker(home).checkUpdate(true);
        await(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        await(() -> net.requests.stream().filter(r -> r.getPath().equals("/API/update.php")).count() == 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, shadowOf(home).getNextStartedActivity());
    }

    /**
     * HomeFragment attaches asynchronously, so the lookup is repeated inside await until it exists
     * and both lists show two rows.
     */
    @Test public void phoneHomeShowsStarAppsAndPostsAndATapOpensTheAppsDetails() throws Exception {
        HomeLayout home = phoneHome();
        HomeFragment[] page = new HomeFragment[1];
        await(() -> (page[0] = fragment(home, HomeFragment.class)) != null
                && page[0].topRecyclerView.getChildCount() == 2 && page[0].postList.getChildCount() == 2);
        assertEquals("服务器维护已完成，欢迎回来", page[0].tipText.getText().toString());
        assertEquals("Watch Calculator", text(page[0].topRecyclerView.getChildAt(0), R.id.textView_app_name));
        assertEquals("工具", text(page[0].topRecyclerView.getChildAt(0), R.id.textView_app_category));
        assertEquals(View.GONE, page[0].loadingIndicator.getVisibility());
        // A horizontal offset of 0 on the pager's inner RecyclerView means the first page sits
        // fully in view, not partly scrolled.
        assertEquals(0, ((RecyclerView) home.viewPager.getChildAt(0)).computeHorizontalScrollOffset()); // the page in full
        page[0].topRecyclerView.getChildAt(0).performClick();
        Intent open = nextStarted(home);
        assertEquals(details.class.getName(), open.getComponent().getClassName());
        // The tap passes the app's hash and icon plus the signed-in user and that user's token
        // from the backend record.
        assertEquals("calc01", open.getStringExtra("hash"));
        assertEquals("https://auth.primary.example/allAPP/calc.png", open.getStringExtra("icon"));
        assertEquals("alice", open.getStringExtra("user"));
        assertEquals(backend.user("alice").getString("token"), open.getStringExtra("token"));
    }

    /**
     * Selecting menu_item2 on the rail swaps in PostListFragment; the wait ends once the fragment
     * is attached and its view has been created.
     */
    private PostListFragment postList(HomeLayout home) throws Exception {
        home.navigationRail.setSelectedItemId(R.id.menu_item2);
        PostListFragment[] page = new PostListFragment[1];
        await(() -> (page[0] = fragment(home, PostListFragment.class)) != null && page[0].getView() != null);
        return page[0];
    }

    @Test public void postListShowsTheQuoteAndTheFirstPageAndLoadsMore() throws Exception {
        JSONArray posts = backend.state.getJSONArray("posts");                 // twelve posts: pages of ten
        // Copies of post 1 with ids 3 to 12 give twelve posts, so page 1 holds ten and page 2 the
        // last two.
        for (int id = 3; id <= 12; id++) posts.put(new JSONObject(posts.getJSONObject(1).toString()).put("id", id));
        PostListFragment page = postList(phoneHome());
        TextView quote = page.getView().findViewById(R.id.post_marquee_text_view);
        await(() -> page.postList.size() == 10 && quote.length() > 0);
        assertEquals(backend.state.getJSONArray("quotes").getString(0), quote.getText().toString());
        page.getView().findViewById(R.id.loadingAppList).performClick();
        await(() -> page.postList.size() == 12 && page.loadingProgress.getVisibility() == View.GONE); // shown
        // The second page is requested from the forum host with limit=10&page=2.
        assertTrue(net.requests.stream().anyMatch(r -> "auth.forum-api.example".equals(r.getHeader("Host"))
                && r.getPath().endsWith("limit=10&page=2")));
    }

    /**
     * With no posts at all, the test waits until loading reads true. A press after that leaves
     * page at 1 and the list empty.
     */
    @Test public void anEmptyFirstPageEndsTheList() throws Exception {
        backend.state.put("posts", new JSONArray());
        PostListFragment page = postList(phoneHome());
        await(() -> page.loading);
        ((Button) page.getView().findViewById(R.id.loadingAppList)).performClick();
        assertEquals(1, page.page);                                             // no further page is asked for
        assertEquals(0, page.postList.size());
    }

    /**
     * The two default posts fill page 1 only. The press for page 2 gets an empty reply and the
     * spinner hides. A further press leaves page at 2.
     */
    @Test public void theEmptyPageAfterTheLastHidesTheSpinnerAndEndsTheList() throws Exception {
        PostListFragment page = postList(phoneHome());
        await(() -> page.postList.size() == 2 && page.loadingProgress.getVisibility() == View.GONE);
        Button more = page.getView().findViewById(R.id.loadingAppList);
        more.performClick();                                                    // page 2: empty
        await(() -> page.loadingProgress.getVisibility() == View.GONE);
        more.performClick();
        assertEquals(2, page.page);                                             // no page 3 is asked for
        assertEquals(View.GONE, page.loadingProgress.getVisibility());
    }

    /**
     * breakOff runs after sign-in but before the home is built, so the very first all_posts
     * request fails. The spinner then hides and the toast starts with the request-failed prefix.
     */
    @Test public void aFailedFirstPageHidesTheSpinnerAndSaysSo() throws Exception {
        Intent intent = signIn("alice", "alice123");
        breakOff("all_posts.php", SocketPolicy.DISCONNECT_AFTER_REQUEST);                                                        // before the home's first requests
        PostListFragment page = postList(Robolectric.buildActivity(HomeLayout.class, intent).setup().get());
        await(() -> page.loadingProgress.getVisibility() == View.GONE);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("请求失败："));
    }

    /**
     * After a good page 1, the connection drop makes the page-2 request fail. page stays 1 and
     * loading returns to false, so the next press asks for page 2 again.
     */
    @Test public void aFailedPageIsAskedForAgainByTheNextPress() throws Exception {
        PostListFragment page = postList(phoneHome());
        await(() -> page.postList.size() == 2 && page.loadingProgress.getVisibility() == View.GONE);
        breakOff("all_posts.php", SocketPolicy.DISCONNECT_AFTER_REQUEST);
        page.getView().findViewById(R.id.loadingAppList).performClick();
        await(() -> page.loadingProgress.getVisibility() == View.GONE && !page.loading);
        assertEquals(1, page.page);                                             // the next press asks for page 2 again
    }

    /** Taps the item and leaves the screen (it is destroyed) 100 ms into the 200 ms grow animation; no post opens. */
    private static void tapAndLeave(ActivityController<HomeLayout> home, View item) {
        item.performClick();
        // The frame callback destroys the activity through its controller 100 ms after the tap,
        // halfway through the animation. Idling 300 ms passes the animation's end, yet nothing
        // starts.
        Choreographer.getInstance().postFrameCallbackDelayed(t -> home.pause().stop().destroy(), 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(null, shadowOf(home.get()).getNextStartedActivity());
    }

    /**
     * Runs the tap-and-leave check on a row of the post list tab.
     */
    @Test public void leavingDuringTheGrowAnimationOpensNoPost() throws Exception {
        ActivityController<HomeLayout> home = Robolectric.buildActivity(HomeLayout.class, signIn("alice", "alice123")).setup();
        PostListFragment page = postList(home.get());
        await(() -> page.postRecyclerView.getChildCount() == 2);
        tapAndLeave(home, page.postRecyclerView.getChildAt(0));
    }

    /**
     * Runs the same check on a post row of the home tab's fragment.
     */
    @Test public void leavingTheHomePageDuringTheGrowAnimationOpensNoPost() throws Exception {
        ActivityController<HomeLayout> home = Robolectric.buildActivity(HomeLayout.class, signIn("alice", "alice123")).setup();
        HomeFragment[] page = new HomeFragment[1];
        await(() -> (page[0] = fragment(home.get(), HomeFragment.class)) != null && page[0].postList.getChildCount() == 2);
        tapAndLeave(home, page[0].postList.getChildAt(0));
    }
}
