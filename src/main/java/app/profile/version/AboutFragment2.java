/*
 * Shows the policy page. onCreateView inflates the layout and keeps it in rootView, and
 * onActivityCreated, which the fragment lifecycle calls afterwards, sets the title and loads
 * AppConfig.policyUrl into the web view. A click on the back button goes through the activity's
 * back handling, and any other view routed to onClick opens this app's store listing.
 */
package app.profile.version;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.core.common.AppConfig;
import app.home.ui.MyContentFragment;

import com.belretra.viettelphone.onme.R;

public class AboutFragment2 extends MyContentFragment implements OnClickListener {

    public static final String SIMPLE_NAME = AboutFragment2.class.getSimpleName();
    public static final String CLASS_NAME = AboutFragment2.class.getName();
    public final String VERSION = "2016-09-05-000";
    public long lastUpdateTime;
    public int retryCount;
    /**
     * Set in onCreateView and read in onActivityCreated. setupWebView depends on that order, since
     * a null root would fail at the first findViewById.
     */
    public View rootView;
    public WebView webView;
    public TextView titleView;

    public AboutFragment2() {
    }

    private void setupWebView(View rootView) {
        titleView = rootView.findViewById(R.id.txtMyContentActivity);
        titleView.setText(getResources().getString(R.string.msgSettingPolicy));
        webView = rootView.findViewById(R.id.webview);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.loadUrl(AppConfig.policyUrl);
        rootView.findViewById(R.id.btn_back_channel_activity).setOnClickListener(this);
        onViewReady(rootView);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupWebView(rootView);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back_channel_activity) {
            getActivity().onBackPressed();
            return;
        }

        Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(goToMarket);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_about, container, false);
        // An empty listener makes the root clickable, so taps on its blank areas are consumed here
        // rather than reaching views behind the fragment.
        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        return rootView;
    }

    private void onViewReady(View rootView) {

    }

}
