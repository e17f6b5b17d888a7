/*
 * Overlay fragment that counts down before the next series item plays and lets the user cancel or
 * play at once. The host sets the callback, playback fragment, VodInfo and flags, then calls show,
 * or passes SHOW_CAST_SERIES_EXIT in the arguments. Show sets the message, reveals the view,
 * starts a countdown of countdownMillis (6000 by default) and fills the circular progress over the
 * same span. When the countdown ends or Play Now is tapped, playNow removes the overlay through
 * the playback fragment and reports the VodInfo to the callback with a playability flag. Local
 * miniscreen broadcasts reapply the saved size and show the buttons.
 */
package com.belretra.viettelphone.playback.dialog;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.datetime.Logger;
import app.datetime.NetworkUtil;
import app.playback.CastPlaybackActivity;

import com.belretra.viettelottcommons.activity.GlobalActivity;
import com.belretra.viettelottcommons.manager.AuthManager;
import com.belretra.viettelottcommons.resource.OnMeContent;
import com.belretra.viettelottcommons.resource.Product;
import com.belretra.viettelottcommons.resource.ProgramVodInfo;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.resource.VodInfo;
import com.belretra.viettelottcommons.widget.FontButtonView;
import com.belretra.viettelottcommons.widget.FontTextView;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.ui.fragment.PlayBackFragment;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

public class SeriesExitFragment extends Fragment implements View.OnClickListener {
    public static final String CLASS_NAME = SeriesExitFragment.class.getName();

    public static final String EXTRA_VOD_INFO = CLASS_NAME + ".PARAM_VOD_INFO";
    public static final String EXTRA_NEXT_PROGRAM = CLASS_NAME + ".PARAM_NEXT_PROGRAM";
    public static final String EXTRA_IS_VIDEO_FINISHED = CLASS_NAME + ".PARAM_IS_VIDEO_FINISHED";
    public static final String EXTRA_CURRENT_PROGRAM = CLASS_NAME + ".PARAM_CURRENT_PROGRAM";
    public static final String EXTRA_PATH = CLASS_NAME + ".PARAM_PATH";

    public Callback callback;

    /**
     * Built in onCreateView with a one-second tick, and cancelled on any click, in onDestroy and
     * in onDetach.
     */
    public CountDownTimer countDownTimer;
    /**
     * Must be set before onCreateView, because the timer is built from it there; show also uses it
     * as the duration of the progress animation.
     */
    public int countdownMillis = 6000;
    public boolean isShowing = true;
    public PlayBackFragment playbackFragment;

    public VodInfo vodInfo;
    /**
     * Result of checkPlayable or of the program check in playNow; it is passed to onPlayNext.
     */
    public boolean canPlay;
    public VodInfo nextVodInfo;
    public GlobalActivity activity;

    public Product product;
    public FontTextView countdownText;
    public FontTextView messageText;

    public CircularProgressBar progressBar;
    public LinearLayout buttonLayout;
    /**
     * Width and height are restored by showLayout. They come from the layout params in
     * onCreateView, or are measured after the first layout pass when there are no params.
     */
    public int width;
    public int height;

    public boolean isMiniscreen;
    public boolean isVodContent;

    public boolean hideButtons;

    public View rootView;
    public static final String TAG = SeriesExitFragment.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    public LocalBroadcastManager broadcastManager;

    /**
     * Handles the two miniscreen actions registered in onResume. Both reapply the saved size and
     * show the buttons; they differ only in the isMiniscreen value they store.
     */
    public BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Broadcasts that arrive while the fragment is detached or its activity is finishing
            // are dropped before any view is touched.
            if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
                return;
            }

            String action = intent.getAction();

            Logger.log(getLogTag(), "action: " + action);

            if ("isMiniscreenmode".equals(action)) {
                isMiniscreen = true;
                showLayout();
            } else if ("isNotMiniscreenmode".equals(action)) {
                isMiniscreen = false;
                showLayout();
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_series_exit, container, false);
        countdownText = rootView.findViewById(R.id.txtNumber);
        messageText = rootView.findViewById(R.id.message);
        buttonLayout = rootView.findViewById(R.id.layoutButtons);
        // hideButtons is read only here, so setHideButtons must be called before the view is
        // created; showLayout later makes the buttons visible regardless.
        if (hideButtons) buttonLayout.setVisibility(View.GONE);
        progressBar = rootView.findViewById(R.id.circurlar);
        countDownTimer = new CountDownTimer(countdownMillis, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                Logger.log(getLogTag(), " coundown onTick " + millisUntilFinished);
                showCountdown(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                Logger.log(getLogTag(), " coundown finish");
                // Reaching zero behaves exactly as if Play Now had been pressed.
                playNow();
            }

        };
        FontButtonView btnCancel = rootView.findViewById(R.id.btnCancel);
        FontButtonView btnPlayNow = rootView.findViewById(R.id.btnPlayNow);

        btnCancel.setOnClickListener(this);
        btnPlayNow.setOnClickListener(this);

        // Kept invisible until show, so the fragment can be added ahead of time without appearing.
        rootView.setVisibility(View.INVISIBLE);

        ViewGroup.LayoutParams params = rootView.getLayoutParams();

        // Params are null when the view is inflated without a container; in that case the size is
        // read once the first layout pass has run.
        if (params != null) {
            width = params.width;
            height = params.height;
        } else {
            // Size is only known after the first layout pass
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener is removed at once so the size is captured only from the first
                    // layout pass.
                    getRootView(SeriesExitFragment.this).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    width = getRootView(SeriesExitFragment.this).getWidth();
                    height = getRootView(SeriesExitFragment.this).getHeight();

                }
            });
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Relies on activity set in onAttach. The receiver is unregistered in onPause and onDetach.
        broadcastManager = LocalBroadcastManager.getInstance(activity);

        IntentFilter filter = new IntentFilter();
        filter.addAction("isMiniscreenmode");
        filter.addAction("isNotMiniscreenmode");
        broadcastManager.registerReceiver(receiver, filter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Null if onResume never ran; the receiver is also unregistered in onDetach.
        if (broadcastManager != null) {
            broadcastManager.unregisterReceiver(receiver);
        }
    }

    /**
     * Picks the noun in the message: a ProgramVodInfo gets the VOD or episode wording depending on
     * isVodContent, and anything else, null included, gets the catchup wording.
     */
    private void updateMessage() {
        if (vodInfo instanceof ProgramVodInfo) {

            if (isVodContent) {
                messageText.setText(String.format(getString(R.string.bingle_message_next_content), getString(R.string.content_vod)));
            } else {
                messageText.setText(String.format(getString(R.string.bingle_message_next_content), getString(R.string.content_episode)));
            }

        } else {
            messageText.setText(String.format(getString(R.string.bingle_message_next_content), getString(R.string.content_catchup)));
        }
        // Runs last so that canPlay reflects the current VodInfo before the countdown starts.
        checkPlayable();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelCountdown();
    }

    private static View getRootView(SeriesExitFragment seriesExitFragment) {
        return seriesExitFragment.rootView;
    }

    /**
     * Must follow onCreateView, since it touches rootView, messageText and progressBar. The
     * message and playability are set before the view appears and the timer starts, and the bar
     * fills to 100 over countdownMillis to match the countdown.
     */
    public void show() {
        updateMessage();
        rootView.setVisibility(View.VISIBLE);
        startCountdown();
        progressBar.setProgressWithAnimation(100, countdownMillis);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Lets a host show the overlay as soon as the activity exists, without calling show
            // itself.
            boolean showOnStart = bundle.getBoolean("SHOW_CAST_SERIES_EXIT");
            if (showOnStart) {
                show();
            }
        }
    }

    private void showCountdown(long millis) {
        // Integer division truncates, so 5999 ms shows 5 and 999 ms shows 0.
        countdownText.setText(millis / 1000 + "");
    }

    private void cancelCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    private void onNextClicked() {

        Logger.log(TAG, "called onNextClicked()");

        callback.onPlayNext(vodInfo, canPlay);
    }

    private void startCountdown() {
        countDownTimer.start();
    }

    private void notifyCancel() {
        if (callback != null) {
            callback.onExit();
        }

        vodInfo.getVod().getSingleProduct();
    }

    @Override
    public void onClick(View v) {
        // Any click stops the timer first, so onFinish cannot also run playNow after the user has
        // chosen.
        cancelCountdown();

        switch (v.getId()) {
            case R.id.btnCancel:
                // In landscape, cancelling also runs the activity's back handling after the
                // overlay is removed; onExit follows in both orientations.
                playbackFragment.removeSeriesExitFragment();
                if (activity.getResources()!= null && activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    activity.onBackPressed();
                }
                if (callback != null) callback.onExit();
                isShowing = false;
                break;
            case R.id.btnPlayNow:
                playNow();
                break;
        }
    }

    private static Callback getCallback(SeriesExitFragment seriesExitFragment) {
        return seriesExitFragment.callback;
    }

    private static VodInfo getVodInfo(SeriesExitFragment seriesExitFragment) {
        return seriesExitFragment.vodInfo;
    }

    private void playNow() {
        playbackFragment.removeSeriesExitFragment();
        isShowing = false;
        // The overlay is removed and isShowing cleared even when there is nothing to play; with a
        // null VodInfo no callback fires.
        if (vodInfo == null) return;
        // A ProgramVodInfo needs an asynchronous check through the activity before onPlayNext; any
        // other kind is reported playable straight away.
        if ((vodInfo instanceof ProgramVodInfo)) {
            product = vodInfo.getVod().getSingleProduct();
            // Overwritten to true if checkProgram succeeds. On failure the callback is told to
            // exit, as on cancel.
            if (product == null) canPlay = false;

            activity.checkProgram(vodInfo.getVod(), new GlobalActivity.CheckProgram() {
                @Override
                public void onChecked(OnMeContent content) {
                    canPlay = true;
                    // Reports the fragment's vodInfo as it is when the check completes, with
                    // canPlay just set to true.
                    getCallback(SeriesExitFragment.this).onPlayNext(getVodInfo(SeriesExitFragment.this), isPlayable(SeriesExitFragment.this));
                }

                @Override
                public void onFailed(GlobalActivity.CheckFailure failure) {
                    canPlay = false;
                    notifyCancel();
                }
            });
        } else {
            canPlay = true;
            callback.onPlayNext(vodInfo, canPlay);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a GlobalActivity; any other activity throws ClassCastException here.
        this.activity = (GlobalActivity) activity;

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancelling here stops a pending onFinish from calling playNow after the fragment has
        // left its activity.
        cancelCountdown();

        if (broadcastManager != null) {
            broadcastManager.unregisterReceiver(receiver);
        }
    }

    private static boolean isPlayable(SeriesExitFragment seriesExitFragment) {
        return seriesExitFragment.canPlay;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setPlaybackFragment(PlayBackFragment playbackFragment) {
        this.playbackFragment = playbackFragment;
    }

    public static String getLogTag() {
        return TAG;
    }

    public void setVodInfo(VodInfo vodInfo) {
        this.vodInfo = vodInfo;
    }

    public void setNextVodInfo(VodInfo nextVodInfo) {
        this.nextVodInfo = nextVodInfo;
    }

    /**
     * Sets canPlay to true when the program's product is purchased, or when a product or system
     * package fits the access level and network. Any non-program VodInfo is playable. When no rule
     * matches, canPlay keeps its earlier value, unless the single product is null, which sets it
     * to false first.
     */
    public void checkPlayable() {
        if (vodInfo ==null) return;
        if ((vodInfo instanceof ProgramVodInfo)) {
            product = vodInfo.getVod().getSingleProduct();
            if (product == null) canPlay = false;

            // Requires the hosting activity to be a CastPlaybackActivity, which is narrower than
            // the GlobalActivity that onAttach needs.
            CastPlaybackActivity castPlaybackActivity = (CastPlaybackActivity) getActivity();
            // A purchased product short-circuits every other check.
            boolean isEst = castPlaybackActivity.findPurchasedProduct(product) != null;
            if (isEst) {
                canPlay = true;
                return;
            }
            // At LEVEL3 only handheld products are checked, assuming a Wi-Fi stream. Other levels
            // use the real connection type and try the system package before the handheld
            // products.
            if (AuthManager.resolveLevel() == AuthManager.AccessLevel.LEVEL3) {
                if (castPlaybackActivity.findAvailableProduct(vodInfo.getVod().getHandheldAvailableProducts(), false, NetworkUtil.StreamRequest.WIFI, true) != null) {
                    canPlay = true;
                    return;
                }
            } else {
                NetworkUtil.StreamRequest streamRequest = NetworkUtil.getConnectionType(getActivity());
                if (Vod.isNetworkSystemPackagePlayable(vodInfo.getVod().checkSystemProduct(), streamRequest)) {
                    canPlay = true;
                    return;
                }

                if (castPlaybackActivity.findAvailableProduct(vodInfo.getVod().getHandheldAvailableProducts(), false, streamRequest, false) != null) {
                    canPlay = true;
                    return;
                }
            }

        } else {
            canPlay = true;
        }
    }

    /**
     * Requires the view to have layout params by now. Also makes the buttons visible, overriding
     * hideButtons.
     */
    public void showLayout() {
        ViewGroup.LayoutParams params = rootView.getLayoutParams();
        params.width = width;
        params.height = height;
        rootView.setLayoutParams(params);
        buttonLayout.setVisibility(View.VISIBLE);
    }

    public void setHideButtons(boolean hideButtons) {
        this.hideButtons = hideButtons;
    }

    public void setVodContent(boolean vodContent) {
        isVodContent = vodContent;
    }

    /**
     * onPlayNext receives the fragment's vodInfo with the canPlay result; onExit follows a cancel
     * or a failed program check.
     */
    public interface Callback {
        void onContinue();

        void onPlayNext(VodInfo nextPlayInfo, boolean canPlay);

        void onExit();

        void onCountdownFinished();
    }
}
