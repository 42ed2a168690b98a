/*
 * Displays the remote user agreement page in a WebView with JavaScript enabled. A WebChromeClient
 * forwards each page-load progress value, from 0 to 100, to the linear progress indicator.
 */
package com.ixmelia.watchgeek;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.progressindicator.LinearProgressIndicator;

import unnamed.ActivityHelper;

public class UserAgreement extends AppCompatActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityHelper.init(this);
		setContentView(R.layout.layout_user_agreement);
        WebView webView = findViewById(R.id.UserAgreementwebview);
		LinearProgressIndicator progressIndicator = findViewById(R.id.UserAgreement_webview_progress);
        webView.getSettings().setJavaScriptEnabled(true); // 激活Javascript
		// With a WebViewClient set, links clicked in the page load inside this WebView instead of
		// being handed to another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl("https://app.sample-host.example/user/User_Agreement.html?section=privacy-policy");
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				progressIndicator.setProgress(newProgress);
			}
		});
    }
}
