/*
 * Builds an input dialog from dialog_input_layout with the field prefilled with defaultValue. Each
 * of the three buttons reads the field when clicked and hands the text to the matching Callback
 * method, so edits the user made are included.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.ixmelia.watchgeek.R;

/**
 * 带输入框的对话框：确定、取消、重置三个按钮，各自把输入的文字交给回调
 */
public abstract class DialogHelper {

    public interface Callback {
        void onCancel(String inputValue);
        void onReset(String inputValue);
        void onConfirm(String inputValue);
    }

    /** A null button text leaves that button out. */
    public static void showInputDialog(Context context, String title, String message, String confirmText,
                                       String cancelText, String resetText, String defaultValue, Callback callback) {
        // Inflated with no parent because the dialog supplies the container through setView.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_input_layout, null);
        EditText input = view.findViewById(R.id.text_input_edit_text);
        input.setText(defaultValue);
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context)
                .setTitle(title)
                .setMessage(message)
                .setView(view)
                .setPositiveButton(confirmText, (dialog, which) -> callback.onConfirm(input.getText().toString()));
        if (cancelText != null) {
            builder.setNegativeButton(cancelText, (dialog, which) -> callback.onCancel(input.getText().toString()));
        }
        if (resetText != null) {
            builder.setNeutralButton(resetText, (dialog, which) -> callback.onReset(input.getText().toString()));
        }
        builder.show();
    }
}
