package com.belretra.viettelphone.playback.fragment.component;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.core.common.AppConfig;
import app.signup.MessageDialog;
import app.support.AppSession;
import app.support.CastManager;
import app.support.ServerClock;
import app.datetime.Logger;
import app.player.quality.StreamSet;
import app.player.quality.VideoQualityDialog;
import app.playback.channelbar.ControlBarFragment2;
import app.playback.channelbar.VolumeBarFragment;
import app.model.ServiceInfo;

import com.belretra.media.AltiPlayer;
import com.belretra.viettelottcommons.manager.ChannelManager;
import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelottcommons.resource.ProgramVodInfo;
import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelottcommons.resource.VodInfo;
import com.belretra.viettelottcommons.widget.FontTextView;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.playback.callback.ControlBarCallback;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.belretra.viettelphone.ui.fragment.PlayBackFragment;
import com.belretra.viettelphone.widget.SeekBarListener;
import com.belretra.viettelphone.widget.UnoSeekBar;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Control bar for VOD and channel playback. The seek bar holds ms: the VOD position, or the offset
 * from the current schedule's start. It follows player state through local broadcasts and sends
 * actions through the ControlBarCallback.
 */
public class ControlBarFragment extends ControlBarFragment2 implements SeekBarListener, View.OnClickListener {

    public static final String className = ControlBarFragment.class.getName();

    /**
     * Two hours: 7,200,000 ms of time-shift history.
     */
    public static final int TIME_SHIFT_WINDOW_MS = 60 * 60 * 1000 * 2;

    public static final String startScrollAction = className + ".ACTION_START_HORIZONTAL_SCROLL";
    public static final String scrollAction = className + ".ACTION_HORIZONTAL_SCROLL";
    public static final String stopScrollAction = className + ".ACTION_STOP_HORIZONTAL_SCROLL";
    public static final String changePlayerLocationAction = className + ".CHANGE_PLAYER_LOCATION";

    private static final String logTag = ControlBarFragment.class.getSimpleName();
    /**
     * The ±30 s skip: 30,000 ms.
     */
    private final static int SKIP_STEP_MS = 30 * 1000;

    private ImageButton prevButton;
    private ImageButton nextButton;
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

    private View marginView;

    private UnoSeekBar seekBar;
    private TextView seekingInfo;
    private TextView seekingScheduleInfo;
    private TextView elapsedTime;
    private TextView totalTime;
    private TextView countTime;
    private ImageView volumeButton;


    private ImageView playPauseButton;
    private ImageButton optionButton;
    private ImageButton forwardButton;
    private ImageButton rewindButton;
    private ImageView fullscreenButton;

    private RelativeLayout next30Layout;
    private RelativeLayout prev30Layout;

    private LinearLayout vodButtonsLayout;
    private LinearLayout nextVodLayout;
    private LinearLayout prevVodLayout;

    private FontTextView nextVodText;
    private FontTextView backVodText;
    private ImageButton nextVodButton;
    private ImageButton backVodButton;

    private FontTextView next30Text;
    private FontTextView prev30Text;

    private ImageButton ratioButton;

    private Animation moveRightLandscapeAnim;
    private Animation moveRightPortraitAnim;
    private Animation moveLeftLandscapeAnim;
    private Animation moveLeftPortraitAnim;

    private int playIconRes;
    private int pauseIconRes;
    private int spareIntOne;
    private int spareIntTwo;
    private Animation prevTextAnim;
    private Animation nextTextAnim;

    private boolean skipInProgress;
    private boolean nextVodDisabled;
    private boolean prevVodDisabled;
    private long seekTimeMs;
    private Disposable countTimer;

    private Intent hideControllerIntent;
    private View rootView;
    private float flickThreshold;
    private int seekPosition = 0;

    private boolean seeking;
    private ControlBarCallback callback;
    private LocalBroadcastManager broadcastManager;
    /**
     * LocalBroadcastManager delivers on the main thread, so these handlers may touch views
     * directly. It is registered in onCreateView and unregistered in onDestroyView.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("GlobalActivity.ACTION_MEDIA_PAUSED".equals(action) || "GlobalActivity.ACTION_MEDIA_FINISHED".equals(action)) {
                Logger.debug(logTag, "ACTION_MEDIA_PAUSED");
                updatePlayPauseIcon();
                if ("GlobalActivity.ACTION_MEDIA_FINISHED".equals(action)) {
                    // A finished stream pins the bar at its end.
                    showProgress(seekBar.getMax());
                }

            } else if ("GlobalActivity.ACTION_MEDIA_RESUMED".equals(action)) {
                Logger.debug(logTag, "ACTION_MEDIA_RESUMED");
                updatePlayPauseIcon();

            } else if ("GlobalActivity.ACTION_MEDIA_PROGRESS".equals(action)) {
                // Progress broadcasts move the bar only in catch-up.
                if (callback.isCatchup())
                    refreshProgress();
            } else if (startScrollAction.equals(action)) {
                refreshPlaybackInfo();
                ControlBarFragment.this.resetSeekInfo();
                scrollStartProgress = computeCurrentOffset();
            } else if (scrollAction.equals(action)) {
                // A negative start means the start broadcast was missed or the offset was unknown.
                // This move only captures a fresh start point and does not seek.
                if (scrollStartProgress < 0) {
                    // don't know previous state.
                    ControlBarFragment.this.resetSeekInfo();
                    scrollStartProgress = computeCurrentOffset();
                } else {
                    float distance = intent.getFloatExtra("VodControllerFragment.PARAM_SCROLL_DISTANCE", 0);
                    // Each unit of scroll distance moves 500 ms. Example: a start of 60,000 and a
                    // distance of 4.0 give 62,000, which is clamped to 0..max below.
                    int progress = (int) (scrollStartProgress + distance * 500);
                    Logger.debug(logTag, "ACTION_HORIZONTAL_SCROLL distance:" + distance + " progress:" + progress);
                    int adjusted = Math.max(Math.min(progress, seekBar.getMax()), 0);
                    updateSeekingInfo(adjusted);
                    seekBar.setProgress(adjusted);
                }
            } else if (stopScrollAction.equals(action)) {
                onStopSeeking(seekBar);
                // Reset so the next scroll without a start broadcast recaptures its origin.
                scrollStartProgress = -1;
            } else if (VolumeBarFragment.ACTION_VOLUME_CHANGED.equals(action)) {
                updateVolumeIcon();
            } else if (changePlayerLocationAction.equals(action)){
                // A move of the player location re-applies live state. Live playback dims volume
                // and ratio and hides the skip controls.
                volumeButton.setEnabled(!callback.isLive());
                ratioButton.setEnabled(!callback.isLive());
                prevButton.setVisibility(!callback.isLive() ? View.VISIBLE : View.GONE);
                nextButton.setVisibility(!callback.isLive() ? View.VISIBLE : View.GONE);
                prev30Text.setVisibility(!callback.isLive() ? View.VISIBLE : View.GONE);
                next30Text.setVisibility(!callback.isLive() ? View.VISIBLE : View.GONE );
                volumeButton.setAlpha(callback.isLive() ? 0.2f : 1f);
                ratioButton.setAlpha(!callback.isLive() ? 1f : 0.2f);
            }
        }
    };

    // Shown on the seek bar of a channel without time shift: any touch only brings up the alert.
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                showTimeshiftAlert();
            }
            return true;
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_control_bar, container, false);
        rootView.setDrawingCacheEnabled(true);
        seekBar = rootView.findViewById(R.id.progress);
        seekingInfo = rootView.findViewById(R.id.seeking_info);
        seekingScheduleInfo = rootView.findViewById(R.id.seeking_schedule_info);
        elapsedTime = rootView.findViewById(R.id.elapsed_time);
        totalTime = rootView.findViewById(R.id.total_time);
        countTime = rootView.findViewById(R.id.count_time);
        playPauseButton = rootView.findViewById(R.id.play_pause_button);
        optionButton = rootView.findViewById(R.id.option_button);
        forwardButton = rootView.findViewById(R.id.btnFwChannelPlayback);
        rewindButton = rootView.findViewById(R.id.btnPrChannelPlayback);
        fullscreenButton = rootView.findViewById(R.id.btn_fullscreen);
        marginView = rootView.findViewById(R.id.marginLeftView);
        vodButtonsLayout = rootView.findViewById(R.id.layoutNextBackVod);
        nextVodText = rootView.findViewById(R.id.txtNextVod);
        backVodText = rootView.findViewById(R.id.txtBackVod);
        nextVodButton = rootView.findViewById(R.id.imgNextVod);
        backVodButton = rootView.findViewById(R.id.imgBackVod);
        next30Layout = rootView.findViewById(R.id.layoutNext30);
        prev30Layout = rootView.findViewById(R.id.layoutPrev30);
        next30Text =  rootView.findViewById(R.id.txtNext30);
        prev30Text = rootView.findViewById(R.id.txtPrev30);
        nextVodLayout = rootView.findViewById(R.id.layoutNextVod);
        prevVodLayout = rootView.findViewById(R.id.layoutPrevVod);

        prevButton = rootView.findViewById(R.id.prev_button);
        nextButton = rootView.findViewById(R.id.next_button);

        playPauseButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        optionButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
        rewindButton.setOnClickListener(this);
        fullscreenButton.setOnClickListener(this);
        nextVodText.setOnClickListener(this);
        backVodText.setOnClickListener(this);
        backVodButton.setOnClickListener(this);
        nextVodButton.setOnClickListener(this);
        prev30Layout.setOnClickListener(this);
        next30Layout.setOnClickListener(this);
        next30Text.setOnClickListener(this);
        prev30Text.setOnClickListener(this);
        nextVodLayout.setOnClickListener(this);
        prevVodLayout.setOnClickListener(this);


        moveRightLandscapeAnim = AnimationUtils.loadAnimation(getContext(), R.anim.move_text30_right_landscape);
        moveRightPortraitAnim = AnimationUtils.loadAnimation(getContext(), R.anim.move_text30_right_portrait);
        moveLeftLandscapeAnim = AnimationUtils.loadAnimation(getContext(), R.anim.move_text30_left_landscape);
        moveLeftPortraitAnim = AnimationUtils.loadAnimation(getContext(), R.anim.move_text30_left_portrait);

        hideControllerIntent = new Intent("KEY_HIDE_CONTROLLER");
        rootView.findViewById(R.id.buttons_bar).setOnClickListener(this);
        rootView.findViewById(com.facebook.R.id.progress_bar).setOnClickListener(this);
        volumeButton = rootView.findViewById(R.id.volume_button);
        volumeButton.setOnClickListener(this);
        ratioButton = rootView.findViewById(R.id.ratio_button);
        ratioButton.setOnClickListener(this);


        seekBar.setSeekBarListener(this);
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter filter = new IntentFilter();
        filter.addAction("GlobalActivity.ACTION_MEDIA_RESET");
        filter.addAction("GlobalActivity.ACTION_MEDIA_PAUSED");
        filter.addAction("GlobalActivity.ACTION_MEDIA_FINISHED");
        filter.addAction("GlobalActivity.ACTION_MEDIA_RESUMED");
        filter.addAction("GlobalActivity.ACTION_MEDIA_PROGRESS");
        filter.addAction(startScrollAction);
        filter.addAction(scrollAction);
        filter.addAction(stopScrollAction);
        filter.addAction(changePlayerLocationAction);
        filter.addAction(VolumeBarFragment.ACTION_VOLUME_CHANGED);
        // Must pair with the unregister in onDestroyView. A second onCreateView without it would
        // deliver each action twice.
        broadcastManager.registerReceiver(actionReceiver, filter);


        // callback is read here, so setmControlBarCallback must be called before the view is
        // created.
        refreshSeekBarState();

        float density = getResources().getDisplayMetrics().density;
        // 5 dp in pixels. Example: density 3 gives 15 px.
        this.flickThreshold = 5 * density;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setLandscapeLayout(true);
        } else {
            setLandscapeLayout(false);
        }

        return rootView;
    }


    @Override
    public void updateViews() {
        Log.d(logTag, "ControlBar onLoadedData");
        refreshSeekBarState();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setLandscapeLayout(true);
        } else {
            setLandscapeLayout(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        broadcastManager.unregisterReceiver(actionReceiver);
        if (countTimer != null) countTimer.dispose();
    }


    /**
     * When the current schedule is on air and the stored seek position is under SKIP_STEP_MS, +30
     * is dimmed and −30 restored. Otherwise +30 is restored. Catch-up state then decides whether
     * the whole bar is enabled.
     */
    private void refreshSeekBarState() {
        Schedule currentSchedule = callback.getCurrentSchedule();
        long now = ServerClock.getInstance().currentServerMillis();
        if (currentSchedule != null && currentSchedule.getStart() < now && now < currentSchedule.getEnd()) {
            if (seekPosition < SKIP_STEP_MS) {
                dimNext30();
                restorePrev30();
            } else {
                restoreNext30();
            }
        } else {
            restoreNext30();
        }
        Logger.debug(logTag, "positionSeekBarStop = " + seekPosition);
        refreshPlaybackInfo();
        if (!callback.isCatchup()) {
            disableViews();
        } else {
            enableViews();
        }
        updateVolumeIcon();
    }

    public void dimNext30() {

        setButtonState(next30Layout, false, false, 0.5f);
        setButtonState(nextButton, false, false, 0.5f);
        setButtonState(next30Text, false, false, 0.5f);
    }

    public void dimPrev30() {
        setButtonState(prev30Layout, false, false, 0.5f);
        setButtonState(prevButton, false, false, 0.5f);
        setButtonState(prev30Text, false, false, 0.5f);
    }

    public void restoreNext30() {
        setButtonState(next30Layout, true, true, 1.0f);
        setButtonState(nextButton, true, true, 1.0f);
        setButtonState(next30Text, true, true, 1.0f);
    }

    /**
     * Dimmed controls are disabled and non-clickable at half alpha. Restored ones are fully
     * enabled at alpha 1.
     */
    private void setButtonState(View view, boolean enabled, boolean clickable, float alpha) {
        view.setEnabled(enabled);
        view.setClickable(clickable);
        view.setAlpha(alpha);
    }

    public void restorePrev30() {
        setButtonState(prev30Layout, true, true, 1.0f);
        setButtonState(prevButton, true, true, 1.0f);
        setButtonState(prev30Text, true, true, 1.0f);
    }

    public void updateVolumeIcon() {
        Activity activity = getActivity();
        if (volumeButton != null && activity != null) {
            AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
            // The icon reflects STREAM_MUSIC only. A volume of 0 shows the mute icon.
            volumeButton.setImageResource(volume == 0 ? R.drawable.btn_volume_mute : R.drawable.btn_volume);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Orientations other than landscape and portrait leave the layout unchanged.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setLandscapeLayout(true);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setLandscapeLayout(false);
        }
    }

    public void setmControlBarCallback(ControlBarCallback callback) {
        this.callback = callback;
    }

    private int scrollStartProgress = -1;


    /**
     * Setting seeking freezes refreshProgress until onStopSeeking. The seek texts are emptied so
     * stale times are not shown.
     */
    public void resetSeekInfo() {
        callback.onProgressUpdate();
        seekingInfo.setVisibility(View.VISIBLE);
        seekingInfo.setText("");
        seekingScheduleInfo.setVisibility(View.VISIBLE);
        seekingScheduleInfo.setText("");
        seeking = true;
    }

    @Override
    public void onClick(View v) {
        // Every click is ignored while the callback reports time shift.
        if (callback.isTimeshift())
            return;
        ChannelProduct product = callback.getChannelProduct();
        switch (v.getId()) {
            case R.id.option_button:
                if (callback.getCurrentSchedule() != null) {
                    if (callback.getSeekPosition() != 0)
                        callback.seekForward();
                } else {
                    callback.togglePlayPause();
                }
                break;
            case R.id.play_pause_button:
                if (CastManager.getInstance().isCasting())
                    break;
                // A channel product without time shift only shows the alert.
                if (product != null && !product.isTimeShift()) {
                    showTimeshiftAlert();
                    return;
                }
                if (!callback.isLoading())
                    callback.onRetryClicked();
                break;
            case R.id.txtNext30:
            case R.id.next_button:
                handleNextSkip(product);
                break;
            case R.id.txtPrev30:
            case R.id.prev_button:
                handlePrevSkip(product);
                break;
            case R.id.btn_fullscreen:
                if (CastManager.getInstance().isCasting())
                    break;
                Activity activity = getActivity();
                // The activity is prepared before the requested orientation changes. The click
                // toggles between portrait and landscape.
                if (activity instanceof NavigationActivity) ((NavigationActivity) getActivity()).refreshScrimOrientation();
                if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                break;
            case R.id.txtNextVod:
            case R.id.imgNextVod:
                handleNextVodClick();
                break;
            case R.id.txtBackVod:
            case R.id.imgBackVod:
                handleBackVodClick();
                break;
            case R.id.volume_button:
                callback.onMuteClicked();
                break;
            case R.id.btnFwChannelPlayback:
                if (callback.isLoading())
                    break;

                callback.onAspectClicked();
                break;
            case R.id.btnPrChannelPlayback:
                if (callback.isLoading())
                    break;
                callback.onPrevClicked();
                break;
            case R.id.ratio_button:
                showRatioDialog();
                break;
            case R.id.layoutNext30:
                if (getActivity() != null && hideControllerIntent != null) {
                    // Sent with Context.sendBroadcast, so receivers registered only on the
                    // LocalBroadcastManager do not see it.
                    getActivity().sendBroadcast(hideControllerIntent);
                }
                break;
            case R.id.layoutPrev30:
                if (getActivity() != null && hideControllerIntent != null) {
                    getActivity().sendBroadcast(hideControllerIntent);
                }
                break;
        }
    }


    /**
     * In mini screen, next shows the controls and re-enables back. Otherwise next is disabled.
     */
    private void handleNextVodClick() {

        if (callback.isMiniscreen()) {
            callback.showControls();
            enablePrevVod();
        } else {
            disableNextVod();
        }
    }

    private void handleBackVodClick() {
        if (callback.isControlsVisible()) {
            callback.stopPlayback();
            enableNextVod();
        } else {
            disablePrevVod();
        }
    }

    /**
     * The flag skips re-applying colours and images when back is already enabled. The disable
     * calls are not guarded this way.
     */
    private void enablePrevVod() {
        if (prevVodDisabled) {
            prevVodDisabled = false;
            prevVodLayout.setEnabled(true);
            backVodText.setTextColor(getResources().getColor(R.color.next_vod_selector));
            backVodButton.setImageResource(R.drawable.ic_prev_vod_bg);
        }
    }

    private void enableNextVod() {
        if (nextVodDisabled) {
            nextVodDisabled = false;
            nextVodLayout.setEnabled(true);
            nextVodText.setTextColor(getResources().getColor(R.color.next_vod_selector));
            nextVodButton.setImageResource(R.drawable.ic_next_vod_bg);
        }
    }

    private void disableNextVod() {
        nextVodText.setTextColor(getResources().getColor(R.color.color_next_pre_vod_deactive));
        nextVodButton.setImageResource(R.drawable.ic_next_vod_deactive);
        nextVodLayout.setEnabled(false);
        nextVodDisabled = true;

    }

    private void disablePrevVod() {
        prevVodDisabled = true;
        backVodText.setTextColor(getResources().getColor(R.color.color_next_pre_vod_deactive));
        backVodButton.setImageResource(R.drawable.ic_prev_vod_deactive);
        prevVodLayout.setEnabled(false);
    }


    private void showProgress(int progress) {
        seekBar.setProgress(progress);
        // Progress is in ms. Example: 75,000 shows "01:15". Negative values show zero.
        countTime.setText(progress >= 0 ? DateUtils.formatElapsedTime(progress / 1000) : DateUtils.formatElapsedTime(0));
        elapsedTime.setText(DateUtils
                .formatElapsedTime(progress >= 0 ? progress / 1000 : 0));
    }

    private void disableViews() {
        Logger.debug(logTag, "disableViews");
        seekBar.setEnabled(false);
        prevButton.setEnabled(false);
        nextButton.setEnabled(false);
        prev30Text.setEnabled(false);
        next30Text.setEnabled(false);
        optionButton.setEnabled(false);
        forwardButton.setEnabled(false);
        rewindButton.setEnabled(false);
        backVodText.setEnabled(false);
        nextVodText.setEnabled(false);
        backVodButton.setEnabled(false);
        nextVodButton.setEnabled(false);
        ratioButton.setEnabled(false);
        ratioButton.setAlpha(0.2f);
    }

    private void enableViews() {
        Logger.debug(logTag, "enableViews");
        seekBar.setEnabled(true);
        playPauseButton.setEnabled(true);
        prevButton.setEnabled(true);
        nextButton.setEnabled(true);
        prev30Text.setEnabled(true);
        next30Text.setEnabled(true);
        optionButton.setEnabled(true);
        backVodText.setEnabled(true);
        nextVodText.setEnabled(true);
        nextVodButton.setEnabled(true);
        backVodButton.setEnabled(true);
        forwardButton.setEnabled(true);
        rewindButton.setEnabled(true);
        ratioButton.setEnabled(true);
        ratioButton.setAlpha(1f);
    }

    // Modes 0 to 3 are never set in this class; mode 1 hides the fullscreen button.
    private static final int BUTTONS_HIDE_FULLSCREEN = 1;
    private static final int BUTTONS_VOD_PLAYBACK = 4;
    private static final int BUTTONS_CHANNEL = 5;
    private static final int BUTTONS_LIVE_TIME_SHIFT = 6;
    private static final int BUTTONS_NVOD = 8;

    private int controlMode;

    /**
     * Kept only while a schedule is current. refreshSeekBarState compares it with SKIP_STEP_MS.
     */
    public void setSeekPosition(int milliseconds) {
        Schedule currentSchedule = callback.getCurrentSchedule();
        if (currentSchedule != null) {
            seekPosition = milliseconds;

        }


    }

    /**
     * The play and pause icons must be chosen before updatePlayPauseIcon runs below. The VOD
     * button row is hidden first and reshown only in landscape by modes 0 to 4.
     */
    public void setLandscapeLayout(boolean horizontal) {
        volumeButton.setVisibility(horizontal ? View.VISIBLE : View.GONE);
        marginView.setVisibility(horizontal ? View.GONE : View.VISIBLE);
        ratioButton.setEnabled(!callback.isLive());
        ratioButton.setAlpha(callback.isLive() ? 0.2f : 1f);
        fullscreenButton.setImageResource(horizontal ? R.drawable.bg_button_miniscreen : R.drawable.bg_button_fullscreen);
        prevTextAnim = horizontal ? moveLeftLandscapeAnim : moveLeftPortraitAnim;
        nextTextAnim = horizontal ? moveRightLandscapeAnim : moveRightPortraitAnim;
        playIconRes = horizontal ? R.drawable.btn_play_land : R.drawable.btn_play_portrait;
        pauseIconRes = horizontal ? R.drawable.btn_pause_land : R.drawable.btn_pause_portrait;
        prevButton.setImageResource(horizontal ? R.drawable.btn_prev_30_land_bg : R.drawable.btn_prev_30_vod_portrait);
        nextButton.setImageResource(horizontal ? R.drawable.btn_next_30_land_bg : R.drawable.btn_next_30_vod_portrait);
        vodButtonsLayout.setVisibility(View.GONE);

        updatePlayPauseIcon();

        // controlMode comes from refreshPlaybackInfo, which refreshSeekBarState runs before this
        // in onCreateView and updateViews.
        switch (controlMode) {
            case 0:
            case BUTTONS_HIDE_FULLSCREEN:
            case 2:
            case 3:
            case BUTTONS_VOD_PLAYBACK:
                forwardButton.setVisibility(View.GONE);
                rewindButton.setVisibility(View.GONE);
                if (controlMode == BUTTONS_HIDE_FULLSCREEN) fullscreenButton.setVisibility(View.GONE);

                prevButton.setVisibility(!callback.isLive() ? View.VISIBLE : View.GONE);
                nextButton.setVisibility(!callback.isLive() ? View.VISIBLE : View.GONE);
                prev30Text.setVisibility(!callback.isLive() ? View.VISIBLE : View.GONE);
                next30Text.setVisibility(!callback.isLive() ? View.VISIBLE : View.GONE);
                playPauseButton.setVisibility(!callback.isLive() ? View.VISIBLE : View.GONE);

                vodButtonsLayout.setVisibility(horizontal ? View.VISIBLE : View.GONE);
                if (!callback.isMiniscreen())
                    disableNextVod();
                else
                    enableNextVod();

                if (!callback.isControlsVisible()) {
                    disablePrevVod();
                } else {
                    enablePrevVod();
                }

                break;

            case BUTTONS_CHANNEL:
            case BUTTONS_LIVE_TIME_SHIFT:
                // Reads the product and schedule cached by the last refreshPlaybackInfo, not fresh
                // values from the callback.
                if (currentSchedule == null
                        || (currentProduct != null && !currentProduct.isTimeShift())) {
                    prevButton.setVisibility(View.GONE);
                    nextButton.setVisibility(View.GONE);
                    prev30Text.setVisibility(View.GONE);
                    next30Text.setVisibility(View.GONE);
                    playPauseButton.setVisibility(View.GONE);
                } else {
                    prevButton.setVisibility(!callback.isLive() ? View.VISIBLE : View.GONE);
                    nextButton.setVisibility(!callback.isLive() ? View.VISIBLE : View.GONE);
                    prev30Text.setVisibility(!callback.isLive() ? View.VISIBLE : View.GONE);
                    next30Text.setVisibility(!callback.isLive() ? View.VISIBLE : View.GONE);
                    playPauseButton.setVisibility(!callback.isLive() ? View.VISIBLE : View.GONE);
                }
                // Forward and rewind appear only in landscape, and only when there is no product
                // or ChannelManager has its channel.
                if (currentProduct == null || ChannelManager.getInstance().containsChannel(currentProduct.getChannel().getId())) {
                    forwardButton.setVisibility(horizontal ? View.VISIBLE : View.GONE);
                    rewindButton.setVisibility(horizontal ? View.VISIBLE : View.GONE);
                } else {
                    forwardButton.setVisibility(View.GONE);
                    rewindButton.setVisibility(View.GONE);
                }
                break;
            case BUTTONS_NVOD:
                vodButtonsLayout.setVisibility(View.GONE);
                forwardButton.setVisibility(View.GONE);
                rewindButton.setVisibility(View.GONE);
                if (controlMode == BUTTONS_HIDE_FULLSCREEN) fullscreenButton.setVisibility(View.GONE);

                prevButton.setVisibility(!callback.isLive() ? View.VISIBLE : View.GONE);
                nextButton.setVisibility(!callback.isLive() ? View.VISIBLE : View.GONE);
                prev30Text.setVisibility(!callback.isLive() ? View.VISIBLE : View.GONE);
                next30Text.setVisibility(!callback.isLive() ? View.VISIBLE : View.GONE);
                playPauseButton.setVisibility(callback.isLive() ? View.GONE : View.VISIBLE);
                break;
        }
    }

    /**
     * Progress -1 and -2 show the previous or next program title. Other values with a schedule
     * show wall time: start plus progress, so 90,000 reads 1 min 30 s after the start. Without a
     * schedule, progress is elapsed ms, so 125,000 shows "02:05".
     */
    public void updateSeekingInfo(int progress) {
        Schedule schedule = callback.getCurrentSchedule();
        if (schedule != null) {
            // -1 and -2 stand for the previous and the next program
            if (progress == -1) {
                Logger.debug(logTag, "onSeeking: changeSchedule prev");
                Schedule previous = callback.getPreviousSchedule();
                seekingScheduleInfo.setText(previous != null
                        ? previous.getTitle(AppConfig.language)
                        : "PREV PROGRAM");
                seekingInfo.setText("");
            } else if (progress == -2) {
                Schedule next = callback.getNextSchedule();
                Logger.debug(logTag, "onSeeking: changeSchedule next");
                seekingScheduleInfo.setText(next != null ? next.getTitle(AppConfig.language)
                        : "NEXT PROGRAM");
                seekingInfo.setText("");
            } else {
                long current = schedule.getStart() + progress;
                seekingInfo.setText(timeFormat.format(new Date(current)));
                countTime.setText(timeFormat.format(new Date(current)));
                seekingScheduleInfo.setText("");
            }
        } else {
            seekingInfo.setText(DateUtils.formatElapsedTime(progress / 1000));
            countTime.setText(DateUtils.formatElapsedTime(progress / 1000));
            seekingScheduleInfo.setText("");
        }
    }

    /**
     * Classifies a touch as a tap, a horizontal scroll or a vertical flick. Thresholds scale with
     * flickThreshold (5 dp in px). Example: at density 2, flickThreshold is 10 px and touchSlop is
     * 160 px.
     */
    public class TouchGestureHandler {
        private static final int SCROLL_UNIT = 16;

        private float touchSlop;

        private float downX;
        private float downY;

        private float lastX;
        private float lastY;

        private boolean horizontalScroll;
        private boolean verticalFlick;

        private float totalDx;
        private float totalDy;
        private long downTime;

        TouchGestureHandler() {
            this.touchSlop = flickThreshold * SCROLL_UNIT;
        }

        private boolean handleFlick(MotionEvent e) {
            // Flicks act only in landscape. Upward calls onAspectClicked and downward calls
            // onPrevClicked.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                return false;
            }
            if (downY > e.getY()) {
                Logger.debug(logTag, "onFlickUp");
                callback.onAspectClicked();
                return true;
            } else if (downY < e.getY()) {
                Logger.debug(logTag, "onFlickDown");
                callback.onPrevClicked();
                return true;
            }
            return false;
        }

        private boolean handleHorizontalMove(MotionEvent e) {
            return false;
        }

        private boolean onHorizontalEnd(MotionEvent e) {
            return false;
        }

        private boolean onSingleTap(MotionEvent e) {
            return false;
        }

        private boolean onHorizontalStart(MotionEvent e) {
            return false;
        }

        public boolean onTouchEvent(MotionEvent e) {
            Logger.debug(logTag, "called onTouchEvent()-event : " + e.getAction());
            switch (e.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    horizontalScroll = verticalFlick = false;
                    totalDx = totalDy = 0;
                    downTime = ServerClock.getInstance().currentServerMillis();
                    downX = lastX = e.getX();
                    downY = lastY = e.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    if (verticalFlick) {
                        boolean result = handleFlick(e);
                        if (result) {
                            return result;
                        }
                    }
                    if (horizontalScroll) {
                        return onHorizontalEnd(e);
                    } else if (touchSlop * 2 > Math.hypot(totalDx, totalDy)) {
                        return onSingleTap(e);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = lastX - e.getX();
                    float dy = lastY - e.getY();
                    totalDx += Math.abs(dx);
                    totalDy += Math.abs(dy);
                    double dist = Math.hypot(dx, dy);
                    double unit = dist / flickThreshold;
                    // Speed is flickThreshold units per ms since the down event, not since the
                    // last move. Example: 30 px within 50 ms at 10 px per unit gives 3 / 50 =
                    // 0.06. Then 0.06 × 5 = 0.3 > 0.25, which marks a flick. A move in the same
                    // millisecond as the down gives an infinite speed in double math.
                    double speed = unit / (ServerClock.getInstance().currentServerMillis() - this.downTime);
                    if (!horizontalScroll) {
                        // Horizontal scrolling starts once the summed x movement exceeds ten flick
                        // thresholds and also exceeds the summed y movement. Example: more than
                        // 100 px at density 2.
                        horizontalScroll = totalDx > flickThreshold * 10 && totalDx > totalDy;
                        if (horizontalScroll) {
                            boolean result = onHorizontalStart(e);
                            // The last point is updated before returning, so the next move delta
                            // starts here.
                            lastX = e.getX();
                            lastY = e.getY();
                            return result;
                        }
                    }
                    boolean handleMove = false;
                    if (horizontalScroll) {
                        handleMove = handleHorizontalMove(e);
                    }
                    lastX = e.getX();
                    lastY = e.getY();
                    if (!handleMove && Math.abs(dy) > Math.abs(dx) && speed * 5 > 0.25) {
                        verticalFlick = true;
                    }
                    return handleMove;
                default:
                    return true;
            }
            return true;
        }
    }

    private ChannelProduct currentProduct;
    private Schedule currentSchedule;

    /**
     * Returns early before the views exist. It handles three cases: a VOD (bar in ms of the
     * video), a channel with a schedule (bar in ms from program start), and a channel without one
     * (bar emptied, "00:00"). With neither a VOD nor a product the controls are disabled and the
     * texts cleared.
     */
    private void refreshPlaybackInfo() {
        if (totalTime == null || countTime == null)
            return;
        if (countTimer != null) countTimer.dispose();
        currentSchedule = callback.getCurrentSchedule();
        currentProduct = callback.getChannelProduct();
        VodInfo vod = callback.getVodInfo();
        if (vod != null) {
            nextButton.setVisibility(View.VISIBLE);
            prevButton.setVisibility(View.VISIBLE);
            next30Text.setVisibility(View.VISIBLE);
            prev30Text.setVisibility(View.VISIBLE);
            playPauseButton.setVisibility(View.VISIBLE);
            forwardButton.setVisibility(View.GONE);
            rewindButton.setVisibility(View.GONE);

            vodButtonsLayout.setVisibility(View.VISIBLE);
            controlMode = BUTTONS_VOD_PLAYBACK;

            // A ProgramVodInfo with no or an empty playlist uses the NVOD layout.
            if (vod instanceof ProgramVodInfo && (AppSession.getInstance().getPlaylist() == null
                    || (AppSession.getInstance().getPlaylist() != null && AppSession.getInstance().getPlaylist().isEmpty()))) {
                controlMode = BUTTONS_NVOD;
            }

            optionButton.setImageResource(R.drawable.btn_stop);
            // Remaining time in seconds. Example: duration 3,600,000 and position 600,000 give
            // 3000, shown as "50:00". A negative value shows 0.
            int remainingSeconds = (callback.getDuration() - callback.getCurrentPosition()) / 1000;
            totalTime.setText(DateUtils
                    .formatElapsedTime(remainingSeconds >= 0 ? remainingSeconds : 0));
            countTime.setText(DateUtils.formatElapsedTime(callback.getCurrentPosition() / 1000));
            elapsedTime.setText(DateUtils.formatElapsedTime(callback.getCurrentPosition() / 1000));
            seekBar.setFooterVisible(false);
            seekBar.setHeaderVisible(false);
            seekBar.setMax(callback.getDuration());
            seekBar.setStart(0);
            refreshProgress();
            updatePlayPauseIcon();

        } else if (currentProduct != null) {
            if (currentSchedule != null) {
                forwardButton.setVisibility(View.VISIBLE);
                rewindButton.setVisibility(View.VISIBLE);
                if (currentProduct.isTimeShift()) {
                    nextButton.setVisibility(View.VISIBLE);
                    prevButton.setVisibility(View.VISIBLE);
                    next30Text.setVisibility(View.VISIBLE);
                    prev30Text.setVisibility(View.VISIBLE);
                    playPauseButton.setVisibility(View.VISIBLE);
                    controlMode = BUTTONS_LIVE_TIME_SHIFT;
                } else {
                    nextButton.setVisibility(View.INVISIBLE);
                    prevButton.setVisibility(View.INVISIBLE);
                    next30Text.setVisibility(View.INVISIBLE);
                    prev30Text.setVisibility(View.INVISIBLE);
                    playPauseButton.setVisibility(View.INVISIBLE);
                    controlMode = BUTTONS_CHANNEL;
                }
                optionButton.setImageResource(R.drawable.btn_refresh);
                currentProduct.isIsLiveRecord();
                long start = currentSchedule.getStart();
                long end = currentSchedule.getEnd();
                long now = ServerClock.getInstance().currentServerMillis();
                // The footer shows only once the program has already ended.
                boolean footerVisible = end < now;
                // Time shift reaches back at most TIME_SHIFT_WINDOW_MS. Example: now 21:00, start
                // 18:30 gives a first available time of 19:00 and a start offset of 1,800,000 ms,
                // with the head hidden. A start of 20:00 keeps the head visible with offset 0.
                long firstAvailableTime = (start >= now - ControlBarFragment.TIME_SHIFT_WINDOW_MS ? start
                        : now - ControlBarFragment.TIME_SHIFT_WINDOW_MS);
                boolean headVisible = (start >= now - ControlBarFragment.TIME_SHIFT_WINDOW_MS);
                int startOffset = (int) (headVisible ? 0 : firstAvailableTime
                        - start);

                SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
                // TimeZone.getTimeZone returns GMT for an ID it does not know. A zero raw offset
                // therefore falls back to the fixed GMT+07 offset.
                TimeZone tz = TimeZone.getTimeZone("Asia/Ho_Chi_Minh");
                if(tz.getRawOffset()==0) {
                    tz = TimeZone.getTimeZone("GMT+07");
                }
                // Only this branch sets the zone of timeFormat. The VOD path formats with
                // DateUtils and does not depend on it.
                timeFormat.setTimeZone(tz);

                totalTime.setText(timeFormat.format(new Date(end)));
                elapsedTime.setText(timeFormat.format(new Date(start)));
                seekBar.setFooterVisible(footerVisible);
                seekBar.setHeaderVisible(headVisible);
                // The bar spans the whole program in ms. Example: a 1 h program gives max
                // 3,600,000, well within int range.
                seekBar.setMax((int) (end - start));
                seekBar.setStart(startOffset);
                // Channels without time shift get the listener that swallows every touch and shows
                // the alert. Time-shift channels get normal seeking.
                seekBar.setOnTouchListener(currentProduct.isTimeShift() ? null
                        : this.touchListener);
                refreshProgress();
                updatePlayPauseIcon();

                // The interval emits on the main thread, so reading the seek bar and writing
                // countTime happen on the UI thread. Each refresh and onDestroyView dispose the
                // previous one.
                countTimer = Observable.interval(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(time -> {
                            seekTimeMs = currentSchedule.getStart() + seekBar.getProgress();
                            countTime.setText(timeFormat.format(new Date(seekTimeMs)));
                        }, Throwable::printStackTrace);

            } else {
                nextButton.setVisibility(View.INVISIBLE);
                prevButton.setVisibility(View.INVISIBLE);
                prev30Text.setVisibility(View.INVISIBLE);
                next30Text.setVisibility(View.INVISIBLE);
                playPauseButton.setVisibility(View.INVISIBLE);
                controlMode = BUTTONS_CHANNEL;
                optionButton.setImageResource(R.drawable.btn_refresh);
                seekBar.setProgress(0);
                seekBar.setMax(0);
                totalTime.setText("00:00");
                countTime.setText("00:00");
                elapsedTime.setText("00:00");
            }
        } else {
            disableViews();

            totalTime.setText("");
            countTime.setText("");
            elapsedTime.setText("");
            seekBar.setMax(0);
        }
    }

    /**
     * Returns the playing point as ms from the current schedule's start: now minus the seek
     * position minus the start. Example: start 20:00:00, now 20:30:00, 5 min behind live gives
     * 1,500,000. Past the schedule end it moves to the next program and returns -1. For a VOD it
     * returns the player position. Otherwise it returns -1, which the scroll handler reads as "no
     * known start".
     */
    private int computeCurrentOffset() {
        Schedule schedule = callback.getCurrentSchedule();
        VodInfo vod = callback.getVodInfo();
        Logger.debug(logTag, "getCurrent() " + schedule);
        if (schedule != null) {
            long currentStart = schedule.getStart();
            long currentEnd = schedule.getEnd();
            long position = ServerClock.getInstance().currentServerMillis() - callback.getSeekPosition();
            if (position <= currentEnd) {
                Logger.debug(logTag, "getCurrent() " + (position - currentStart));
                return (int) (position - currentStart);
            } else {
                callback.onNextClicked();
            }
        } else if (vod != null) {
            return callback.getCurrentPosition();
        }
        return -1;
    }


    private void updatePlayPauseIcon() {
        if (callback.isPlaying()) {
            Logger.debug(logTag, "setPlayPauseIcon btn_pause_land");
            playPauseButton.setImageResource(pauseIconRes);
        } else {
            Logger.debug(logTag, "setPlayPauseIcon btn_play_land");
            playPauseButton.setImageResource(playIconRes);
        }
    }

    private void refreshProgress() {
        // In live mode the player position is shown directly, even during a drag.
        if (callback.isLive()) {
            showProgress(callback.getCurrentPosition());
            return;
        }
        // While the user drags or scrolls, periodic refreshes must not overwrite the bar.
        if (seeking)
            return;

        Schedule schedule = callback.getCurrentSchedule();
        VodInfo vod = callback.getVodInfo();
        if (schedule != null) {
            long currentStart = schedule.getStart();
            long currentEnd = schedule.getEnd();
            long now = ServerClock.getInstance().currentServerMillis();
            long position = now - callback.getSeekPosition();
            // Once playback has passed the end of the schedule, the next program is requested
            // instead of moving the bar.
            if (position > currentEnd) {
                callback.onNextClicked();
            } else {
                seekBar.setProgress((int) (position - currentStart));
                // The secondary progress marks the live edge: now minus the schedule start.
                // onStopSeeking never seeks beyond it.
                seekBar.setSecondaryProgress((int) (now
                        - currentStart));
            }

            boolean headVisible = true;
            int startOffset = 0;
            boolean footerVisible = currentEnd < now;
            long firstAvailableTime = (currentStart >= now
                    - ControlBarFragment.TIME_SHIFT_WINDOW_MS ? currentStart
                    : now - ControlBarFragment.TIME_SHIFT_WINDOW_MS);
            headVisible = (currentStart >= now - ControlBarFragment.TIME_SHIFT_WINDOW_MS);
            if (!headVisible) {
                startOffset = (int) (firstAvailableTime - currentStart);
                headVisible = false;
            }

            seekBar.setFooterVisible(footerVisible);
            seekBar.setHeaderVisible(headVisible);
            seekBar.setStart(startOffset);
        } else if (vod != null) {
            showProgress(callback.getCurrentPosition());
        }
    }

    /**
     * Shared guards: a product without time shift only shows the alert, and a loading player or a
     * running skip ignores the tap. skipInProgress holds for the 800 ms delay below, so taps
     * during the animation are dropped.
     */
    private void handleNextSkip(ChannelProduct product) {
        if (product != null && !product.isTimeShift()) {
            showTimeshiftAlert();
            return;
        }
        if (callback.isLoading())
            return;

        if (skipInProgress)
            return;
        skipInProgress = true;
        next30Text.setText("+" + getResources().getString(R.string.text_30));
        next30Text.startAnimation(nextTextAnim);
        next30Text.setTextSize(14);
        final Handler handler = new Handler();
        final Runnable r = new Runnable() {
            public void run() {
                if (getActivity() == null) return;
                next30Text.setText(getResources().getString(R.string.text_30));
                next30Text.setTextSize(10);
                skipInProgress = false;
                if (callback.getCurrentSchedule() != null) {
                    Schedule schedule = callback.getCurrentSchedule();
                    if (schedule != null) {
                        int progress = seekBar.getProgress();
                        // -2 stands for the next program
                        if (progress <= -2 - SKIP_STEP_MS) {
                            callback.pausePlayback();
                        } else if (progress >= 0) {
                            long startTime = schedule.getStart();
                            // Converts "30 s later" into a distance behind live. Example: progress
                            // 1,000,000 with now at start + 1,090,000 gives 90,000 − 30,000 =
                            // 60,000. A result from 0 to 30,000 pauses. A negative result does
                            // nothing.
                            int distanceFromLive = (int) (ServerClock.getInstance().currentServerMillis() - (startTime + progress) - SKIP_STEP_MS);
                            Log.d("TIME_SHIFT", "timeShiftNext30: " + distanceFromLive);
                            if (distanceFromLive > SKIP_STEP_MS) {
                                callback.seekTo(distanceFromLive);

                            } else if (distanceFromLive >= 0 && distanceFromLive <= SKIP_STEP_MS) {
                                callback.pausePlayback();
                            }
                        }
                    }
                } else {
                    // The VOD skip is clamped to the duration, so +30 near the end lands on the
                    // end.
                    int vodPosition = Math.min(seekBar.getProgress()
                            + SKIP_STEP_MS, callback.getDuration());
                    callback.seekTo(vodPosition);
                }
            }
        };
        // The delay lets the "+30" animation play before seeking and resetting the label.
        handler.postDelayed(r, 800);
    }

    private void handlePrevSkip(ChannelProduct product) {
        if (product != null && !product.isTimeShift()) {
            showTimeshiftAlert();
            return;
        }
        if (callback.isLoading())
            return;

        if (skipInProgress)
            return;
        skipInProgress = true;
        prev30Text.setText("-" + getResources().getString(R.string.text_30));
        prev30Text.setTextSize(14);
        prev30Text.startAnimation(prevTextAnim);
        final Handler handler = new Handler();
        final Runnable r = new Runnable() {
            public void run() {
                if (getActivity() == null) return;
                prev30Text.setText(getResources().getString(R.string.text_30));
                prev30Text.setTextSize(10);
                skipInProgress = false;
                if (callback.getCurrentSchedule() != null) {
                    Schedule schedule = callback.getCurrentSchedule();
                    if (schedule != null) {
                        int progress = seekBar.getProgress();
                        // Within the first 30 s of the schedule, a back skip calls
                        // onSettingsClicked instead of seeking.
                        if (progress < SKIP_STEP_MS) {
                            callback.onSettingsClicked();
                        } else if (progress >= 0) {
                            long startTime = schedule.getStart();
                            // The back skip adds 30 s to the distance behind live. Example: 90,000
                            // behind gives 120,000.
                            int distanceFromLive = (int) (ServerClock.getInstance().currentServerMillis() - (startTime + progress) + SKIP_STEP_MS);
                            Log.d("TIME_SHIFT", "timeShiftNext30: " + distanceFromLive);
                            if (distanceFromLive > SKIP_STEP_MS) {
                                callback.seekTo(distanceFromLive);

                            } else if (distanceFromLive >= 0 && distanceFromLive < SKIP_STEP_MS) {
                                callback.onSettingsClicked();
                            }
                        }
                    }
                } else {
                    // The VOD back skip is clamped at 0.
                    int vodPosition = Math.max(
                            seekBar.getProgress() - SKIP_STEP_MS, 0);
                    callback.seekTo(vodPosition);
                }
            }
        };
        handler.postDelayed(r, 800);
    }

    /**
     * The dialog goes on the parent fragment's child manager, so this fragment must be nested
     * inside another fragment.
     */
    private void showTimeshiftAlert() {
        MessageDialog dialog = new MessageDialog();
        Bundle args = new Bundle();
        args.putString(MessageDialog.KEY_TITLE, getString(R.string.notice));
        args.putString(MessageDialog.KEY_MESSAGE, getString(R.string.playback_timeshift_alert));
        args.putString(MessageDialog.KEY_BUTTON_TEXT,
                getActivity().getString(R.string.ok));
        dialog.setArguments(args);
        dialog.setOnButtonClickListener(v -> dialog.dismiss());
        dialog.show(getParentFragment().getChildFragmentManager(), MessageDialog.CLASS_NAME);
    }

    /**
     * The player's stream info is parsed from JSON. The dialog lists the auto entry ahead of the
     * renditions. A quality pick sends the same stream fields with the chosen rendition index back
     * to the player.
     */
    private void showRatioDialog() {
        VideoQualityDialog dialog = new VideoQualityDialog();
        String info = AltiPlayer.getCurrentAsInfo();
        Logger.debug(logTag, "getCurrentAsInfo result : " + info);
        Gson gson = new Gson();
        final StreamSet streamSet = gson.fromJson(info, StreamSet.class);
        Logger.debug(logTag, "getProtocol_type() : " + streamSet.getLabel());
        Logger.debug(logTag, "getProtocol_version() :" + streamSet.getGroup());
        Logger.debug(logTag, "getReturn_code() :" + streamSet.getCount());
        Logger.debug(logTag, "" + (streamSet.getRenditionsWithAuto() != null ? streamSet.getRenditionsWithAuto().length : 0));

        if (streamSet.getRenditionsWithAuto() != null && streamSet.getRenditionsWithAuto().length != 0) {

            dialog.setRenditions(streamSet.getRenditionsWithAuto());
            dialog.setQualityClickListener((parent, view, position, id) -> {
                Logger.debug(logTag, "called onItemClick()");
                StreamSet.Rendition rendition = streamSet.getRenditionsWithAuto()[position];
                Logger.debug(logTag, rendition.getIndex() + " " + rendition.getDisplayLabel());
                ServiceInfo serviceInfo = new ServiceInfo(streamSet.getLabel(), streamSet.getGroup(), streamSet.getCount(), rendition.getIndex());
                String request = new Gson().toJson(serviceInfo);
                Logger.debug(logTag, "requestData() : " + request);
                PlayBackFragment.onQualityChanged(AltiPlayer.requestData(request));
                dialog.dismiss();
            });

            dialog.setLanguageClickListener((parent, view, position, id) -> {
                PlayBackFragment.onLanguageSelected(position);
                dialog.dismiss();
            });
            // Shown on the activity's platform fragment manager, not on a child manager.
            dialog.show(getActivity().getFragmentManager(), VideoQualityDialog.CLASS_NAME);
        }

    }

    @Override
    public void onStartTrackingTouch(View seekBar) {
        resetSeekInfo();
    }

    @Override
    public void onStopTrackingTouch(View seekBar) {
        onStopSeeking((UnoSeekBar) seekBar);
    }

    @Override
    public void onProgressChanged(View seekBar, int progress, boolean fromUser) {
        updateSeekingInfo(progress);
    }

    /**
     * Commits a drag or scroll. It runs only after resetSeekInfo has set seeking, so a stray stop
     * broadcast with no start does nothing. With a schedule, a non-negative progress is clamped
     * between the bar's start offset and its secondary progress (the live edge), then turned into
     * a distance behind live for seekTo. Example: start 0, secondary 3,000,000, progress 3,200,000
     * is clamped to 3,000,000. Then the distance is now minus (schedule start + 3,000,000).
     */
    public void onStopSeeking(UnoSeekBar seekBar) {
        if (!seeking) return;

        Schedule schedule = callback.getCurrentSchedule();
        if (schedule != null) {
            int progress = seekBar.getProgress();
            if (progress >= 0) {
                progress = Math.max(
                        Math.min(progress, seekBar
                                .getSecondaryProgress()), seekBar
                                .getStart());
                long time = schedule.getStart() + progress;
                int distance = (int) (ServerClock.getInstance().currentServerMillis() - time);
                callback.seekTo(distance);
                Logger.debug("LiveControllerFragment", "onStopSeeking getStart:" + seekBar.getStart());
                Logger.debug("LiveControllerFragment", "onStopSeeking getSecondaryProgress:" + seekBar.getSecondaryProgress());
                Logger.debug("LiveControllerFragment", "onStopSeeking distance:" + distance);
            }
            // A negative progress skips the clamp, so the markers -1 (previous program) and -2
            // (next program) reach these branches unchanged.
            if (progress == -1) {
                callback.onSettingsClicked();
            } else if (progress == -2) {
                callback.pausePlayback();
                // Integer.MAX_VALUE is never below SKIP_STEP_MS, so refreshSeekBarState keeps +30
                // restored after this.
                seekPosition = Integer.MAX_VALUE;

            }
        } else {
            // Without a schedule the progress is already a VOD position in ms and is passed to
            // seekTo as is.
            int seekProgress = seekBar.getProgress();
            if (seekProgress >= 0) {
                callback.seekTo(seekProgress);
                Logger.debug(logTag, "ACTION_STOP_SEEKING:" + seekProgress);
            }
        }
        // Clearing seeking lets refreshProgress drive the bar again.
        seekingInfo.setVisibility(View.INVISIBLE);
        seekingScheduleInfo.setVisibility(View.INVISIBLE);
        seeking = false;
    }
}
