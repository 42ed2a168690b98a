/*
 * Runs as an input method service that publishes its live instance and the current editor's
 * connection through public static and instance fields, so other code can reach the focused text
 * field. Readers must check these fields for null, because they are cleared on finish and destroy.
 */
package cloud.garrabex.fsy.Keyboard.Input;

import android.inputmethodservice.InputMethodService;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

public class KeyInputService extends InputMethodService {

    public static KeyInputService instance;
    public InputConnection inputConnection;
    public InputMethodManager inputMethodManager;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The manager is fetched once here and stays null before onCreate and after onDestroy.
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
        inputConnection = null;
        inputMethodManager = null;
    }

    @Override
    public void onFinishInput() {
        super.onFinishInput();
        inputConnection = null;
    }

    @Override
    public void onStartInput(EditorInfo attribute, boolean restarting) {
        super.onStartInput(attribute, restarting);
        // Refreshed on every input start, including restarts, so it always reflects the latest
        // editor.
        inputConnection = getCurrentInputConnection();
    }

}
