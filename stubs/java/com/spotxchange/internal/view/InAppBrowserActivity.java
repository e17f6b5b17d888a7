package com.spotxchange.internal.view;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Stand-in for the ad SDK's in-app browser (com.spotxchange.internal.view.InAppBrowserActivity); the
 * ad network's SDK is not rebuilt. It opens the ad's click-through (extra "in_app_browser_url") in
 * a WebView.
 */
public class InAppBrowserActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("in_app_browser_url"));
    }
}
