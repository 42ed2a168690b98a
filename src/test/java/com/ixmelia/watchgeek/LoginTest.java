/*
 * Checks LoginActivity's automatic sign-in against the seeded Backend. A good account puts the
 * Backend's token into LoginActivity's static fields, writes the credentials file and opens the
 * home that the use_watch_ui.set flag selects. A refused sign-in, or a missing saved file, leaves
 * both static fields null and opens HomeLayout. Those fields are static, so each test also checks
 * that stale values are cleared.
 */
package com.ixmelia.watchgeek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ixmelia.watchgeek.HomeStart.HomeLayout;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import unnamed.FileUtils;

/** Sign-in from the credentials an earlier sign-in saved (LoginActivity.tryAutoLogin). */
public class LoginTest extends AppTest {

    /**
     * Reads the credentials file from the app's private files directory as UTF-8 text.
     * Files.readAllBytes throws if no sign-in ever wrote the file.
     */
    private String savedFile() throws Exception {
        return new String(Files.readAllBytes(new File(context.getFilesDir(), "user_data.bpo").toPath()), StandardCharsets.UTF_8);
    }

    @Test public void signInKeepsTheTokenAndOpensTheHomeTheSettingPicks() throws Exception {
        assertEquals(HomeLayout.class.getName(), signIn("10001", "alice123").getComponent().getClassName());
        String token = backend.user("alice").getString("token");
        assertEquals(token, LoginActivity.token);
        // The file holds three tagged lines joined by newlines, with no trailing newline. It keeps
        // the login as typed, here the QQ number that ProfileTest shows for the same account, not
        // the account name.
        assertEquals("<user>10001</user>\n<pass>alice123</pass>\n<token>" + token + "</token>", savedFile());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());

        // Setting the flag moves the sign-in target from HomeLayout to HOMESTATS. Signing in by
        // account name instead of QQ number reaches the same account and the same token.
        FileUtils.putBoolean(context, "use_watch_ui.set", true);
        assertEquals(HOMESTATS.class.getName(), signIn("alice", "alice123").getComponent().getClassName());
        assertEquals(backend.user("alice").getString("token"), LoginActivity.token);
    }

    @Test public void aRefusedSignInOpensHomeSignedOut() throws Exception {
        assertEquals(HomeLayout.class.getName(), signIn("alice", "wrong").getComponent().getClassName());
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(LoginActivity.username);
        assertNull(LoginActivity.token);
    }

    @Test public void noSavedCredentialsOpensHomeSignedOut() throws Exception {
        // A leftover name is planted first, so the null checks below prove the activity clears the
        // statics when no saved file exists.
        LoginActivity.username = "stale";
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(HomeLayout.class.getName(), nextStarted(login).getComponent().getClassName());
        assertNull(LoginActivity.username);
        assertNull(LoginActivity.token);
    }
}
