/*
 * Tests crash handling in the app and in two screens that install their own uncaught-exception
 * handler. Before each test the default handler is replaced by a recorder and
 * CrashHandler.sInstance is cleared; after it, both are restored. Crashes are raised on a separate
 * thread that is joined, so every handler in the chain has run before the assertions.
 */
package com.ixmelia.watchgeek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixmelia.watchgeek.Application.MyApplication;
import com.ixmelia.watchgeek.applicationStore.details;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import unnamed.CrashHandler;

/** Crash handling: the app's handler logs the crash and opens the crash dialog; the store list shows its own dialog. */
public class CrashTest extends AppTest {
    private Thread.UncaughtExceptionHandler before;
    /**
     * Every throwable that reaches the recording handler, in arrival order; the tests read it to
     * see that a crash was handed on.
     */
    private final List<Throwable> handedOn = new ArrayList<>();

    /** The handler the crash is handed on to stands where the system's would (so nothing reaches System.exit). */
    @Before public void previousHandler() {
        before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
        // Clearing sInstance lets initCrashHandler install a new CrashHandler around the recording
        // handler, not one left by an earlier test.
        CrashHandler.sInstance = null;
    }

    @After public void restoreHandler() {
        Thread.setDefaultUncaughtExceptionHandler(before);
        CrashHandler.sInstance = null;
    }

    private static void crashOnAThread() throws InterruptedException {
        Thread t = new Thread(() -> { throw new IllegalStateException("boom"); }, "worker");
        t.start();
        // Uncaught-exception handlers run on the dying thread before it ends, so after join they
        // have finished.
        t.join();
    }

    @Test public void uncaughtExceptionIsLoggedAndOpensTheCrashDialog() throws Exception {
        // The crash log goes under getExternalFilesDir, which needs external storage to be
        // reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ((MyApplication) context).initCrashHandler();
        crashOnAThread();
        assertEquals("boom", handedOn.get(0).getMessage());

        // One crash must produce exactly one file in the crash folder, holding the package name
        // and the exception.
        File[] logs = new File(context.getExternalFilesDir(null), "crash").listFiles();
        assertEquals(1, logs.length);
        String log = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(log, log.contains("App Package: com.ixmelia.watchgeek") && log.contains("IllegalStateException: boom"));

        // The handler starts CrashDialogActivity from the application, and the intent carries the
        // whole log in crash_log.
        Intent dialog = shadowOf((android.app.Application) context).getNextStartedActivity();
        assertEquals(CrashDialogActivity.class.getName(), dialog.getComponent().getClassName());
        String crashLog = dialog.getStringExtra("crash_log");
        assertTrue(crashLog, crashLog.contains("IllegalStateException: boom"));
        // Building the activity from that same intent shows the dialog, whose view is a ScrollView
        // with the log verbatim in its first child.
        Robolectric.buildActivity(CrashDialogActivity.class, dialog).setup();
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shown.isShowing());
        assertEquals(crashLog, ((TextView) ((ScrollView) shadowOf(shown).getView()).getChildAt(0)).getText().toString());
    }

    @Test public void storeListCrashDialogCopiesTheLog() throws Exception {
        Robolectric.buildActivity(HomeActivity.class).setup();     // its onCreate sets its own crash handler
        crashOnAThread();
        // The dialog is shown through the main looper, so it appears only after the queued work
        // runs.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        // The message begins with the thread name, then the exception, then the first stack frame.
        assertTrue(message, message.startsWith("Thread: worker\nException: java.lang.IllegalStateException: boom\n\tat "));
        assertEquals("退出", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // The positive button copies the message to the clipboard and shows a toast; idling lets
        // both happen before they are checked.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(message, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("崩溃日志已复制到剪贴板", ShadowToast.getTextOfLatestToast());
    }

    @Test public void storeListHandsAMainThreadCrashOn() throws Exception {
        Robolectric.buildActivity(HomeActivity.class).setup();
        IllegalStateException boom = new IllegalStateException("boom");   // as the runtime does when the main thread dies
        // The handler HomeActivity installed is called directly with the main thread, because
        // throwing on the test's own thread would end the test.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Looper.getMainLooper().getThread(), boom);
        // The very same exception object reaches the recorder, and nothing else does.
        assertEquals(List.of(boom), handedOn);
    }

    @Test public void detailsHandsACrashOn() throws Exception {
        // details must also pass a background crash on to the handler that was there before.
        Robolectric.buildActivity(details.class).setup();         // its onCreate sets its own crash handler
        crashOnAThread();
        assertEquals("boom", handedOn.get(0).getMessage());
    }
}
