package com.ixmelia.watchgeek.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.FileUtils;

/**
 * The start command (README), not a test: plays Android for the app in Robolectric, its host here. It brings the
 * stand-in internet up, launches the manifest's launcher activity, follows each activity the app starts and prints
 * each screen's class and the text it shows. -Ddown=host,... makes those hosts answer 503. -Duser=name:password
 * starts as a user who signed in before (files/user_data.bpo written, the guide done); -Dwatch=true picks the watch UI.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppStart.class);
        for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        String down = System.getProperty("down", "");
        try (FakeInternet net = Backend.seeded().start(down.isEmpty() ? new String[0] : down.split(","))) {
            Context context = RuntimeEnvironment.getApplication();
            String user = System.getProperty("user", "");
            if (!user.isEmpty()) {
                String[] credentials = user.split(":", 2);
                Files.write(new File(context.getFilesDir(), "user_data.bpo").toPath(), ("<user>" + credentials[0]
                        + "</user>\n<pass>" + credentials[1] + "</pass>\n<token></token>").getBytes(StandardCharsets.UTF_8));
                FileUtils.putBoolean(context, "GuidePlay.set", true);
            }
            FileUtils.putBoolean(context, "use_watch_ui.set", Boolean.getBoolean("watch"));
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            for (int screens = 0; intent != null && screens < 6; screens++) {
                Activity activity = Robolectric.buildActivity(
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                        .setup().get();
                Intent next = null;
                String shown = null;
                // Until the next screen is started and what this one shows (its network content) has settled.
                for (long end = System.currentTimeMillis() + 5000, settled = end; System.currentTimeMillis() < end
                        && (next == null || System.currentTimeMillis() < settled); ) {
                    shadowOf(Looper.getMainLooper()).idle();
                    if (next == null) next = shadowOf(activity).getNextStartedActivity();
                    StringBuilder text = new StringBuilder();
                    texts(activity.getWindow().getDecorView(), text);
                    if (!text.toString().equals(shown)) settled = System.currentTimeMillis() + 1500;
                    shown = text.toString();
                    Thread.sleep(50);
                }
                System.out.println("== " + activity.getClass().getName() + "\n" + shown);
                intent = next;
            }
        }
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText().toString().replace("\n", "\n  ")).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
