/*
 * Opens the profile activity in three account states and checks which layout shows and what text
 * fills it. The signed-in case waits for the Backend's current values, including a points figure
 * changed after sign-in, and for the avatar request. The rejected case swaps the Backend's token,
 * so the info request gets a 401 and the page shows the error.
 */
package com.ixmelia.watchgeek;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.ixmelia.watchgeek.ACCOUNT.profile;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import unnamed.UserApi;

/** The account page: the stand-in's values for the signed-in user, nobody signed in, a token it rejects. */
public class ProfileTest extends AppTest {
    @Before public void noCachedUser() {
        // The cache is static, so a user cached by an earlier test could otherwise be shown
        // instead of a fresh fetch.
        UserApi.userInfoCache.clear();
    }

    profile open() {
        return Robolectric.buildActivity(profile.class).setup().get();
    }

    @Test public void signedInShowsTheStandInsValues() throws Exception {
        signIn("alice", "alice123");
        // Changed after sign-in, so only a fetch made when the page opens can show 117.
        backend.user("alice").put("points", 117);              // as a download's deduction leaves them
        profile page = open();
        // Waited for because the fields fill after an asynchronous fetch; the other fields are
        // read only once points has appeared.
        await(() -> page.pointsText.getText().toString().equals("我的积分：117"));
        assertEquals(View.VISIBLE, page.userinfoLayout.getVisibility());
        assertEquals("alice", page.usernameText.getText().toString());
        assertEquals("QQ：10001", page.qqText.getText().toString());
        assertEquals("等级：Lv.5", page.levelText.getText().toString());
        assertEquals("会员：是", page.vipText.getText().toString());
        assertEquals("注册时间：2024-03-01 10:00:00", page.registrationTimeText.getText().toString());
        assertEquals("最后登录：2026-12-10 20:15:00", page.lastLoginText.getText().toString());
        await(() -> net.requests.stream().anyMatch(r -> r.getPath().equals("/avatar/alice.png")));
    }

    @Test public void nobodySignedInShowsTheNotSignedInView() throws Exception {
        profile page = open();
        assertEquals(View.VISIBLE, page.noLoginLayout.getVisibility());
        assertEquals(View.GONE, page.userinfoLayout.getVisibility());
        assertEquals("未登录，请先登录账号", page.notLoggedInText.getText().toString());
    }

    @Test public void rejectedTokenShowsTheError() throws Exception {
        signIn("bob", "bob123");
        // The token saved at sign-in no longer matches the Backend's, so the info request is
        // answered with status 401.
        backend.user("bob").put("token", "signed-in-elsewhere");
        profile page = open();
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("获取用户信息失败："));
        assertEquals("获取用户信息失败：请求失败，状态码：401", ShadowToast.getTextOfLatestToast());
        // On failure the points field stays empty rather than showing partial data.
        assertEquals("", page.pointsText.getText().toString());
    }
}
