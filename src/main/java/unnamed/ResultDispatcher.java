/*
 * Forwards listener callbacks onto the thread served by the given Handler rather than the caller's
 * thread. A Result is routed to either the typeface callback or the integer code callback, and
 * every callback is posted as a separate message, so it runs later in the order posted.
 */
package unnamed;

import android.graphics.Typeface;
import android.os.Handler;
import core.Listener;
import events.Result;

public class ResultDispatcher {
    public final Listener listener;
    public final Handler handler;

    public ResultDispatcher(Listener listener, Handler handler) {
        this.listener = listener;
        this.handler = handler;
    }

    public final void dispatchCode(final int code) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onEvent(code);
            }
        });
    }

    /**
     * A Result carrying a typeface sends only the typeface, otherwise only its code is sent; never
     * both.
     */
    public void dispatch(Result result) {
        if (result.hasTypeface())
            dispatchTypeface(result.typeface);
        else
            dispatchCode(result.code);
    }

    public final void dispatchTypeface(final Typeface typeface) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onTypeface(typeface);
            }
        });
    }
}
