/*
 * Runs the overlay layer shown over ad playback. It reacts to taps, long presses, horizontal
 * scrolls, the back key and local broadcasts by adding or detaching a title bar and an ad control
 * bar as child fragments, and it schedules their automatic hiding. A TimerHandler posts delayed
 * messages that carry a weak reference to the fragment, and resetTimer keeps at most one pending
 * message of each kind. Playing state, position and duration are taken from the AdPlayerFragment
 * given to setAdPlayerFragment, which must be set before those calls. The broadcast receiver is
 * registered in onAttach and unregistered in onDetach.
 */
package app.ads.player;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.datetime.Logger;
import app.model.DeepLinkState;
import app.playback.channelbar.ChannelBarFragment;
import app.playback.channelbar.ControlBarFragment2;
import app.playback.channelbar.VolumeBarFragment;
import app.signup.MessageDialog;
import app.support.ServerClock;

import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelottcommons.resource.Program;
import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.resource.VodInfo;
import com.belretra.viettelottcommons.resource.ads.Placement;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.playback.callback.CallCallBackAds;
import com.belretra.viettelphone.playback.callback.TitleBarCallback;
import com.belretra.viettelphone.playback.fragment.AdPlayerFragment;
import com.belretra.viettelphone.playback.fragment.component.AdControllBarFragment;
import com.belretra.viettelphone.playback.fragment.component.TitleBarFragment;
import com.belretra.viettelphone.ui.fragment.vod.ListWatchingDialog;
import com.belretra.viettelphone.util.BackKeyHandler;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class AdFragment extends ControlBarFragment2 implements AdPlayerFragment.GestureListener, CallCallBackAds, TitleBarCallback, BackKeyHandler, ListWatchingDialog.OnClickPlaylistItem {

    /**
     * Shared delay for both MSG_HIDE and MSG_HIDE_VOLUME_BAR.
     */
    public static final int RESET_DELAY_MS = 3000;

    public static final String SCROLL_DISTANCE_KEY = "PARAM_SCROLL_DISTANCE";
    public static final String CLASS_NAME = AdFragment.class.getName();
    public static final String INFO_LOADED_ACTION = CLASS_NAME + ".ACTION_INFO_LOADED";
    public static final String START_OFFSET_KEY = CLASS_NAME + ".PARAM_START_OFFSET";
    public static final String LOG_TAG = AdFragment.class.getSimpleName();

    /**
     * Maps each child fragment's class name, which is also its fragment tag, to the frame it is
     * placed in. addTitleBar and addControlBar unbox the result, so a tag missing from this map
     * would throw.
     */
    public static final HashMap<String, Integer> VIEW_IDS;
    /**
     * Holds the enter and exit animation resources for each fragment tag, applied before that
     * fragment is added, attached or detached.
     */
    public static final HashMap<String, Pair<Integer, Integer>> ANIMATIONS;
    static {
        VIEW_IDS = new HashMap<String, Integer>();
        VIEW_IDS.put(TitleBarFragment.CLASS_NAME, R.id.title_bar_frame_ads);
        VIEW_IDS.put(AdControllBarFragment.CLASS_NAME, R.id.ad_controller_frame);


        ANIMATIONS = new HashMap<String, Pair<Integer, Integer>>();
        ANIMATIONS.put(TitleBarFragment.CLASS_NAME,
                new Pair<Integer, Integer>(R.anim.slide_in_top_old, R.anim.slide_out_top_old));
        ANIMATIONS.put(AdControllBarFragment.CLASS_NAME,
                new Pair<Integer, Integer>(R.anim.fadein, R.anim.fadeout));
    }

    /**
     * The no-argument Handler constructor binds to the looper of the thread that constructs the
     * fragment, so timer messages are handled on that thread.
     */
    public TimerHandler mHandler = new TimerHandler();

    public Runnable mPendingFinishDialogRunnable;
    public Program mProgram;
    public LocalBroadcastManager mbroadcastManager;
    public boolean mSeekPending;
    public int mPendingCount;
    public VodInfo mVodInfo;
    public long mStartTime;
    public int mSavedPosition;
    public boolean exiting = false;
    public int mDuration;
    public int mRetryCount;

    public boolean mAdsPending;

    public boolean mFinishDialogShown;
    /**
     * isPlaying, getCurrentPosition, getDuration, onMuteClicked, onRetryClicked and hideVolumeBar
     * dereference this without a null check, so it must be set before any of them runs.
     */
    public AdPlayerFragment adPlayer;
    public AdControllBarFragment controllBarFragment;
    public TitleBarFragment titleBarFragment;
    public View adControllerFrame = null;
    /**
     * This becomes true when the fragment has no arguments at all. Otherwise it is read from
     * PLAY_CONTROL_TYPE with false as the default, and it is passed on to a newly created control
     * bar in showAdViews.
     */
    public boolean playControlType = false;
    /**
     * Records whether showAdViews ran last. onSingleTap toggles on this flag, and hideAdViews,
     * onLongPress and onHorizontalScroll clear it.
     */
    public boolean adShowing;

    public void setAdPlayerFragment(AdPlayerFragment adPlayerFragment) {
        adPlayer = adPlayerFragment;
    }

    /**
     * Delayed timer: hides the ad views or the volume bar when a message fires.
     */
    public static class TimerHandler extends Handler {

        public static final int MSG_HIDE = 0;
        public static final int MSG_HIDE_VOLUME_BAR = 1;

        public TimerHandler() {
            super();
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Every message is built by resetTimer with a weak reference as obj, so a queued
            // message does not keep the fragment reachable. Once the fragment is collected, the
            // message is dropped.
            WeakReference<AdFragment> ref = (WeakReference<AdFragment>) msg.obj;
            AdFragment adFragment = ref.get();
            if (adFragment == null) {
                return;
            }

            switch (msg.what) {
                case MSG_HIDE:
                    // Views are hidden only during playback. While playback is paused, the expired
                    // timer leaves them visible until a later reset or tap.
                    if (adFragment.isPlaying()) {
                        adFragment.hideAdViews();
                    }
                    break;
                case MSG_HIDE_VOLUME_BAR:
                    adFragment.hideVolumeBar();
                    break;
            }
        }

        /**
         * Removes only MSG_HIDE and leaves a queued MSG_HIDE_VOLUME_BAR in place.
         */
        public void cancelPendingHide() {
            removeMessages(MSG_HIDE);
        }
    }

    public BroadcastReceiver adReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.log(getLogTag(), "action: " + action);
            // An ad prepared broadcast shows the bars, which also starts the hide countdown. While
            // the volume bar is being changed its hide timer is cancelled. The end of the change,
            // or a volume action, restarts its 3-second countdown.
            if ("ACTION_AD_PREPARED".equals(action)) {
                showAdViews();
            } else if (VolumeBarFragment.ACTION_CHANGE_START.equals(action)) {
                cancelTimerFor(AdFragment.this, TimerHandler.MSG_HIDE_VOLUME_BAR);
            } else if (VolumeBarFragment.ACTION_CHANGE_STOP.equals(action)) {
                resetTimerFor(AdFragment.this, TimerHandler.MSG_HIDE_VOLUME_BAR);
            } else if ("VOLUME_ACTION".equals(action)) {
                resetTimerFor(AdFragment.this, TimerHandler.MSG_HIDE_VOLUME_BAR);

            }
        }
    };

    /**
     * Accessors for the private timer methods, used by the broadcast receiver.
     */
    public static void cancelTimerFor(AdFragment adFragment, int what) {
        adFragment.cancelTimer(what);
    }

    public static void resetTimerFor(AdFragment adFragment, int what) {
        adFragment.resetTimer(what);
    }

    private void cancelTimer(int what) {
        mHandler.removeMessages(what);
    }

    /**
     * Removing first means each call restarts the countdown instead of adding a second message.
     * For example, if showAdViews runs at 0 ms and seekTo at 2000 ms, the hide moves from 3000 ms
     * to 5000 ms.
     */
    private void resetTimer(int what) {
        Logger.log(LOG_TAG, "call : resetTimer " + what);
        cancelTimer(what);
        Message msg = Message.obtain();
        msg.obj = new WeakReference<>(this);
        msg.what = what;
        mHandler.sendMessageDelayed(msg, RESET_DELAY_MS);
    }

    private void sendPlayAdBroadcast(int checkpoint){
        Intent intent = new Intent("GlobalActivity.ACTION_PLAY_AD");
        intent.putExtra(DeepLinkState.CHECK_POINT_KEY, checkpoint);
        mbroadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The receiver is registered here and unregistered in onDetach, so its broadcasts arrive
        // only while the fragment is attached.
        mbroadcastManager = LocalBroadcastManager.getInstance(activity);
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_AD_PREPARED");
        filter.addAction(VolumeBarFragment.ACTION_CHANGE_START);
        filter.addAction(VolumeBarFragment.ACTION_CHANGE_STOP);
        filter.addAction("VOLUME_ACTION");
        mbroadcastManager.registerReceiver(adReceiver, filter);
        Bundle args = getArguments();
        if (args != null) {
            mVodInfo = args.getParcelable(VodInfo.class.getName());
            playControlType = args.getBoolean("PLAY_CONTROL_TYPE", false);
        }else{
            playControlType = true;
        }
        // The attach time is taken from the server clock, not the device clock.
        mStartTime = ServerClock.getInstance().currentServerMillis();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_controller_ads, container, false);
        adControllerFrame = view.findViewById(R.id.ad_controller_frame);
        // The progress indicator in this layout is hidden from the start.
        view.findViewById(com.pushwoosh.R.id.progressBar).setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onDetach() {
        Logger.log(LOG_TAG, "called onDetach()");
        super.onDetach();

        // Pending hide messages are removed along with the receiver when the fragment detaches.
        mHandler.cancelPendingHide();
        mbroadcastManager.unregisterReceiver(adReceiver);
    }

    @Override
    public void onProgressUpdate() {
        // Each progress update drops a pending hide, so the bars stay until something calls
        // resetTimer again.
        cancelTimer(TimerHandler.MSG_HIDE);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Leaving the foreground broadcasts the stop-horizontal-scroll action to the control bar.
        sendControlBarHide();
    }

    @Override
    public void onResume() {
        Logger.log(LOG_TAG, "called onResume()-mPendingFinishDialogRunnable: " + mPendingFinishDialogRunnable);
        super.onResume();
        // Each return to the foreground restarts the hide countdown, so bars shown earlier
        // disappear after RESET_DELAY_MS while the ad plays.
        resetTimer(TimerHandler.MSG_HIDE);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onMuteClicked() {
        adPlayer.showVolumeBar();
        // The volume bar is shown now and hidden by MSG_HIDE_VOLUME_BAR after RESET_DELAY_MS.
        resetTimer(TimerHandler.MSG_HIDE_VOLUME_BAR);
    }

    private void sendControlBarHide() {
        Intent intent = new Intent(AdControllBarFragment.ACTION_STOP_HORIZONTAL_SCROLL);
        mbroadcastManager.sendBroadcast(intent);
    }

    private void startTimer() {
        resetTimer(TimerHandler.MSG_HIDE);
    }

    private void showExitDialog(){
        // Asks for confirmation before leaving the ad. button1 forwards to the activity's back
        // handling, and either button dismisses the dialog.
        final MessageDialog dialog = new MessageDialog();
        Bundle args = new Bundle();
        args.putString(MessageDialog.MESSAGE_KEY, getString(R.string.msgAdExit));
        args.putString(MessageDialog.POSITIVE_KEY, getString(R.string.yes));
        args.putString(MessageDialog.NEGATIVE_KEY, getString(R.string.no));
        dialog.setArguments(args);
        dialog.setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.button1) {
                    getActivity().onBackPressed();
                }
                dialog.dismiss();
            }
        });
        dialog.show(getChildFragmentManager(), MessageDialog.TAG);
    }

    @Override
    public void onBackPressed2() {
        Logger.log(LOG_TAG, "called showInfo()");
    }

    @Override
    public boolean handleBackKey() {
        Logger.log(LOG_TAG, "called handleBackKey()");
        // The back key is always consumed here, and leaving happens only through the dialog's
        // button1.
        showExitDialog();
        return true;
    }


    @Override
    public void onTitleBack() {
    }

    @Override
    public boolean onLongPress() {
        // isCatchup is fixed to true in this class, so this branch depends only on whether the
        // fragment is resumed.
        if (isCatchup() && isResumed()) {
            FragmentTransaction trans = getChildFragmentManager().beginTransaction();

            // One transaction swaps the title bar for the control bar and detaches any channel bar
            // found under its tag.
            detachFragment(trans, TitleBarFragment.CLASS_NAME);
            addControlBar(trans, null);
            detachFragment(trans, ChannelBarFragment.CLASS_NAME);
            trans.commitAllowingStateLoss();

            // With the hide timer cancelled, the control bar stays up during scrolling. Clearing
            // adShowing makes the next single tap run showAdViews.
            cancelTimer(TimerHandler.MSG_HIDE);
            adShowing = false;
            Intent intent = new Intent(AdControllBarFragment.ACTION_START_HORIZONTAL_SCROLL);
            mbroadcastManager.sendBroadcast(intent);

            return true;
        }
        return false;
    }

    @Override
    public boolean onDoubleTap() {
        if (!isCatchup()) {
            return false;
        } else {
            // Restarts auto-hide and broadcasts the end of horizontal scrolling. Because isCatchup
            // is fixed to true, this path always returns true.
            resetTimer(TimerHandler.MSG_HIDE);
            Intent intent = new Intent(AdControllBarFragment.ACTION_STOP_HORIZONTAL_SCROLL);
            mbroadcastManager.sendBroadcast(intent);
            return true;
        }
    }

    @Override
    public void onPrevClicked() {

    }

    @Override
    public void onNextClicked() {

    }

    @Override
    public void onLockClicked() {

    }

    @Override
    public void onSettingsClicked() {

    }

    @Override
    public void onAspectClicked() {

    }

    @Override
    public void onShare() {

    }

    @Override
    public void onInfoClick() {

    }

    @Override
    public void showControls() {

    }

    @Override
    public void setSchedule(Schedule schedule) {

    }

    @Override
    public Schedule getCurrentSchedule() {
        return null;
    }

    @Override
    public Schedule getNextSchedule() {
        return null;
    }

    @Override
    public Schedule getPreviousSchedule() {
        return null;
    }

    @Override
    public Schedule findSchedule(String scId) {
        return null;
    }

    @Override
    public void onRetryClicked() {
        // Retry toggles the ad player between resumed and paused.
        adPlayer.toggleResumePause();
    }

    @Override
    public void togglePlayPause() {
        // The play/pause control opens the exit confirmation and does not touch playback.
        Logger.log(LOG_TAG, "called onExit() prepared :" + isCatchup());
        showExitDialog();
    }

    @Override
    public boolean isPlaying() {
        return adPlayer.isPlaying();
    }

    @Override
    public boolean isLive() {
        return false;
    }

    @Override
    public boolean isTimeshift() {
        return false;
    }

    @Override
    public boolean isCatchup() {
        // Reporting catch-up enables the long-press, double-tap and horizontal-scroll handling,
        // while isLive and isTimeshift stay false.
        return true;
    }

    @Override
    public boolean isTitleVisible() {
        return false;
    }

    @Override
    public boolean isMiniscreen() {
        return false;
    }


    @Override
    public void seekTo(int seekPosition) {
        // Seeking only restarts the hide countdown. The position is logged but not applied here.
        resetTimer(TimerHandler.MSG_HIDE);
        Logger.log(LOG_TAG, "onSeekStop:" + seekPosition);
    }

    @Override
    public void seekForward() {

    }

    @Override
    public void seekBackward() {
    }

    @Override
    public int getCurrentPosition() {
        int position = adPlayer.getCurrentPosition();
        Logger.log(LOG_TAG, "called getCurrentPosition() : duration : " + position);
        return position;
    }

    @Override
    public long getSeekPosition() {
        return 0;
    }

    @Override
    public int getDuration() {
        int dur = adPlayer.getDuration();
        // Only positive durations are cached in mDuration. A duration of 0 is still returned but
        // leaves the previous cached value unchanged.
        if ( dur > 0 ) {
            mDuration = dur;
        }
        Logger.log(LOG_TAG, "called getDuration() : duration : " + dur);
        return dur;
    }

    @Override
    public ChannelProduct getChannelProduct() {
        return null;
    }

    @Override
    public boolean isLoading() {
        return false;
    }

    @Override
    public Placement getAdPlacement() {
        Logger.log(LOG_TAG, "called getAdInfo()");
        return null;
    }

    @Override
    public VodInfo getVodInfo() {
        return mVodInfo;
    }

    @Override
    public void showSchedule(Schedule schedule) {

    }

    @Override
    public void updateViews() {

    }

    @Override
    public boolean onSingleTap() {
        Logger.log(LOG_TAG, "onTap " + adShowing);
        // Toggles by the stored flag, not by checking which child fragments are currently
        // attached.
        if (adShowing) {
            hideAdViews();
        } else {
            showAdViews();
        }
        return true;
    }

    @Override
    public void pausePlayback() {
    }

    @Override
    public void stopPlayback() {
    }

    public void showInfo() {
    }

    @Override
    public void hideControls() {
        hideAdViews();
    }

    @Override
    public void onTitleClick() {

    }

    @Override
    public int getTitleHeight() {
        return 1;
    }

    @Override
    public int getTitleTextSize() {
        return 0;
    }

    @Override
    public boolean onSwipeUp() {
        return false;
    }

    @Override
    public boolean onSwipeDown() {
        return false;
    }

    @Override
    public boolean onHorizontalScroll(float distance) {
        if (isCatchup() && isResumed()) {
            // Each scroll step cancels auto-hide and forwards the distance in a broadcast under
            // SCROLL_DISTANCE_KEY.
            cancelTimer(TimerHandler.MSG_HIDE);
            adShowing = false;
            Intent intent = new Intent(AdControllBarFragment.ACTION_HORIZONTAL_SCROLL);
            intent.putExtra(SCROLL_DISTANCE_KEY, distance);
            mbroadcastManager.sendBroadcast(intent);
            return true;
        }
        return false;
    }

    @Override
    public void onPlaylistItemClick(Vod vod) {

    }

    @Override
    public boolean isControlsVisible() {
        return false;
    }

    @Override
    public int getAdPosition() {
        return 0;
    }

    /**
     * Reuses any fragment found under its tag. A new one is created with args, kept in
     * titleBarFragment and given this as its callback. An existing detached one is re-attached
     * with the args it was first created with. setCustomAnimations is called first so that it
     * applies to the add or attach that follows.
     */
    private void addTitleBar(final FragmentTransaction trans, Bundle args) {
        final FragmentManager fm = getChildFragmentManager();
        final String tag = TitleBarFragment.CLASS_NAME;

        int frameId = VIEW_IDS.get(tag);
        Pair<Integer, Integer> animations = ANIMATIONS.get(tag);
        if (animations != null) {
            trans.setCustomAnimations(animations.first, animations.second);
        }
        Fragment f = fm.findFragmentByTag(tag);
        if (f == null) {
            f = Fragment.instantiate(getActivity(), tag, args);
            titleBarFragment =  (TitleBarFragment) f;
            titleBarFragment.setmTitleBarCallback(this);
            trans.add(frameId, f, tag);
        } else if (!f.isAdded()) {
            trans.attach(f);
        }
    }

    /**
     * Follows the same steps as addTitleBar for the ad control bar. controllBarFragment is set
     * only when the fragment is first created, and args are ignored on re-attach, so the null args
     * from onLongPress matter only the first time.
     */
    private void addControlBar(final FragmentTransaction trans, Bundle args) {
        final FragmentManager fm = getChildFragmentManager();
        final String tag = AdControllBarFragment.CLASS_NAME;

        int frameId = VIEW_IDS.get(tag);
        Pair<Integer, Integer> animations = ANIMATIONS.get(tag);
        if (animations != null) {
            trans.setCustomAnimations(animations.first, animations.second);
        }
        Fragment f = fm.findFragmentByTag(tag);
        if (f == null) {
            f = Fragment.instantiate(getActivity(), tag, args);
            controllBarFragment = (AdControllBarFragment) f;
            controllBarFragment.setmControlBarCallback(this);
            trans.add(frameId, f, tag);
        } else if (!f.isAdded()) {
            trans.attach(f);
        }
    }

    /**
     * Does nothing when no fragment has the tag or when that fragment is already detached. The
     * animation pair, if any, is set before the detach.
     */
    private void detachFragment(FragmentTransaction trans, String tag) {
        final FragmentManager fm = getChildFragmentManager();
        Fragment f = fm.findFragmentByTag(tag);
        if (f != null) {
            if (!f.isDetached()) {
                Pair<Integer, Integer> animations = ANIMATIONS.get(tag);
                if (animations != null) {
                    trans.setCustomAnimations(animations.first, animations.second);
                }
                trans.detach(f);
            }
        }
    }

    public void hideAdViews() {
        FragmentTransaction trans = getChildFragmentManager().beginTransaction();
        detachFragment(trans, TitleBarFragment.CLASS_NAME);
        detachFragment(trans, AdControllBarFragment.CLASS_NAME);
        // The detach is committed only while the fragment is resumed. The listener call and the
        // adShowing update happen either way.
        if (isResumed()) {
            trans.commitAllowingStateLoss();
        }
        if( adPlayer != null && adPlayer.getControllerListener() != null ) {
            adPlayer.getControllerListener().onHideController();
        }
        adShowing = false;
    }

    public void hideVolumeBar() {
        adPlayer.hideVolumeBar();
    }

    public boolean isAdShowing() {
        return adShowing;
    }

    public void showAdViews() {
        // When the fragment is not resumed nothing changes, including adShowing and the timer.
        if (!isResumed()) {
            return;
        }
        FragmentTransaction trans = getChildFragmentManager().beginTransaction();

        Bundle titleBarArgs = new Bundle();
        // HAS_ADS and PLAY_CONTROL_TYPE reach only a bar created by this call, not one that is
        // re-attached.
        titleBarArgs.putBoolean("HAS_ADS", true);
        addTitleBar(trans, titleBarArgs);

        Bundle controlBarArgs = new Bundle();
        controlBarArgs.putBoolean("PLAY_CONTROL_TYPE", playControlType);
        addControlBar(trans, controlBarArgs);

        trans.commitAllowingStateLoss();
        // Every show starts a fresh 3-second countdown to hideAdViews.
        resetTimer(TimerHandler.MSG_HIDE);
        adShowing = true;

        if( adPlayer != null && adPlayer.getControllerListener() != null ) {
            adPlayer.getControllerListener().onShowController();
        }
    }

    public static String getLogTag() {
        return LOG_TAG;
    }

}
