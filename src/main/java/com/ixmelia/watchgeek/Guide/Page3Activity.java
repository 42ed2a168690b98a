/*
 * Final guide screen. Tapping the next button records that the guide has been completed and then
 * moves on to the login screen.
 */
package com.ixmelia.watchgeek.Guide;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.ixmelia.watchgeek.LoginActivity;
import com.ixmelia.watchgeek.R;

import unnamed.ActivityHelper;
import unnamed.FileUtils;

public class Page3Activity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.init(this);
        setContentView(R.layout.activity_page3);
        findViewById(R.id.next).setOnClickListener(this::onNextClick);
    }

    private void onNextClick(View view){
        // The flag is written before navigating, and its key "GuidePlay.set" is the name under
        // which completion is stored.
        FileUtils.putBoolean(this, "GuidePlay.set", true); // 保存首次进入应用的状态
        Intent intent = new Intent(Page3Activity.this, LoginActivity.class);
        startActivity(intent);
        // finish() removes this screen from the back stack, so pressing Back on the login screen
        // does not return to the guide.
        finish();
    }
}
