/*
 * Shows a notice screen whose title, date and body come from string extras on the launching
 * intent, then wires a confirm button and a close button. A missing or blank extra leaves that
 * view's layout text unchanged. The close button ends the activity.
 */
package com.ixmelia.watchgeek.layout;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixmelia.watchgeek.R;

public class NoticeBoard extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_notice_board);

        TextView title = findViewById(R.id.title);
        TextView date = findViewById(R.id.date);
        TextView context = findViewById(R.id.context);
        Button confirmButton = findViewById(R.id.Confirm);
        Button closeButton = findViewById(R.id.Close);

        Intent intent = getIntent();
        if (intent != null) {
            String titleText = intent.getStringExtra("R.title");
            String dateText = intent.getStringExtra("R.uptime");
            String contextText = intent.getStringExtra("R.context");
            boolean notFinish = intent.getBooleanExtra("C.notFinish", false);
            String type = intent.getStringExtra("C.type");
            // Each text is trimmed before display, so an extra of "  Update  " shows as "Update".
            if (title != null && titleText != null && !titleText.isBlank()) {
                title.setText(titleText.trim());
            }
            if (date != null && dateText != null && !dateText.isBlank()) {
                date.setText(dateText.trim());
            }
            if (context != null && contextText != null && !contextText.isBlank()) {
                context.setText(contextText.trim());
            }
            // Both listeners are attached only when an intent exists. Confirm uses a static
            // handler with an empty body, so a tap on it changes nothing.
            confirmButton.setOnClickListener(NoticeBoard::onConfirmClick);
            closeButton.setOnClickListener(this::onCloseClick);
        }
    }

    public static void onConfirmClick(View view) {
    }

    private void onCloseClick(View view) {
        // Finishing pops this screen and returns to the one beneath it.
        finish();
    }
}
