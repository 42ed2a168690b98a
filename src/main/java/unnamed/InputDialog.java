/*
 * Adapts DialogHelper.showInputDialog to this class's Callback. The anonymous
 * DialogHelper.Callback forwards each event with the typed text: its onCancel goes to onCancel,
 * its onReset to onConfirm and its onConfirm to onInput. A caller must therefore implement all
 * three methods.
 */
package unnamed;

import android.content.Context;

/**
 * 输入对话框：三个按钮分别调用 onInput、onCancel、onConfirm
 */
public abstract class InputDialog {

    public interface Callback {
        void onConfirm(String inputText);
        void onCancel(String inputText);
        void onInput(String inputText);
    }

    /** inputButton calls onInput, cancelButton onCancel, confirmButton onConfirm; each gets the typed text. */
    public static void show(Context context, String title, String message, String inputButton,
                            String cancelButton, String confirmButton, String defaultValue, Callback callback) {
        // callback is captured by the anonymous class and not checked for null, so a null callback
        // fails only when a dialog event arrives.
        DialogHelper.showInputDialog(context, title, message, inputButton, cancelButton, confirmButton, defaultValue,
                new DialogHelper.Callback() {
                    @Override
                    public void onCancel(String inputValue) {
                        callback.onCancel(inputValue);
                    }

                    @Override
                    public void onReset(String inputValue) {
                        callback.onConfirm(inputValue);
                    }

                    @Override
                    public void onConfirm(String inputValue) {
                        callback.onInput(inputValue);
                    }
                });
    }
}
