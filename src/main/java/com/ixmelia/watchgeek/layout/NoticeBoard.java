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
        Button Confirm = findViewById(R.id.Confirm);
        Button Close = findViewById(R.id.Close);

        Intent intent = getIntent();
        if (intent != null) {
            String Title = intent.getStringExtra("R.title");
            String Date = intent.getStringExtra("R.uptime");
            String Context = intent.getStringExtra("R.context");
            boolean NotFinish = intent.getBooleanExtra("C.notFinish", false);
            String type = intent.getStringExtra("C.type");
            // Each view keeps its layout text unless the extra is present and non-blank. Shown
            // values are trimmed.
            if (title != null && Title != null && !Title.isBlank()) {
                title.setText(Title.trim());
            }
            if (date != null && Date != null && !Date.isBlank()) {
                date.setText(Date.trim());
            }
            if (context != null && Context != null && !Context.isBlank()) {
                context.setText(Context.trim());
            }
            // Listeners are set only inside this branch, so with no intent neither button
            // responds.
            Confirm.setOnClickListener(NoticeBoard::onConfirmClick);
            Close.setOnClickListener(this::onCloseClick);
        }
    }

    public static void onConfirmClick(View view) {
    }

    private void onCloseClick(View view) {
        // Close ends this screen and returns to whatever is below it in the back stack.
        finish();
    }
}
