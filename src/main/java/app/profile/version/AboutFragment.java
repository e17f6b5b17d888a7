/*
 * Shows an about screen with a titled, transparent WebView that loads the configured about URL,
 * and a back button that hands off to the host activity's back handling. onCreateView only
 * inflates and stores rootView. The views are looked up and filled in onActivityCreated, so
 * bindViews depends on that lifecycle order.
 */
package app.profile.version;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.core.common.AppConfig;
import app.home.ui.MyContentFragment;

import com.belretra.viettelphone.onme.R;

public class AboutFragment extends MyContentFragment
        implements View.OnClickListener {

    public final static String TAG = AboutFragment.class.getSimpleName();
    public final static String CLASS_NAME = AboutFragment.class.getName();
    public final String version = "2016-09-05-000";
    public View rootView;
    public TextView titleView;
    public WebView webView;
    public long lastClickTime;
    public int retryCount;


    public AboutFragment() {

    }



    private void bindViews(View v) {
        titleView = v.findViewById(R.id.txtMyContentActivity);
        titleView.setText(getResources().getString(com.belretra.viettelphone.onme.R.string.msgSettingAbout));
        webView = v.findViewById(R.id.webview);
        // A transparent background lets the layout behind the WebView show through around and
        // under the page.
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.loadUrl(AppConfig.aboutPhoneUrl);
        v.findViewById(R.id.btn_back_channel_activity).setOnClickListener(this);



        initLayout(v);
    }

    private void initLayout(View v) {

    }



    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // rootView was assigned in onCreateView, which runs before this callback, so bindViews
        // receives the inflated layout.
        bindViews(rootView);
    }


    @Override
    public void onClick(View v) {



        switch (v.getId()) {
            case R.id.btn_back_channel_activity:
                getActivity().onBackPressed();
                break;
            // Only the back button registers this listener here. Any other view routed to it opens
            // the store page for this app's package through a market: URI.
            default:
                Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(com.belretra.viettelphone.onme.R.layout.fragment_about, container, false);
        // An empty listener still makes the root clickable, so taps on blank areas are consumed
        // here instead of reaching views beneath the fragment.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        return rootView;
    }


}
