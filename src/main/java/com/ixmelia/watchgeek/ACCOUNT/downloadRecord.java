/*
 * Shows the download record screen: after the shared ActivityHelper setup runs on this activity,
 * it inflates the download_record layout.
 */
package com.ixmelia.watchgeek.ACCOUNT;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ixmelia.watchgeek.R;

import unnamed.ActivityHelper;

public class downloadRecord extends AppCompatActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityHelper.init(this);
		setContentView(R.layout.download_record);
	}
}
