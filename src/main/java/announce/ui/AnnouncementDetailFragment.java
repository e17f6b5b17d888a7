/*
 * Displays one announcement, a Mail passed as a parcelable argument, and lets the user open the
 * content it links to. onAttach keeps the host as a NavigationActivity and gets the local
 * broadcast manager. onCreateView inflates the layout and reads the mail, and onActivityCreated
 * then wires the views and fills the text, so both depend on that earlier step. While resumed, a
 * receiver listens for cast-control broadcasts and has the activity add or remove layout margins.
 * The watch button checks the license end time and, if the mail is still valid, closes the
 * announcement screens and passes the action type and id to the activity.
 */
package announce.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.home.ui.VodDetailFragment;
import app.core.common.AppConfig;
import app.datetime.DateUtils2;
import app.core.common.application.MainApplication;
import app.support.CastManager;

import com.belretra.viettelottcommons.resource.Mail;
import com.belretra.viettelottcommons.widget.FontButtonView;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.ui.activity.NavigationActivity;

import java.util.Date;

public class AnnouncementDetailFragment extends VodDetailFragment {
    public static final String SIMPLE_NAME = AnnouncementDetailFragment.class.getSimpleName();
    public static final String CLASS_NAME = AnnouncementDetailFragment.class.getName();

    /**
     * Callers store the Mail parcelable under this key, and onCreateView reads it back.
     */
    public static final String ARG_MAIL_KEY = "ANNOUCEMENT_MAIL";
    public View rootView;
    public NavigationActivity navActivity;
    public ImageView backButton;
    public TextView titleView,timeView,detailView;
    public Mail mail;
    public View shareView;
    public FontButtonView watchButton;

    public LocalBroadcastManager broadcastManager;


    private void initViews(View view){
        backButton = view.findViewById(R.id.imvBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        titleView = view.findViewById(R.id.txtTitle);
        timeView = view.findViewById(R.id.txtTime);
        detailView = view.findViewById(R.id.txtdetail);
        titleView.setLineSpacing(1f, 1.2f);
        detailView.setLineSpacing(1f, 1.4f);
        shareView = view.findViewById(R.id.shareView);
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Intentionally does nothing.
            }
        });
        watchButton = view.findViewById(R.id.btnWatch);
        watchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An expired mail only shows a notice dialog and stops here. The dismiss listener
                // does nothing, so nothing is opened.
                if(isExpired(mail)){
                    MainApplication.showMessageDialog(getContext(), getActivity().getSupportFragmentManager(), getString(R.string.notice), getString(R.string.expireAnnouce), new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {

                        }
                    });
                    return;
                }
                // openFromBundle reads the bundle keys "key" (action type) and "id" (action id).
                String key = mail.getAction().getType();
                Bundle vodBundle = new Bundle();
                vodBundle.putString("key",key);
                vodBundle.putString("id",mail.getAction().getId());
                // the announcements, drawn over the player, close first (then the closed detail
                // hands on through navActivity: it has no activity)
                navActivity.removeSettingFunctionsFragment();
                navActivity.removeAnnouncementFragment();
                navActivity.openFromBundle(vodBundle);
            }
        });
        // The button shows only when the action, its type and its id are all non-null. An
        // invisible view takes no clicks, so the handler above runs only when those values exist.
        // INVISIBLE keeps the button's space in the layout.
        if(mail.getAction() != null && mail.getAction().getType() != null && mail.getAction().getId() != null)
            watchButton.setVisibility(View.VISIBLE);
        else
            watchButton.setVisibility(View.INVISIBLE);

        // The receiver reports only later changes to the cast control, so a cast already running
        // at build time gets its margin applied here.
        if(CastManager.getInstance().isCasting()){
            navActivity.marginViewWhenDisplayCastControl(view);
        }
    }
    private void bindData(){
        titleView.setText(mail.getName(AppConfig.language));
        // Rewrites the license start timestamp, which carries a zone offset, as year.month.day
        // with no time part.
        timeView.setText(DateUtils2.reformatDate(mail.getLicense_start(),"yyyy-MM-dd'T'HH:mm:ssZ","yyyy.MM.dd"));
        detailView.setText(mail.getDescription(AppConfig.language));
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // rootView was set in onCreateView, which runs before this callback.
        initViews(rootView);
        bindData();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a NavigationActivity, or this cast throws ClassCastException.
        navActivity = (NavigationActivity)activity;
        broadcastManager = LocalBroadcastManager.getInstance(navActivity);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.annouce_detail_fragment,container,false);
        mail = getArguments().getParcelable(ARG_MAIL_KEY);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onPause has already unregistered the receiver. LocalBroadcastManager ignores a receiver
        // that is not registered, so this second call does no harm.
        broadcastManager.unregisterReceiver(castReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        broadcastManager.unregisterReceiver(castReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        // Registering here and unregistering in onPause limits margin changes to when the fragment
        // is in the foreground.
        filter.addAction("CAST_CONTROL_GONE");
        filter.addAction("CAST_CONTROL_VISIBLE");

        this.broadcastManager.registerReceiver(castReceiver, filter);
    }

    /**
     * Both actions act on rootView: GONE removes the extra margin and VISIBLE adds it.
     */
    public BroadcastReceiver castReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("CAST_CONTROL_GONE".equals(action)) {
                navActivity.reMoveMarginViewGoneCastControl(rootView);
            } else if ("CAST_CONTROL_VISIBLE".equals(action)) {
                navActivity.marginViewWhenDisplayCastControl(rootView);
            }
        }
    };

    private boolean isExpired(Mail mail) {
        // Uses the same timestamp pattern as the displayed start date. The subtraction is strictly
        // greater than zero, so a current time equal to the end counts as not expired.
        long endTime = DateUtils2.parseMillis(mail.getLicense_end(), "yyyy-MM-dd'T'HH:mm:ssZ");
        return new Date().getTime() - endTime > 0L;
    }

}
