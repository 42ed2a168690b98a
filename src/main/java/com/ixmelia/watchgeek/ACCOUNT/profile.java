/*
 * Account screen. It reads the username and token from LoginActivity, and if either is missing it
 * shows only the not-logged-in layout and sends no request. Otherwise it shows the username and
 * any cached UserApi data at once, then asks UserApi.fetchUserInfo for fresh data. The callback
 * hops back to the UI thread before touching views. showUserInfo and showError both return early
 * once the activity is finishing or destroyed, because the reply can arrive after the user has
 * left through the exit button.
 */
package com.ixmelia.watchgeek.ACCOUNT;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.ixmelia.watchgeek.LoginActivity;
import com.ixmelia.watchgeek.R;

import unnamed.ActivityHelper;
import unnamed.UrlHelper;
import unnamed.UserApi;

/**
 * 账户页：已登录时显示 UserApi.fetchUserInfo 取得的用户信息，否则提示未登录。
 */
public class profile extends AppCompatActivity {
	/**
	 * The two top-level layouts are shown one at a time: userinfoLayout with its text and avatar
	 * views, or noLoginLayout with notLoggedInText.
	 */
	public View userinfoLayout;
	public View noLoginLayout;
	public TextView notLoggedInText;
	public ImageView avatarImage;
	public TextView usernameText;
	public TextView qqText;
	public TextView levelText;
	public TextView vipText;
	public TextView pointsText;
	public TextView registrationTimeText;
	public TextView lastLoginText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityHelper.init(this);
		setContentView(R.layout.account_profile);
		userinfoLayout = findViewById(R.id.userinfoLayout);
		noLoginLayout = findViewById(R.id.no_login_layout);
		notLoggedInText = findViewById(R.id.tv_not_logged_in);
		avatarImage = findViewById(R.id.iv_user_avatar);
		usernameText = findViewById(R.id.profile_username);
		qqText = findViewById(R.id.profile_qq);
		levelText = findViewById(R.id.profile_userlv);
		vipText = findViewById(R.id.profile_vip_status);
		pointsText = findViewById(R.id.profile_remaining_points);
		registrationTimeText = findViewById(R.id.profile_registration_time);
		lastLoginText = findViewById(R.id.profile_last_login);
		// The exit button only finishes the activity, and a fetch already in flight is not
		// cancelled.
		findViewById(R.id.exit_button_for_user_profile).setOnClickListener(v -> finish());

		String username = LoginActivity.getUsername();
		String token = LoginActivity.getToken();
		// Either value missing counts as logged out, and the early return keeps fetchUserInfo from
		// running without credentials.
		if (username == null || token == null) {
			showNotLoggedIn();
			return;
		}
		noLoginLayout.setVisibility(View.GONE);
		userinfoLayout.setVisibility(View.VISIBLE);
		// The name is set before any data arrives, so the header is filled even if both the cache
		// and the request come back empty or fail.
		usernameText.setText(username);
		// 先显示缓存的数据，再向服务器获取最新的
		UserApi.UserInfo.UserInfoData cached = UserApi.getCachedUserInfo(username);
		if (cached != null) {
			showUserInfo(cached);
		}
		UserApi.fetchUserInfo(this, username, new UserApi.UserCallback() {
			@Override
			public void onSuccess(String name, UserApi.UserInfo userInfo) {
				// Views may only be touched on the main thread, so the result is posted there
				// instead of being applied inside the callback.
				runOnUiThread(() -> showUserInfo(userInfo.getData()));
			}

			@Override
			public void onError(String name, Exception error) {
				runOnUiThread(() -> showError(error));
			}
		});
	}

	public final void showNotLoggedIn() {
		userinfoLayout.setVisibility(View.GONE);
		noLoginLayout.setVisibility(View.VISIBLE);
		notLoggedInText.setText("未登录，请先登录账号");
	}

	public final void showUserInfo(UserApi.UserInfo.UserInfoData data) {
		// Glide.with refuses a destroyed activity, and this guard also stops a late reply from
		// updating a screen that is closing.
		if (isFinishing() || isDestroyed()) {
			return;
		}
		usernameText.setText(data.username);
		qqText.setText("QQ：" + data.qqhao);
		// An empty levelDisplay falls back to the numeric level, for example lv 3 gives "等级：Lv.3".
		levelText.setText("等级：" + (data.levelDisplay.isEmpty() ? "Lv." + data.lv : data.levelDisplay));
		// Only isVip == 1 shows "是", and any other value shows "否".
		vipText.setText("会员：" + (data.isVip == 1 ? "是" : "否"));
		pointsText.setText("我的积分：" + data.points);
		registrationTimeText.setText("注册时间：" + data.time);
		lastLoginText.setText("最后登录：" + data.loginTime);
		// 头像可能是完整网址，也可能是相对服务器的路径
		String avatarUrl = data.avatar.startsWith("http") ? data.avatar : UrlHelper.resolve(data.avatar);
		// An empty avatar loads a null model, so Glide shows the account_circle error drawable in
		// place of a broken request.
		Glide.with(this)
				.load(data.avatar.isEmpty() ? null : avatarUrl)
				.placeholder(R.drawable.account_circle)
				.error(R.drawable.account_circle)
				.circleCrop()
				.into(avatarImage);
	}

	/**
	 * Failures only raise a short toast, and whatever was already shown (the cached data or the
	 * bare username) stays on screen.
	 */
	public final void showError(Exception error) {
		if (isFinishing() || isDestroyed()) {
			return;
		}
		Toast.makeText(this, "获取用户信息失败：" + error.getMessage(), Toast.LENGTH_SHORT).show();
	}
}
