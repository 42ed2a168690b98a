/*
 * Runs MainActivity under Robolectric against a FakeInternet started from a seeded Backend. The
 * failover tests show that the hosts passed to start are the ones that fail. The tests check that
 * the first host that answers becomes UrlHelper.baseUrl, and that the first run opens the guide
 * while later runs open LoginActivity. When every host fails, or there is no network, a red
 * message and the image appear and nothing starts. Destroying the activity while a check is
 * pending stops the search at the first host.
 */
package com.ixmelia.watchgeek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.ixmelia.watchgeek.Guide.PageActivity;
import com.ixmelia.watchgeek.stubs.Backend;
import com.ixmelia.watchgeek.stubs.FakeInternet;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.FileUtils;
import unnamed.ServerUrls;
import unnamed.UrlHelper;

/** The start-up job: MainActivity picks a reachable server and opens the next screen, or says why it cannot. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Closed after each test; stays null in noNetworkSaysSo, which starts no server.
     */
    FakeInternet net;

    @Before public void reset() {
        // ServerUrls.index and UrlHelper.baseUrl are static, so without this reset one test's
        // chosen server would carry into the next. Index 0 makes each search begin at the first
        // host.
        ServerUrls.index = 0;
        UrlHelper.baseUrl = "";
    }

    @After public void stop() throws Exception {
        if (net != null) net.close();
    }

    /**
     * Polls every 20 ms for up to 15 s and fails with "timed out" once the deadline passes. Each
     * round idles the main looper, so callbacks that OkHttp threads post to the main thread get to
     * run.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15000; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Starts MainActivity and returns the activity it opens. */
    Intent startedFrom(MainActivity main) throws InterruptedException {
        // A one-element array lets the lambda keep the intent it polled for, since a captured
        // local must be effectively final.
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test public void firstRunOpensGuideThenLoginAfterIt() throws Exception {
        net = Backend.seeded().start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(PageActivity.class.getName(), startedFrom(main).getComponent().getClassName());
        // MainActivity finishes itself once it has started the next screen.
        assertTrue(main.isFinishing());
        assertEquals("https://auth.primary.example/", UrlHelper.baseUrl);

        // Marking the guide as played makes a fresh MainActivity go to LoginActivity instead.
        FileUtils.putBoolean(main, "GuidePlay.set", true);
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), startedFrom(again).getComponent().getClassName());
    }

    @Test public void failsOverToTheNextServer() throws Exception {
        // Only the first host is unreachable, so the check moves on by one index and stores the
        // second host's base URL.
        net = Backend.seeded().start("auth.primary.example");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(PageActivity.class.getName(), startedFrom(main).getComponent().getClassName());
        assertEquals("https://auth.secondary.example/", UrlHelper.baseUrl);
    }

    @Test public void allServersDownShowsTheRedMessage() throws Exception {
        net = Backend.seeded().start(Backend.HOSTS[0], Backend.HOSTS[1], Backend.HOSTS[2]);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The image turning visible marks the end of the last failed check, so the message and
        // colour are read only after that.
        await(() -> main.imageView.getVisibility() == View.VISIBLE);
        assertEquals("所有服务器均无法连接，请稍后再试！", main.messageText.getText().toString());
        assertEquals(main.getColor(R.color.red), main.messageText.getCurrentTextColor());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test public void leavingWhileTheCheckIsPendingTriesNoOtherServer() throws Exception {
        Backend backend = Backend.seeded();
        net = backend.start();
        synchronized (backend) {                              // the stand-in holds its answer to the HEAD
            // The activity is destroyed straight after setup, while its first request is still
            // held inside the lock.
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().destroy().get();
            // Waiting until OkHttp has no running call means the request has ended one way or
            // another. The index still at 0 then proves the failure did not move on to the next
            // host once the activity was gone.
            await(() -> main.httpClient.dispatcher().runningCallsCount() == 0);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(0, ServerUrls.index);
            assertEquals(null, shadowOf(main).getNextStartedActivity());
        }
    }

    @Test public void noNetworkSaysSo() {
        Context context = RuntimeEnvironment.getApplication();
        // A null active network makes the message appear during setup itself, which is why this
        // test needs no await and no server.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("网络不可用，请检查您的网络连接！", main.messageText.getText().toString());
        assertEquals(View.VISIBLE, main.imageView.getVisibility());
    }
}
