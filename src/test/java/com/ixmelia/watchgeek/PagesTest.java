/*
 * Covers screens reached from settings, plus screens started directly with the extras they read:
 * About's version, team rows, avatars, update check and link items; the agreement web view and its
 * progress bar; the registration QR code; NoticeBoard; and downloadRecord. Where a screen fetches
 * over the network, the test fetches the same URL itself with URL.openStream. It then compares
 * what the screen shows with those bytes, so expectations follow the Backend's answer and are not
 * written out twice.
 */
package com.ixmelia.watchgeek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.ixmelia.watchgeek.ACCOUNT.downloadRecord;
import com.ixmelia.watchgeek.About.AboutUsActivity;
import com.ixmelia.watchgeek.layout.NoticeBoard;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The pages settings opens (About, the agreement) and the ones started with the extras their code reads. */
public class PagesTest extends AppTest {

    private AboutUsActivity about() {
        // setup() drives the activity through create, start and resume, so its views exist and its
        // start-up requests are under way before the test reads anything.
        return Robolectric.buildActivity(AboutUsActivity.class, new Intent(context, AboutUsActivity.class)).setup().get();
    }

    private static int pixel(Bitmap bitmap) {
        // Compares images by the centre pixel only: two images count as equal when that one colour
        // matches.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** What the stand-in answers for a URL, as a browser or image loader gets it. */
    private static InputStream open(String url) throws Exception {
        // Returns an open stream; the caller is responsible for closing it.
        return new URL(url).openStream();
    }

    @Test public void aboutListsTheTeamWithAvatarsAndTheVersion() throws Exception {
        AboutUsActivity about = about();
        assertEquals("1.0.0", ((TextView) about.findViewById(R.id.app_sdk)).getText().toString());
        LinearLayout members = about.findViewById(R.id.member_container);
        // Exactly two member rows are expected, one per team entry.
        assertEquals(2, members.getChildCount());
        TextView name = members.getChildAt(1).findViewById(R.id.member_info_text_view);
        TextView role = members.getChildAt(1).findViewById(R.id.member_info_text_view2);
        // Name and role sit in two separate TextViews; the space comes from this assertion, not
        // from the screen.
        assertEquals("Garrabex 设计", name.getText() + " " + role.getText());
        for (int i = 0; i < 2; i++) {                    // each avatar shows the picture the stand-in serves for its URL
            ImageView avatar = members.getChildAt(i).findViewById(R.id.avatar_image_view);
            // Index 0 maps to the first member's avatar file and index 1 to the second's,
            // following row order. The expected colour is computed once, before the wait, so each
            // poll only reads the view.
            int served = pixel(BitmapFactory.decodeStream(open("https://app.sample-host.example/avatar/" + (i == 0 ? "ixmelia" : "garrabex") + ".png")));
            // Polled because the avatar arrives asynchronously. By then the drawable must be a
            // BitmapDrawable, or the cast throws and the test fails.
            await(() -> pixel(((BitmapDrawable) avatar.getDrawable()).getBitmap()) == served);
        }
    }

    @Test public void aboutUpdateCheckOpensTheUpdateScreenOrSaysUpToDate() throws Exception {
        AboutUsActivity about = about();
        // item1 runs the update check. The Backend's update record holds a version newer than the
        // app's 1.0.0, so UpdateActivity starts with the four extras checked below.
        about.findViewById(R.id.item1).performClick();
        Intent update = nextStarted(about);
        assertEquals(UpdateActivity.class.getName(), update.getComponent().getClassName());
        assertEquals("1.1.0", update.getStringExtra("latestVersion"));
        assertEquals("修复若干问题", update.getStringExtra("updateAnnouncement"));
        assertEquals("https://auth.primary.example/download/watchgeek.apk", update.getStringExtra("appDownloadUrl"));
        // The default of true makes this check fail if the extra is missing, so it proves that
        // false was actually sent.
        assertEquals(false, update.getBooleanExtra("mandatoryUpdates", true));

        // Editing backend.state in place changes the next answer. With the server version now
        // equal to the app's, the same tap toasts and starts nothing.
        backend.state.getJSONObject("update").put("version", "1.0.0");
        about.findViewById(R.id.item1).performClick();
        await(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(about).getNextStartedActivity());
    }

    @Test public void aboutWebsiteAndDownloadItemsOpenTheirLinks() {
        AboutUsActivity about = about();
        about.findViewById(R.id.item3).performClick();
        about.findViewById(R.id.item4).performClick();
        // Robolectric's getNextStartedActivity returns the most recent start first, so the first
        // value is item4's download page and the second is item3's website.
        Intent download = shadowOf(about).getNextStartedActivity(), site = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals(Uri.parse("https://app.sample-host.example"), site.getData());
        assertEquals(Uri.parse("https://app.sample-host.example/index/watchgeek_download_Android.html"), download.getData());
    }

    @Test public void agreementPageLoadsTheStandInPageAndShowsProgress() throws Exception {
        UserAgreement page = Robolectric.buildActivity(UserAgreement.class, new Intent(context, UserAgreement.class)).setup().get();
        WebView web = page.findViewById(R.id.UserAgreementwebview);
        // Checked by prefix, so anything the page appends after the path still passes.
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://app.sample-host.example/user/User_Agreement.html"));
        String html;                                     // what the web view gets for that URL
        try (InputStream in = open(url)) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // The privacy text from the Backend's agreement record must appear in the served HTML,
        // which ties the page to that record.
        assertTrue(html, html.contains(backend.state.getJSONObject("agreement").getString("privacy")));
        // Robolectric's WebView loads nothing on its own, so progress is fed by calling the chrome
        // client directly. The indicator must then show the same 60.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 60);
        assertEquals(60, ((LinearProgressIndicator) page.findViewById(R.id.UserAgreement_webview_progress)).getProgress());
    }

    @Test public void registrationQrCodeEncodesTheLink() throws Exception {
        registered page = Robolectric.buildActivity(registered.class).setup().get();
        ImageView icon = page.findViewById(R.id.registeredicon);
        Bitmap qr = ((BitmapDrawable) icon.getDrawable()).getBitmap();
        assertTrue(qr.getWidth() >= 80);
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // ZXing's HybridBinarizer thresholds the luminance in local blocks, so the QR colours only
        // need to contrast, not be pure black and white.
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)));
        assertEquals("https://qr-link.example/oJ3K",       // light modules on dark: read as an inverted code
                new MultiFormatReader().decode(image, Map.of(DecodeHintType.ALSO_INVERTED, true)).getText());
    }

    @Test public void noticeBoardShowsItsExtrasAndCloseFinishes() {
        // The title carries spaces around it and the body a trailing newline, while the assertions
        // expect neither, so NoticeBoard must trim each extra it shows.
        Intent intent = new Intent(context, NoticeBoard.class).putExtra("R.title", " 维护通知 ")
                .putExtra("R.uptime", "2024-05-01").putExtra("R.context", "今晚维护\n");
        NoticeBoard board = Robolectric.buildActivity(NoticeBoard.class, intent).setup().get();
        assertEquals("维护通知", ((TextView) board.findViewById(R.id.title)).getText().toString());
        assertEquals("2024-05-01", ((TextView) board.findViewById(R.id.date)).getText().toString());
        assertEquals("今晚维护", ((TextView) board.findViewById(R.id.context)).getText().toString());
        // The close button must finish the activity.
        board.findViewById(R.id.Close).performClick();
        assertTrue(board.isFinishing());
    }

    @Test public void downloadRecordOpensItsLayout() {
        downloadRecord page = Robolectric.buildActivity(downloadRecord.class).setup().get();
        // android.R.id.content wraps the inflated layout, so its first child is the page's root
        // view, and the root's first child is the title text.
        ViewGroup layout = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("下载记录", ((TextView) layout.getChildAt(0)).getText().toString());
    }
}
