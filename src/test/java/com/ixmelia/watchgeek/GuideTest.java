/*
 * Drives the three guide pages as Robolectric activities and checks that each one lets the user on
 * only once its condition holds. Page one needs the agreement ticked. Page two stores the watch UI
 * switch and the DPI value through FileUtils, and needs both the install-sources and all-files
 * permissions. Page three records the guide as done and starts sign-in. Each test builds its own
 * activity with setup(). Results are read from the shadow's queue of started activities, from the
 * latest toast and from stored preferences; context is inherited from AppTest.
 */
package com.ixmelia.watchgeek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.ixmelia.watchgeek.Guide.Page2Activity;
import com.ixmelia.watchgeek.Guide.Page3Activity;
import com.ixmelia.watchgeek.Guide.PageActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import unnamed.ActivityHelper;
import unnamed.FileUtils;

/** The first-run guide: agreement, settings and permissions, then sign-in. */
public class GuideTest extends AppTest {

    /**
     * Runs before every test, so each activity built afterwards already has the external directory
     * registered.
     */
    @Before public void sharedStorage() {
        ShadowEnvironment.addExternalDir("sdcard");   // the device's shared storage (Environment.isExternalStorageManager)
    }

    /**
     * The first press of next must only toast and start nothing; getNextStartedActivity returning
     * null proves that no page opened.
     */
    @Test public void pageOneGoesOnOnlyWithTheAgreementTicked() throws Exception {
        PageActivity page = Robolectric.buildActivity(PageActivity.class).setup().get();
        page.findViewById(R.id.next).performClick();
        assertEquals("请先同意用户协议", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(page).getNextStartedActivity());

        // Clicking tyxy before the second press of next is the only change, so it alone is what
        // lets Page2Activity start.
        page.findViewById(R.id.tyxy).performClick();
        page.findViewById(R.id.next).performClick();
        assertEquals(Page2Activity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Each click flips the switch, and the stored value is read right after with no idling, so it
     * must be written during the click itself: true after the first click, false after the second.
     */
    @Test public void pageTwoSavesTheWatchUiSwitch() {
        Page2Activity page = Robolectric.buildActivity(Page2Activity.class).setup().get();
        page.watchUiSwitch.performClick();
        assertTrue(FileUtils.getBoolean(page, "use_watch_ui.set"));
        page.watchUiSwitch.performClick();
        assertFalse(FileUtils.getBoolean(page, "use_watch_ui.set"));
    }

    /**
     * Opens the DPI dialog from its row, types the text, presses the given button and returns the
     * activity this press started, or null if none. getNextStartedActivity removes what it
     * returns, so each call sees only the start caused by its own press.
     */
    private Intent dpiDialog(Page2Activity page, String typed, int button) {
        page.dpiSettingLayout.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.text_input_edit_text)).setText(typed);
        ((AlertDialog) dialog).getButton(button).performClick();
        // Drains the main looper so that work posted by the button handler, such as a restart, has
        // run before the queue is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(page).getNextStartedActivity();
    }

    /**
     * The accepted range is 140 to 640. 641 is one above the top and is rejected with the range
     * toast. "abc" fails integer parsing and gets the invalid-input toast. Neither one writes
     * dpi.set.
     */
    @Test public void dpiDialogAppliesOnlyValuesInRange() {
        Page2Activity page = Robolectric.buildActivity(Page2Activity.class).setup().get();
        assertNull(dpiDialog(page, "641", AlertDialog.BUTTON_POSITIVE));
        assertEquals("输入的值必须在140到640之间", ShadowToast.getTextOfLatestToast());
        assertNull(dpiDialog(page, "abc", AlertDialog.BUTTON_POSITIVE));
        assertEquals("输入无效，请输入一个整数", ShadowToast.getTextOfLatestToast());
        assertFalse(FileUtils.hasKey(page, "dpi.set"));

        // A valid value is stored as the string "240", and the app restarts into MainActivity.
        Intent restart = dpiDialog(page, "240", AlertDialog.BUTTON_POSITIVE);
        assertEquals("240", FileUtils.getPreference(page, "dpi.set"));
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // The flags are masked because other flags may also be set; only CLEAR_TASK must be
        // present.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        // The neutral button ignores the typed 300 and stores the default from
        // ActivityHelper.getDefaultDpi, then restarts in the same way.
        restart = dpiDialog(page, "300", AlertDialog.BUTTON_NEUTRAL);
        assertEquals(String.valueOf(ActivityHelper.getDefaultDpi(page)), FileUtils.getPreference(page, "dpi.set"));
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
    }

    /**
     * Both permissions are denied before the activity is built: package installs are refused and
     * the all-files app op is errored. Both checkboxes therefore start unchecked, and next only
     * toasts.
     */
    @Test public void pageTwoGoesOnOnlyOnceBothPermissionsAreGranted() {
        shadowOf(context.getPackageManager()).setCanRequestPackageInstalls(false);
        shadowOf(context.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                android.os.Process.myUid(), context.getPackageName(), AppOpsManager.MODE_ERRORED);
        Page2Activity page = Robolectric.buildActivity(Page2Activity.class).setup().get();
        assertFalse(page.unknownSourcesCheckBox.isChecked());
        assertFalse(page.storageCheckBox.isChecked());
        page.nextButton.performClick();
        assertEquals("请先授予必要的权限", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(page).getNextStartedActivity());

        // The user opens each system screen from its row, allows, and comes back.
        page.unknownSourcesButton.performClick();
        // The settings screen is started for a result, so receiveResult reaches the activity. The
        // grant is set before the result is delivered, and result code 0 still yields a ticked
        // box. The activity therefore re-reads the permission instead of trusting the code.
        Intent installs = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, installs.getAction());
        shadowOf(page.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(page).receiveResult(installs, 0, null);
        assertTrue(page.unknownSourcesCheckBox.isChecked());
        // The queue is cleared so that a leftover settings intent cannot be taken for a page start
        // by the following assertNull; with one grant of two, next still starts nothing.
        shadowOf(page).clearNextStartedActivities();
        page.nextButton.performClick();
        assertNull(shadowOf(page).getNextStartedActivity());

        page.accessAllFilesButton.performClick();
        Intent files = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, files.getAction());
        // Allowing the app op for this uid and package is what makes storageCheckBox tick once the
        // result comes back.
        shadowOf(context.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                android.os.Process.myUid(), context.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf(page).receiveResult(files, 0, null);
        assertTrue(page.storageCheckBox.isChecked());
        shadowOf(page).clearNextStartedActivities();

        // With both boxes ticked, the same press now starts Page3Activity.
        page.nextButton.performClick();
        assertEquals(Page3Activity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * One press of next both sets GuidePlay.set to true and starts LoginActivity.
     */
    @Test public void pageThreeMarksTheGuideDoneAndOpensSignIn() {
        Page3Activity page = Robolectric.buildActivity(Page3Activity.class).setup().get();
        page.findViewById(R.id.next).performClick();
        assertTrue(FileUtils.getBoolean(page, "GuidePlay.set"));
        assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }
}
