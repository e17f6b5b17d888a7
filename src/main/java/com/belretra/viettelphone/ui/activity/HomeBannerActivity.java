/*
 * Shows a web page whose URL arrives in the GAME_URL intent extra, in a WebView with JavaScript
 * and DOM storage on. The header takes the page title each time a load finishes, and the view
 * fades in on start. Lifecycle callbacks pause and resume the WebView along with the activity and
 * destroy it with the activity.
 */
package com.belretra.viettelphone.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import app.playback.CastPlaybackActivity;

import com.belretra.viettelottcommons.widget.FontTextView;
import com.belretra.viettelphone.onme.R;

public class HomeBannerActivity extends CastPlaybackActivity {


    public WebView webView;
    public WebSettings webSettings;

    private void setupWebView() {
        webView = findViewById(R.id.gameWebView);
        ImageButton gameBackButton = findViewById(R.id.gameBackButton);
        // Declared final because the anonymous WebViewClient below reads it.
        final FontTextView gameTitle = findViewById(R.id.gameTitle);

        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Together with the wide viewport setting, this fits the page's layout width to the
        // screen.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDomStorageEnabled(true);

        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                gameTitle.setText(view.getTitle());
            }
        });
        webView.loadUrl(getIntent().getStringExtra("GAME_URL"));

        // The fade runs from fully transparent to opaque over 800 ms, beginning 100 ms after the
        // animation starts.
        Animation fadeIn = new AlphaAnimation(0.0f , 1.0f ) ;
        fadeIn.setDuration(800);
        fadeIn.setStartOffset(100);
        fadeIn.setInterpolator(new AccelerateInterpolator());
        webView.startAnimation(fadeIn);

        gameBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_game);
        setupWebView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Called after super; webView must not be used afterwards.
        webView.destroy();
    }

    @Override
    public void onPause() {
        // pauseTimers acts on every WebView in the process, not only this one; onResume undoes it
        // with resumeTimers.
        webView.pauseTimers();
        webView.stopLoading();
        webView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        webView.onResume();
        webView.resumeTimers();
    }
}
