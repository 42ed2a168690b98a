/*
 * Base class for the app's Robolectric tests. Before each test it resets the static sign-in and
 * server-index state and starts a freshly seeded Backend behind FakeInternet. It then points
 * UrlHelper at the first server URL and clears Glide's and FileProvider's caches; after each test
 * it closes the network. The helpers let a test break one endpoint, wait while the main looper
 * runs, catch the next started activity, and sign in by writing saved credentials and launching
 * LoginActivity.
 */
package com.ixmelia.watchgeek;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.ixmelia.watchgeek.stubs.Backend;
import com.ixmelia.watchgeek.stubs.FakeInternet;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.SocketPolicy;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.ServerUrls;
import unnamed.UrlHelper;

/**
 * Plays the device and the user for a test (../shared/host-notes.md): the stand-in internet up before the first
 * request, the statics the app keeps reset, the base URL set as MainActivity sets it, and sign-in as the app does it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Backend backend;
    protected FakeInternet net;
    protected final Context context = RuntimeEnvironment.getApplication();

    @Before public void startInternet() throws Exception {
        // Statics survive between tests in one process, so index, username and token go back to
        // their start values before anything runs.
        ServerUrls.index = 0;
        LoginActivity.username = null;
        LoginActivity.token = null;
        // A new seeded Backend for each test, so posts and comments one test writes never appear
        // in the next.
        backend = Backend.seeded();
        net = backend.start();
        // Cleared first, so setBaseUrl always starts from the same empty value, whatever an
        // earlier test left.
        UrlHelper.baseUrl = "";
        UrlHelper.setBaseUrl(ServerUrls.current());
        Glide.tearDown();                // no image cached by an earlier test
        Field paths = FileProvider.class.getDeclaredField("sCache");   // nor the storage roots of an earlier test's device
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
    }

    @After public void stopInternet() throws Exception {
        net.close();
    }

    /** From now on the stand-in's answers on paths ending in pathEnd break off as the policy says. */
    protected void breakOff(String pathEnd, SocketPolicy policy) throws Exception {
        net.close();
        // The replacement reuses backend, so its state stays. Only paths ending in pathEnd get the
        // socket policy: breakOff("all_posts.php", DISCONNECT_AFTER_REQUEST) cuts off post-list
        // pages while post details still load.
        net = new FakeInternet((url, r) -> url.encodedPath().endsWith(pathEnd)
                ? backend.handle(url, r).setSocketPolicy(policy) : backend.handle(url, r), Backend.HOSTS);
    }

    public static void await(BooleanSupplier done) throws InterruptedException {
        // Checks the condition first and fails once 15 s have passed. Otherwise it runs what is
        // queued on the main looper and sleeps 20 ms, because work that background callbacks post
        // to the main thread runs only during that idle.
        for (long end = System.currentTimeMillis() + 15000; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits for the activity that this one starts. */
    public static Intent nextStarted(Activity activity) throws InterruptedException {
        // A one-element array, because the lambda cannot assign a local variable;
        // getNextStartedActivity also consumes the intent it returns.
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The text of the activity's TextView with this id. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Credentials saved as an earlier sign-in leaves them (LoginActivity.saveCredentials' format). */
    protected void saveCredentials(String user, String password) throws Exception {
        // For "alice" and "alice123" the file holds <user>alice</user>, <pass>alice123</pass> and
        // an empty <token> on three lines.
        Files.write(new File(context.getFilesDir(), "user_data.bpo").toPath(),
                ("<user>" + user + "</user>\n<pass>" + password + "</pass>\n<token></token>").getBytes(StandardCharsets.UTF_8));
    }

    /** Signs in through LoginActivity and the stand-in as the app does after the guide; returns the home it opens. */
    protected Intent signIn(String user, String password) throws Exception {
        saveCredentials(user, password);
        // Without this, nextStarted could return an activity the test launched earlier instead of
        // the home that LoginActivity opens.
        shadowOf((Application) context).clearNextStartedActivities();   // what the test started before is not the home
        // setup() runs create, start and resume, so LoginActivity reads the saved file and signs
        // in by itself.
        return nextStarted(Robolectric.buildActivity(LoginActivity.class).setup().get());
    }
}
