/*
 * Startup screen that checks connectivity, probes a server with an HTTP HEAD request and then
 * opens either LoginActivity or PageActivity depending on a stored flag. Each failed or non-2xx
 * probe advances ServerUrls and re-enters loadServers, so candidates are tried one at a time until
 * one answers or next returns null. Settings defaults are written before the first probe, and the
 * call field tracks the probe in flight so onDestroy can cancel it.
 */
package com.ixmelia.watchgeek;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.ixmelia.watchgeek.Guide.PageActivity;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import unnamed.ActivityHelper;
import unnamed.FileUtils;
import unnamed.ServerUrls;
import unnamed.UrlHelper;

public class MainActivity extends AppCompatActivity {

    public OkHttpClient httpClient;
    /**
     * Holds only the latest probe; each retry overwrites it, so onDestroy cancels just the request
     * still pending.
     */
    public Call call;
    public CircularProgressIndicator progressIndicator;
    public TextView messageText;
    public ImageView imageView;

    /**
     * Static bridges called from the callback's UI-thread lambdas; a retry reruns the whole check,
     * network test included, against whatever ServerUrls.current now returns.
     */
    public static void continueLoading(MainActivity activity) {
        activity.loadServers();
    }

    public static void showError(MainActivity activity, String message) {
        activity.showMessage(message);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.init(this);
        setContentView(R.layout.activity_main);

        progressIndicator = findViewById(R.id.load);
        messageText = findViewById(R.id.text);
        imageView = findViewById(R.id.img);

        // 初始化OkHttpClient
        httpClient = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .build();

        // 初始化配置项
        if (!FileUtils.hasKey(this, "use_watch_ui.set")) {
            // The hasKey guard writes each default only when the key is absent, so a value already
            // stored is never reset.
            FileUtils.putBoolean(this, "use_watch_ui.set", false);
        }
        if (!FileUtils.hasKey(this, "not_new_watch_menu.set")) {
            FileUtils.putBoolean(this, "not_new_watch_menu.set", true);
        }

        loadServers();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (call != null) {
            call.cancel();
        }
    }

    /**
     * Returns immediately after enqueueing; the outcome arrives later in the callback, which
     * either opens the next screen or loops back here.
     */
    public final void loadServers() {
        // 检查网络连接性
        if (!isNetworkAvailable()) {
            showMessage("网络不可用，请检查您的网络连接！");
            return;
        }

        // 获取服务器URL
        String baseUrl = ServerUrls.current();
        if (baseUrl == null) {
            showMessage("所有服务器均无法连接，请稍后再试！");
            return;
        }

        // The base URL is stored before the probe answers, so a server that then fails is replaced
        // on the next pass.
        UrlHelper.setBaseUrl(baseUrl);

        // 创建HEAD请求以检查服务器响应状态
        Request request = new Request.Builder()
                .url(baseUrl)
                .head()
                .build();

        call = httpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // onDestroy cancelled it: no server failed, and the screen is gone.
                if (call.isCanceled()) {
                    return;
                }
                // OkHttp runs callbacks on a background thread, while views and activity calls
                // must run on the UI thread.
                runOnUiThread(() -> {
                    // 切换到下一个服务器重试
                    if (ServerUrls.next() != null) {
                        MainActivity.continueLoading(MainActivity.this);
                    } else {
                        MainActivity.showError(MainActivity.this, "所有服务器均无法连接，请稍后再试！");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                // isSuccessful is true only for 2xx codes, so redirects and errors both fail over.
                if (response.isSuccessful()) {
                    runOnUiThread(() -> openNextScreen());
                } else {
                    // A non-2xx reply fails over like a network error: each retry re-enters
                    // loadServers until next returns null.
                    runOnUiThread(() -> {
                        // 切换到下一个服务器重试
                        if (ServerUrls.next() != null) {
                            MainActivity.continueLoading(MainActivity.this);
                        } else {
                            MainActivity.showError(MainActivity.this, "所有服务器均无法连接，请稍后再试！");
                        }
                    });
                }
                // Closing releases the connection on both branches; the posted lambdas never read
                // the response, so closing before they run loses nothing.
                response.close();
            }
        });
    }

    public final boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, which counts as
        // unavailable.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public final void showMessage(String message) {
        // The progress indicator is left as it is; only the image and red text change.
        imageView.setVisibility(View.VISIBLE);
        messageText.setText(message);
        messageText.setTextColor(getResources().getColor(R.color.red));
    }

    private void openNextScreen() {
        // When the stored flag is true, login opens; otherwise the PageActivity screen opens.
        if (FileUtils.getBoolean(this, "GuidePlay.set")) {
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            startActivity(new Intent(this, PageActivity.class));
        }
        // Finishing removes this screen from the back stack, so Back from the next screen does not
        // return here.
        finish();
    }
}
