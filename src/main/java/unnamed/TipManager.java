/*
 * Fetches a named text from API/home/tips.php with one shared OkHttpClient and reports it through
 * TipCallback. The request is queued, so OkHttp answers on its own thread. Each of onFailure and
 * onResponse then posts its single outcome through mainHandler, which is bound to the main Looper,
 * so exactly one callback runs on the main thread per call.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Loads a named text (the bulletin, the slider images) from the server. Both callbacks run on the
 * main thread: onTipText with a non-empty text, otherwise onShowTip (no text, an error answer or a
 * network failure).
 */
public abstract class TipManager {
    public static final OkHttpClient client = new OkHttpClient();
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface TipCallback {
        void onTipText(String text);

        void onShowTip();
    }

    public static void loadInfo(String key, TipCallback callback) {
        Request request = new Request.Builder()
                .url(UrlHelper.resolve("API/home/tips.php?name=" + key))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(callback::onShowTip);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String text = "";
                // The body is read only for a 2xx answer; an error status leaves text empty and so
                // ends in onShowTip.
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        // A body that is not JSON, or a failed body read, is caught below and also
                        // ends in onShowTip.
                        JSONObject json = new JSONObject(response.body().string());
                        // An absent or null "text" means the server has no data for this name.
                        if (!json.isNull("text")) {
                            text = json.getString("text");
                        }
                    } catch (Exception e) {
                        text = "";
                    }
                }
                // Closed after the body is read and before a callback is posted, on every path
                // through onResponse.
                response.close();
                // text is reassigned above, so the lambda needs this effectively final copy.
                String tip = text;
                if (tip.isEmpty()) {
                    mainHandler.post(callback::onShowTip);
                } else {
                    mainHandler.post(() -> callback.onTipText(tip));
                }
            }
        });
    }
}
