/*
 * Clicks the settings activity's controls, then checks each choice through the code that reads it
 * rather than through the screen. The readers are the sign-in target, ApkInstallerHelper's install
 * method, FileUtils preferences, and a details download landing in the chosen folder. It also
 * covers the DPI dialog's range and parse errors, the restart intent it sends, and the three
 * buttons that open the agreement, About and the terminal.
 */
package com.ixmelia.watchgeek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.slider.Slider;

import com.ixmelia.watchgeek.About.AboutUsActivity;
import com.ixmelia.watchgeek.FSY.View.FilePickerToolActivity;
import com.ixmelia.watchgeek.HomeStart.HomeLayout;
import com.ixmelia.watchgeek.applicationStore.details;
import com.ixmelia.watchgeek.command.Terminal;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import unnamed.ApkInstallerHelper;
import unnamed.FileUtils;

/** The settings screen: each choice saved where its reader looks, the DPI dialog, the download folder, its links. */
public class SettingsTest extends AppTest {
    settings open() {
        return Robolectric.buildActivity(settings.class).setup().get();
    }

    @Test public void choicesAreReadByTheirReaders() throws Exception {
        settings page = open();
        // The first click turns use_watch_ui on, so the next sign-in opens HOMESTATS. The second
        // click further down turns it off again.
        page.findViewById(R.id.use_watch_ui).performClick();
        // Choosing the third-party radio makes ApkInstallerHelper report install method "2".
        page.findViewById(R.id.radio_third_party).performClick();
        Slider columns = page.findViewById(R.id.loadSliderCommunity);
        // The slider takes arrow keys only while focused. One DPAD_RIGHT press must leave 2 stored
        // under loadSliderCommunity, so the value is saved as it changes.
        columns.requestFocus();
        columns.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(2, FileUtils.getInt(context, "loadSliderCommunity"));
        assertEquals(HOMESTATS.class.getName(), signIn("alice", "alice123").getComponent().getClassName());
        // Only getInstallMethod is called, so the file name and the null argument play no part in
        // this check.
        assertEquals("2", new ApkInstallerHelper(context, "x.apk", null).getInstallMethod());

        page.findViewById(R.id.use_watch_ui).performClick();
        assertEquals(HomeLayout.class.getName(), signIn("alice", "alice123").getComponent().getClassName());
    }

    /**
     * Opens the DPI dialog, types the text and presses OK. Idling the main looper lets the click,
     * which the dialog posts through its handler, run before the caller checks anything.
     */
    AlertDialog dpiDialog(settings page, String typed) {
        page.findViewById(R.id.settings_app_dpi).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.text_input_edit_text)).setText(typed);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test public void dpiInRangeIsSavedAndRestartsTheApp() throws Exception {
        settings page = open();
        dpiDialog(page, "320");
        // An accepted value is stored as the typed string under dpi.set.
        assertEquals("320", FileUtils.getPreference(context, "dpi.set"));
        Intent restart = shadowOf(page).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // Exactly these two flags: the old task is cleared and MainActivity starts as a new task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
        // A newly built activity reports 320 dpi, so the saved value is applied whenever an
        // activity is created.
        assertEquals(320, Robolectric.buildActivity(settings.class).setup().get().getResources().getDisplayMetrics().densityDpi);
    }

    @Test public void dpiOutOfRangeOrNotANumberIsRefused() throws Exception {
        settings page = open();
        // 641 is one above the accepted range of 140 to 640, so it gets the range message; "abc"
        // fails integer parsing and gets the other message.
        dpiDialog(page, "641");
        assertEquals("输入的值必须在140到640之间", ShadowToast.getTextOfLatestToast());
        dpiDialog(page, "abc");
        assertEquals("输入无效，请输入一个整数", ShadowToast.getTextOfLatestToast());
        // Neither refused attempt wrote the key or restarted the app.
        assertFalse(FileUtils.hasKey(context, "dpi.set"));
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test public void pickedFolderIsWhereDetailsSaves() throws Exception {
        // Gives Robolectric an external storage root, so the folder can be created and the picker
        // can browse it.
        ShadowEnvironment.addExternalDir("sdcard");
        File folder = new File(Environment.getExternalStorageDirectory(), "Download/Apps");
        folder.mkdirs();
        settings page = open();
        page.findViewById(R.id.modifyDownloadDirectory).performClick();
        Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
        FilePickerToolActivity picker = Robolectric.buildActivity(FilePickerToolActivity.class, pick).setup().get();
        assertFalse(picker.selectButton.isEnabled());          // the storage root itself cannot be chosen
        ReportTest.tap(picker, "Download/");
        ReportTest.tap(picker, "Apps/");
        assertTrue(picker.selectButton.isEnabled());
        picker.selectButton.performClick();
        // The picker's result is handed back by hand, as ReportTest.returnResult does, but without
        // its finishing check.
        shadowOf(page).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // Both the saved preference and the label end with "/".
        String path = folder.getAbsolutePath() + "/";
        assertEquals(path, FileUtils.getPreference(context, "DownloadPath.set"));
        assertEquals(path, ((TextView) page.findViewById(R.id.download_path)).getText().toString());
        // details downloads there, as the store list's row opens it for a signed-in user.
        signIn("alice", "alice123");
        // The current default handler is saved before details starts and put back right after it,
        // so details' replacement does not outlive this test.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Granting install permission and storage up front lets details go straight to the
        // download, with no permission screen or request in between.
        shadowOf(context.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf((android.app.Application) context).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The extras match what a store row sends: app name, hash, icon, and the signed-in user's
        // name and token from LoginActivity's statics.
        details store = Robolectric.buildActivity(details.class, new Intent(context, details.class)
                .putExtra("appname", "Pocket Notes").putExtra("hash", "notes02").putExtra("icon", "notes.png")
                .putExtra("user", LoginActivity.username).putExtra("token", LoginActivity.token)).setup().get();
        Thread.setDefaultUncaughtExceptionHandler(handler);            // details sets its own
        store.appDownload.performClick();
        // The download runs in the background; done once a non-empty file named after the app
        // appears in the chosen folder.
        await(() -> new File(folder, "Pocket Notes.apk").length() > 0);
    }

    @Test public void buttonsOpenAgreementAboutAndTerminal() throws Exception {
        settings page = open();
        page.findViewById(R.id.UserAgreementButton).performClick();
        assertEquals(UserAgreement.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        page.findViewById(R.id.about).performClick();
        assertEquals(AboutUsActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        page.findViewById(R.id.TerminalGo).performClick();
        assertEquals(Terminal.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }
}
