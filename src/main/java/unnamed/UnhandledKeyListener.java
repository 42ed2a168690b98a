package unnamed;

import android.view.KeyEvent;
import android.view.View;

/**
 * Unhandled key event listener whose handling is not implemented; the
 * callback is not retained and every event throws.
 */
public final class UnhandledKeyListener implements View.OnUnhandledKeyEventListener {

    public UnhandledKeyListener(ViewSupport.UnhandledKeyEventCallback callback) {}

    @Override
    public final boolean onUnhandledKeyEvent(View view, KeyEvent event) {
        // Throwing null always raises a NullPointerException, so no event is ever handled.
        throw null;
    }

}
