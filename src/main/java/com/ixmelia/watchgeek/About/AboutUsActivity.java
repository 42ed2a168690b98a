/*
 * Builds the About screen: onCreate binds four rows to click handlers, then postInflate fills in
 * the team list and the version label. Team rows come from a string-array resource whose entries
 * are split on a pipe into name, role and avatar URL, and each becomes its own inflated item view
 * with Glide loading the avatar. The website and download rows pass a fixed URL to openUrl, while
 * the update row hands the check to UpdateChecker bound to this activity.
 */
package com.ixmelia.watchgeek.About;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.android.material.imageview.ShapeableImageView;
import com.ixmelia.watchgeek.R;

import unnamed.ActivityHelper;
import unnamed.UpdateChecker;

public class AboutUsActivity extends AppCompatActivity {

	private void onUpdateClick(View v)
	{
		new UpdateChecker(this).checkUpdate(true);
	}


	public static void onFeedbackClick(View v)
	{
	}


	private void onWebsiteClick(View v)
	{

		openUrl("https://app.sample-host.example");
	}


	private void onDownloadClick(View v)
	{
		openUrl("https://app.sample-host.example/index/watchgeek_download_Android.html");
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ActivityHelper.init(this);

		setContentView(R.layout.about_us);

		// The rows are matched by id, item1 to item4, to the update, feedback, website and
		// download handlers in that order.
		LinearLayout updateItem = findViewById(R.id.item1);
		LinearLayout feedbackItem = findViewById(R.id.item2);
		LinearLayout websiteItem = findViewById(R.id.item3);
		LinearLayout downloadItem = findViewById(R.id.item4);
		updateItem.setOnClickListener(v -> onUpdateClick(v));
		feedbackItem.setOnClickListener(v -> onFeedbackClick(v));
		websiteItem.setOnClickListener(v -> onWebsiteClick(v));
		downloadItem.setOnClickListener(v -> onDownloadClick(v));
		
        // This must run after setContentView, because it looks up the member container and version
        // label in the inflated layout.
        postInflate();
	}
	
    private void postInflate()
	{
        LinearLayout memberContainer = findViewById(R.id.member_container);
        TextView appSdkText = findViewById(R.id.app_sdk);
        
        String[] teamMembers = getResources().getStringArray(R.array.team_members);
        
        for (String member : teamMembers) {
            // split takes a regex, so the pipe is escaped; an entry such as "name|role|url" gives
            // three parts, and each entry must hold at least three fields or the index reads below
            // throw ArrayIndexOutOfBoundsException.
            String[] parts = member.split("\\|");
            String name = parts[0];
            String role = parts[1];
            String avatarUrl = parts[2];
            
            // attachToRoot is false so the item gets the container's layout params without being
            // added yet; the explicit addView at the end of the loop adds it.
            View memberItem = LayoutInflater.from(this).inflate(R.layout.team_member_item, memberContainer, false);
            
            ShapeableImageView avatarImageView = memberItem.findViewById(R.id.avatar_image_view);
            RequestBuilder<Drawable> builder = Glide.with(this).load(avatarUrl);
            // The account_circle drawable shows while the avatar loads and also stays in place
            // when the load fails.
            builder.placeholder(R.drawable.account_circle).error(R.drawable.account_circle).into(avatarImageView);
            TextView nameTextView = memberItem.findViewById(R.id.member_info_text_view);
            TextView roleTextView = memberItem.findViewById(R.id.member_info_text_view2);
            
            nameTextView.setText(name);
            roleTextView.setText(role);
            
            memberContainer.addView(memberItem);
        }
        
        String version;
        // If looking up this app's own package info fails, version falls back to "0.0" so the
        // label still gets text.
        try {
            PackageManager pm = getPackageManager();
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            version = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            version = "0.0";
        }
        appSdkText.setText(version);
    }

	public final void openUrl(String url)
	{
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}
}
