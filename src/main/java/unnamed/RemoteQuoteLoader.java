/*
 * Fetches a quote from a fixed remote URL and passes its text, or a fixed fallback string, to a
 * QuoteCallback on the Android main thread. fetch queues sendRequest on a single-thread executor,
 * and sendRequest enqueues a GET on a new OkHttpClient with a FetchCallback. OkHttp calls
 * FetchCallback on its own threads, and FetchCallback posts the chosen helper to the shared
 * main-looper handler.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络加载工具类，支持从远程服务器获取名言，使用 OkHttp 实现，所有回调均在主线程执行。
 */
public abstract class RemoteQuoteLoader {
    /**
     * A single worker thread, so requests are enqueued in the order fetch was called.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Runnables posted here run on the UI thread.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * 获取名言，异步执行
     */
    public static void fetch(QuoteCallback callback) {
        executor.execute(() -> sendRequest(callback));
    }

    /**
     * 发送 HTTP 请求，回调在主线程执行,
     * FetchCallback 负责解析响应并触发 QuoteCallback
     */
    public static void sendRequest(QuoteCallback callback) {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url("https://quotes.example/A/api/随机动漫名言/")
                .build();
        // enqueue returns at once, and the response reaches FetchCallback later on an OkHttp
        // thread.
        client.newCall(request).enqueue(new FetchCallback(callback));
    }

    /**
     * 名言回调接口，用于接收名言或默认文本
     */
    public interface QuoteCallback {
        void onQuote(String quote);
    }

    /**
     * OkHttp 回调实现类
     *  -解析 JSON 成功且 code 为 200 -> 提取 "text" 字段 -> onQuote(text)
     *  -请求失败/无响应体/非200/解析异常 -> onQuote(默认文本)
     */
    public static class FetchCallback implements Callback {
        public final QuoteCallback callback;

        public FetchCallback(QuoteCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            getMainHandler().post(() -> notifyFailure(callback));
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // On a non-2xx status or a missing body, the response is closed to free its
            // connection, then the fallback is posted.
            if (!response.isSuccessful() || response.body() == null) {
                response.close();
                getMainHandler().post(() -> notifyNoBody(callback));
                return;
            }
            // The body is read here, off the main thread, so the posted lambdas only touch the
            // parsed JSONObject.
            String body = response.body().string();
            try {
                JSONObject json = new JSONObject(body);
                // The payload's own code is checked apart from the HTTP status, so HTTP 200 with
                // "code":500 still falls back. A missing or non-integer code throws into the
                // catch.
                int code = json.getInt("code");
                if (code == 200) {
                    getMainHandler().post(() -> deliverText(callback, json));
                } else {
                    getMainHandler().post(() -> notifyBadCode(callback));
                }
            } catch (Exception e) {
                getMainHandler().post(() -> notifyParseError(callback));
            }
        }

        /**
         * All four notify helpers deliver the same fallback text and do nothing when the callback
         * is null.
         */
        public static void notifyFailure(QuoteCallback callback) {
            if (callback != null) {
                callback.onQuote("示例腕表论坛");
            }
        }

        public static void notifyNoBody(QuoteCallback callback) {
            if (callback != null) {
                callback.onQuote("示例腕表论坛");
            }
        }

        public static void notifyParseError(QuoteCallback callback) {
            if (callback != null) {
                callback.onQuote("示例腕表论坛");
            }
        }

        public static void notifyBadCode(QuoteCallback callback) {
            if (callback != null) {
                callback.onQuote("示例腕表论坛");
            }
        }

        public static void deliverText(QuoteCallback callback, JSONObject json) {
            if (callback != null) {
                try {
                    // A code-200 payload without a text field falls back instead of throwing on
                    // the main thread.
                    String text = json.getString("text");
                    callback.onQuote(text);
                } catch (JSONException e) {
                    callback.onQuote("示例腕表论坛");
                }
            }
        }
    }
}
