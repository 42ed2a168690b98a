/*
 * Walks the report flow across activities that Robolectric does not link on its own.
 * PostInfoActivity starts the evidence screen for a result, and the evidence screen starts
 * FilePickerToolActivity for a result. Each finished result is passed back by hand through
 * receiveResult. Once evidence returns, the post shows a reason dialog, and its submission goes to
 * the Backend, which stores accepted reports in a "reports" array in its state. report must run
 * before next or a cancel, because it sets evidenceIntent, the intent they hand back.
 */
package com.ixmelia.watchgeek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.ixmelia.watchgeek.FSY.View.FilePickerToolActivity;
import com.ixmelia.watchgeek.Post.PostInfoActivity;
import com.ixmelia.watchgeek.Post.Report.ReportEvidenceSelectActivity;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Reporting a post: its report icon, the evidence screen and the file picker, the reason dialog, the stand-in. */
public class ReportTest extends AppTest {
    /**
     * A three-byte image, so the stored report's file size can be checked exactly.
     */
    File shot;

    @Before public void evidenceOnStorage() throws Exception {
        ShadowEnvironment.addExternalDir("sdcard");          // all-files access, granted as the user would
        File pictures = new File(Environment.getExternalStorageDirectory(), "Pictures");
        pictures.mkdirs();
        shot = new File(pictures, "shot.png");
        Files.write(shot.toPath(), new byte[]{1, 2, 3});
        // A text file next to the image lets the test see the picker's image-only filter hide it.
        Files.write(new File(pictures, "notes.txt").toPath(), new byte[]{1});
    }

    /** Taps the picker's row with this text. */
    static void tap(FilePickerToolActivity picker, String row) {
        // Matches rows by equals on the adapter item; folders carry a trailing slash and the
        // parent entry is "../". Clicks the first match by position with a null view, and fails if
        // no row matches.
        ListView list = picker.listView;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).equals(row)) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(row + " not listed");
    }

    static boolean lists(FilePickerToolActivity picker, String row) {
        // The same scan as tap, but it only reports whether the row is there.
        for (int i = 0; i < picker.listView.getAdapter().getCount(); i++) {
            if (picker.listView.getAdapter().getItem(i).equals(row)) return true;
        }
        return false;
    }

    /** Hands the finished activity's result back to the one that started it. */
    static void returnResult(Activity from, Activity to, Intent started) {
        // The result is read from the finished activity's shadow, so this must run after it
        // finished; the assertion catches a click that did not end it.
        assertTrue(from.isFinishing());
        ShadowActivity finished = shadowOf(from);
        // Passing the intent that started the activity lets Robolectric find the matching request
        // code, so the target's onActivityResult sees the code it asked with.
        shadowOf(to).receiveResult(started, finished.getResultCode(), finished.getResultIntent());
    }

    /** The post's page, once its own load has ended (shown, or its failure said). */
    PostInfoActivity openPost(String id) throws InterruptedException {
        Intent intent = new Intent(context, PostInfoActivity.class).putExtra("postId", id);
        PostInfoActivity post = Robolectric.buildActivity(PostInfoActivity.class, intent).setup().get();
        // Ends on any of three outcomes: a filled title, a toast or a dialog. The wait therefore
        // also ends for a post the Backend does not have.
        await(() -> post.titleView.length() > 0 || ShadowToast.shownToastCount() > 0 || ShadowDialog.getLatestDialog() != null);
        return post;
    }

    Intent evidenceIntent;

    /** The report icon opens the evidence screen for this post. */
    ReportEvidenceSelectActivity report(PostInfoActivity post) {
        post.findViewById(R.id.report_icon_post).performClick();
        // Kept in a field because next and cancelEndsTheReport must pass this same intent back to
        // receiveResult.
        evidenceIntent = shadowOf(post).getNextStartedActivityForResult().intent;
        assertEquals(ReportEvidenceSelectActivity.class.getName(), evidenceIntent.getComponent().getClassName());
        return Robolectric.buildActivity(ReportEvidenceSelectActivity.class, evidenceIntent).setup().get();
    }

    /** "next" on the evidence screen: the reason dialog on the post. */
    AlertDialog next(PostInfoActivity post, ReportEvidenceSelectActivity evidence) {
        evidence.submitButton.performClick();
        returnResult(evidence, post, evidenceIntent);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    void submit(AlertDialog dialog, int reasonIndex, String description) {
        // Picks the reason by list position. The Backend receives position plus one, so index 2 is
        // stored as reason 3.
        dialog.getListView().performItemClick(null, reasonIndex, reasonIndex);
        ((EditText) dialog.findViewById(R.id.et_report_description)).setText(description);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();              // the dialog hands the click on through its handler
    }

    @Test public void reportWithPickedImageIsStoredOnTheStandIn() throws Exception {
        signIn("alice", "alice123");
        PostInfoActivity post = openPost("1");
        ReportEvidenceSelectActivity evidence = report(post);
        assertEquals("未选择证据文件", evidence.fileListLabel.getText().toString());

        evidence.addButton.performClick();
        Intent pickIntent = shadowOf(evidence).getNextStartedActivityForResult().intent;
        FilePickerToolActivity picker = Robolectric.buildActivity(FilePickerToolActivity.class, pickIntent).setup().get();
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        // The picker opens at the external storage root, shown after its fixed label.
        assertEquals("当前路径: " + root, picker.pathLabel.getText().toString());
        tap(picker, "Pictures/");                             // browse into a folder: images only
        assertTrue(lists(picker, "shot.png"));
        assertFalse(lists(picker, "notes.txt"));
        tap(picker, "../");                                   // and up again
        assertEquals("当前路径: " + root, picker.pathLabel.getText().toString());
        tap(picker, "Pictures/");
        // Nothing is chosen inside the folder yet, so select stays disabled until a file is
        // tapped.
        assertFalse(picker.selectButton.isEnabled());
        tap(picker, "shot.png");
        picker.selectButton.performClick();
        returnResult(picker, evidence, pickIntent);
        assertEquals("shot.png", evidence.fileListLabel.getText().toString());

        submit(next(post, evidence), 2, "骂人了");
        // The report is sent in the background, so the test waits until "reports" appears in the
        // Backend's state.
        await(() -> backend.state.has("reports"));
        JSONObject stored = backend.state.getJSONArray("reports").getJSONObject(0);
        assertEquals("1", stored.getString("post_id"));
        assertEquals(3, stored.getInt("reason"));
        assertEquals("骂人了", stored.getString("description"));
        assertEquals("alice", stored.getString("user"));
        JSONArray files = stored.getJSONObject("evidence").getJSONArray("files");
        assertEquals(1, files.length());
        // Evidence is recorded as the picked file's absolute path and its size, 3 bytes.
        assertEquals(shot.getAbsolutePath(), files.getJSONObject(0).getString("path"));
        assertEquals(3, files.getJSONObject(0).getLong("size"));
        await(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test public void blankDescriptionIsRefusedAndNothingSent() throws Exception {
        // No sign-in here: the blank description is refused in the dialog before anything is sent.
        PostInfoActivity post = openPost("1");
        submit(next(post, report(post)), 0, "   ");
        assertEquals("请输入举报详情", ShadowToast.getTextOfLatestToast());
        // With no request expected there is nothing to wait for. A fixed pause gives any stray
        // background send time to reach the Backend before the check.
        Thread.sleep(300);
        assertFalse(backend.state.has("reports"));
    }

    @Test public void cancelEndsTheReport() throws Exception {
        PostInfoActivity post = openPost("1");
        ReportEvidenceSelectActivity evidence = report(post);
        evidence.cancelButton.performClick();
        returnResult(evidence, post, evidenceIntent);
        assertEquals("已取消举报", ShadowToast.getTextOfLatestToast());
        assertFalse(backend.state.has("reports"));
    }

    @Test public void reportTheStandInRefusesShowsFailure() throws Exception {
        PostInfoActivity post = openPost("99");                // no such post
        submit(next(post, report(post)), 4, "spam");
        // The Backend refuses the unknown post, so the failure toast shows and no report is
        // stored.
        await(() -> "举报失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(backend.state.has("reports"));
    }
}
