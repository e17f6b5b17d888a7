/*
 * Controls live and time-shifted channel playback on top of a player fragment supplied through
 * setPlayerFragment. It keeps the channel list, the current channel's schedule list and an offset
 * behind live in timeShiftPositionMs, and derives the playing and live schedule indices from the
 * server clock. Gestures and control-bar and title-bar callbacks become seeks, pauses, channel
 * switches and dialogs, while PlaybackHandler hides the control and title frames after a delay
 * that onTitleBack restarts. A local broadcast receiver, registered in onResume and removed in
 * onPause, reacts to media-finished, miniscreen and cast-connect events. onWindmillCallback builds
 * the stream address and loads nearby schedules, which flow into onVodsLoaded to refresh indices,
 * bars and controls.
 */
package app.playback.controller;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.core.common.AppConfig;
import app.signup.MessageDialog;
import app.core.common.application.MainApplication;
import app.support.CastManager;
import app.support.EmployeeCodeStore;
import app.support.ServerClock;
import app.remote.ApiClient;
import app.datetime.Logger;
import app.datetime.NetworkUtil;
import app.core.IndexViewModel;
import app.player.playback.PlaybackBaseFragment;
import app.player.playback.StbPlaybackFragment;
import app.playback.channelbar.ChannelBarFragment;
import app.playback.CastPlaybackActivity;
import app.catchup.schedule.ChannelPlaybackFragment;

import com.belretra.viettelottcommons.GlobalInfo;
import com.belretra.viettelottcommons.activity.GlobalActivity;
import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.manager.AuthManager;
import com.belretra.viettelottcommons.manager.ChannelManager;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.Channel;
import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelottcommons.resource.OnMeContent;
import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.resource.VodInfo;
import com.belretra.viettelottcommons.resource.response.PrepareChannelRes;
import com.belretra.viettelottcommons.resource.response.ScheduleListRes;
import com.belretra.viettelphone.manager.RecordingManager;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.playback.callback.ControlBarCallback;
import com.belretra.viettelphone.playback.callback.GestureListener;
import com.belretra.viettelphone.playback.callback.TitleBarCallback;
import com.belretra.viettelphone.playback.dialog.LiveTVExitDialog;
import com.belretra.viettelphone.playback.dialog.TstvExitDialog;
import com.belretra.viettelphone.playback.fragment.component.CatchUpBarFragment;
import com.belretra.viettelphone.playback.fragment.component.ControlBarFragment;
import com.belretra.viettelphone.playback.fragment.component.TitleBarFragment;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.belretra.viettelphone.ui.fragment.LoginPairingFragment;
import com.belretra.viettelphone.ui.fragment.PlayBackFragment;
import com.belretra.viettelphone.ui.fragment.vod.ListWatchingDialog;
import com.belretra.viettelphone.util.BackKeyHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;

/**
 * The fragment implements the gesture, control-bar, title-bar, back-key and playlist-item
 * interfaces itself, so the child bars and the gesture layer call straight back into this
 * instance.
 */
public class LivePlaybackFragment extends PlaybackBaseFragment implements
        GestureListener,
        ControlBarCallback,
        TitleBarCallback,
        BackKeyHandler,
        ListWatchingDialog.OnClickPlaylistItem {

    public static final String TAG = LivePlaybackFragment.class.getName();
    public static final String SIMPLE_TAG = LivePlaybackFragment.class.getSimpleName();
    /**
     * The key is prefixed with the full class name, so it cannot clash with keys built from other
     * class names.
     */
    public static final String TIME_DISTANCE_PARAM = TAG + ".PARAM_TIME_DISTANCE";

    /**
     * This is the delay, in milliseconds, between onTitleBack queuing a hide message and
     * PlaybackHandler receiving it.
     */
    public static final int HIDE_DELAY_MS = 3000;

    /**
     * 3 * 2 * 60 * 60 * 1000 = 21,600,000 ms, which is six hours.
     */
    public static final int MAX_TIMESHIFT_MS = 3 * 2 * 60 * 60 * 1000;

    /**
     * Maps a child fragment's class name to the frame that holds it. replaceFragment and
     * showControlsWithTransition unbox the looked-up value into an int, so callers must pass a
     * class name that has an entry or the unboxing throws NullPointerException.
     */
    public static final HashMap<String, Integer> VIEW_ID_MAP = new HashMap<String, Integer>();

    /**
     * Each value pairs an enter and an exit animation resource for a class name. detachFragment
     * and both show paths set the pair on the transaction before changing that fragment, so the
     * animation applies to the change.
     */
    public static final HashMap<String, Pair<Integer, Integer>> ANIMATION_MAP = new HashMap<String, Pair<Integer, Integer>>();

    static {
        // Only the title bar and the control bar get frames and animations. ChannelBarFragment has
        // no entry, so detachFragment finds no animation pair for it and detaches it without one.
        VIEW_ID_MAP.put(TitleBarFragment.CLASS_NAME, R.id.title_bar_frame);
        VIEW_ID_MAP.put(ControlBarFragment.className, R.id.control_bar_frame);

        ANIMATION_MAP.put(TitleBarFragment.CLASS_NAME,
                new Pair<Integer, Integer>(R.anim.slide_in_top_old, R.anim.slide_out_top_old));
        ANIMATION_MAP.put(ControlBarFragment.className,
                new Pair<Integer, Integer>(R.anim.fadein, R.anim.fadeout));
    }

    /**
     * Every message must carry a WeakReference to the fragment in obj, because handleMessage casts
     * obj to that type. A pending hide message therefore does not keep a closed fragment in
     * memory.
     */
    public static class PlaybackHandler extends Handler {
        public static final int MSG_HIDE = 0;

        /**
         * onDetach calls this so that a hide queued for this handler cannot fire after the
         * fragment leaves its activity.
         */
        public void clearHideMessages() {
            removeMessages(MSG_HIDE);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // A null result means the fragment has already been collected, and the message is
            // dropped.
            LivePlaybackFragment fragment = ((WeakReference<LivePlaybackFragment>) msg.obj).get();
            if (fragment == null) return;

            // While casting, the controls always hide when the delay ends. Otherwise they hide
            // only if the local player is playing, so paused playback keeps its controls on screen
            // until the next tap.
            if (msg.what == MSG_HIDE) {
                if (CastManager.getInstance().isConnected()) {
                    fragment.hideLoading();
                    return;
                }
                if (fragment.isPlaying())
                    fragment.hideLoading();
            }
        }
    }

    /**
     * This handler is created together with the fragment, and every hide message for this fragment
     * is queued on it.
     */
    public PlaybackHandler handler = new PlaybackHandler();

    /**
     * Assigned in onCreate with the activity as scope. applyChannelPermission sets the selected
     * index on it, and onDetach resets that index to 0.
     */
    public IndexViewModel viewModel;

    public CatchUpBarFragment catchUpBarFragment = new CatchUpBarFragment();

    /**
     * Set in onCreateView to the screen density times 5. For example, a density of 2.0 gives 10.
     */
    public float dpScale;

    public LocalBroadcastManager broadcastManager;

    public PlayBackFragment.OnShowHideControllerListener showHideListener;

    /**
     * Set true by showControlsWithTransition. Set false by hideLoading and when a fling or
     * vertical scroll starts seeking. onSingleTap uses it to choose between hiding and showing,
     * and isFullscreen returns it.
     */
    public boolean controlsVisible;

    /**
     * locked and mode come from the HD flag and the rating of the playing schedule, through
     * setModeAndLock in updateScheduleIndices. isTitleVisible returns locked and getTitleTextSize
     * returns mode, which stays -1 until a schedule is chosen.
     */
    public boolean locked = false;
    public int mode = -1;
    /**
     * Milliseconds behind live, where 0 means live. seekTo, onVodsLoaded (seconds times 1000),
     * resetToLiveStart and resetPlaybackState write it. onWindmillCallback sends it to the server
     * in whole seconds.
     */
    public long timeShiftPositionMs;
    /**
     * Server time recorded by pauseLivePlayback. It is -1 after a resume or reset, and only values
     * above 0 count as paused in getSeekPosition and resumeLivePlayback.
     */
    public long pausedAtMs;
    /**
     * Set true when a fling or vertical scroll starts seeking, and false again on a double tap.
     */
    public boolean seeking;
    /**
     * The last position passed to seekTo. resumeLivePlayback writes it back to the control bar
     * after a resume that follows a pause.
     */
    public int lastSeekPosition;
    /**
     * onRetryClicked sets 1 after a pause and 0 after a resume, and getPlaybackState returns the
     * value. onResume resumes playback only while it is 0, which is also the initial value.
     */
    public int playbackState;

    public ControlBarFragment controlBarFragment;
    public TitleBarFragment titleBarFragment;
    /**
     * Filled from ChannelManager in loadChannels. channelIndex is the position of currentChannel
     * in this list, and the previous and next channel actions wrap around it.
     */
    public ArrayList<ChannelProduct> channelList;

    public PlayBackFragment playerFragment;

    /**
     * Replaced on each onVodsLoaded call, and set to null when no data arrives. Every index below
     * refers to this list.
     */
    public ArrayList<Schedule> schedules;

    public ChannelProduct currentChannel;
    public Schedule currentSchedule;
    public Schedule nextSchedule;

    /**
     * All three indices stay -1 until they are set. scheduleIndex points at the schedule being
     * played, and liveScheduleIndex points at the schedule that covers the current server time.
     */
    public int channelIndex = -1;
    public int scheduleIndex = -1;
    public int liveScheduleIndex = -1;
    /**
     * Stops a second network dialog from opening while one is on screen. The dialog's dismiss
     * listener clears it.
     */
    public boolean networkDialogShown;

    public View rootView;

    /**
     * Set in onAttach by casting the activity, so attaching to any other activity type throws
     * ClassCastException.
     */
    public CastPlaybackActivity host;

    public BroadcastReceiver playbackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive after the fragment has left its activity are ignored, because
            // the branches below use the host and the fragment's views.
            if (getActivity() == null || getActivity().isFinishing() || !isAdded())
                return;
            Logger.log(LivePlaybackFragment.getSimpleTag(), "called onReceive()");

            String action = intent.getAction();


            // These action strings match the ones added to the filter in onResume. The
            // channel-selected and headset actions are registered too, but no branch here handles
            // them.
            if ("GlobalActivity.ACTION_MEDIA_FINISHED".equals(action)) {
                getPlaybackHost(LivePlaybackFragment.this).closePlayer(null);

            } else if ("isMiniscreenmode".equals(action)) {
                setControlsEnabled(true);
                hideLoading();
            } else if ("isNotMiniscreenmode".equals(action)) {
                setControlsEnabled(false);
            }
            else if ("CAST_CONNECT".equals(action)) {
                // Acts only when a cast session is connected and the host has a current fragment.
                // An encrypted schedule stops remote playback. Otherwise the schedule is sent to
                // the cast device with the current offset behind live, and CAST_CHANNEL is
                // broadcast.
                if (CastManager.getInstance().isConnected() && getPlaybackHost(LivePlaybackFragment.this).getCurrentFragment() != null) {

                    resumePlayback();
                    Schedule schedule = getCurrentSchedule();
                    //For DRM channel
                    if (checkScheduleEncrypted(LivePlaybackFragment.this, schedule)) {
                        getPlaybackHost(LivePlaybackFragment.this).stopRemotePlayback();
                    } else {
                        CastManager.getInstance().castSchedule(getCurrentSchedule(), timeShiftPositionMs);
                        getBroadcastManager(LivePlaybackFragment.this).sendBroadcast(new Intent("CAST_CHANNEL"));
                    }
                }
            }
        }
    };


    /**
     * Pauses local playback and returns to offset 0. It then dims the forward-30 control, just as
     * seekTo does within 30 s of live.
     */
    @Override
    public void onShare() {
        pauseLivePlayback();
        resetToLiveStart(false);
        controlBarFragment.dimNext30();
    }

    /**
     * Both ad broadcasts go through broadcastManager, which is first assigned in onResume.
     */
    private void sendPlayAdBroadcast() {
        Intent intent = new Intent("GlobalActivity.ACTION_PLAY_AD");
        broadcastManager.sendBroadcast(intent);
    }

    private void sendNoPlayAdBroadcast() {
        Intent intent = new Intent("GlobalActivity.ACTION_NO_PLAY_AD");
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * The only work here is a refresh of the control bar's volume icon, done only when a control
     * bar exists.
     */
    @Override
    public void releasePlayer() {
        if (controlBarFragment != null) {
            controlBarFragment.updateVolumeIcon();
        }
    }

    @Override
    public void showError() {

    }

    /**
     * Does nothing when scheduleIndex is past the list or past the live schedule. At the live
     * schedule it returns to offset 0 unless already there. Otherwise it seeks the player to the
     * start of the next schedule, for example to 3,600,000 ms when that schedule began an hour
     * ago. schedules must be non-null for the size check.
     */
    @Override
    public void pausePlayback() {
        controlBarFragment.restorePrev30();
        if (scheduleIndex > schedules.size() - 1 || scheduleIndex > liveScheduleIndex) {
            return;
        } else if (scheduleIndex == liveScheduleIndex) {
            if (timeShiftPositionMs != 0) {
                timeShiftPositionMs = 0;
                playerFragment.seekTo(0);
            }
            return;
        }

        // This path seeks the player directly and leaves timeShiftPositionMs unchanged. A schedule
        // whose start is 0 causes no seek.
        Schedule schedule = getScheduleAt(scheduleIndex + 1);
        if (schedule != null) {
            if (schedule.getStart() != 0) {
                playerFragment.seekTo(ServerClock.getInstance().currentServerMillis() -
                        schedule.getStart());
            }
        }
    }

    @Override
    public void pausePlayback2() {
    }

    /**
     * Returns the player's catch-up state. playerFragment must be set.
     */
    public boolean isPlaybackReady() {
        return playerFragment.isCatchup();
    }

    /**
     * @return next Schedule in timeshift playlist
     */
    @Override
    public Schedule getNextSchedule() {
        return getScheduleAt(scheduleIndex + 1);
    }

    /**
     * @return previous Schedule in timeshift playlist
     */
    @Override
    public Schedule getPreviousSchedule() {
        return getScheduleAt(scheduleIndex - 1);
    }

    /**
     * @return current Schedule in timeshift playlist
     */
    @Override
    public Schedule getCurrentSchedule() {
        return getScheduleAt(scheduleIndex);
    }

    /**
     * Returns null, and logs the list and index, when schedules is null or the index falls outside
     * it. The previous, current and next getters therefore never throw at the ends of the list.
     */
    private Schedule getScheduleAt(int index) {
        if (schedules != null && index >= 0 && index < schedules.size()) {
            return schedules.get(index);
        }
        Logger.log(SIMPLE_TAG, "getSchedule null - mSchedules:" + schedules + " ,index:" + index);
        return null;
    }

    /**
     * Returns the first schedule whose id matches ignoring case, or null. schedules must be
     * non-null and every schedule must have a non-null id.
     */
    @Override
    public Schedule findSchedule(String id) {
        for (Schedule schedule : schedules) {
            if (schedule.getId().equalsIgnoreCase(id)) {
                return schedule;
            }
        }
        return null;
    }

    /**
     * @return time distance
     */
    @Override
    public long getSeekPosition() {
        long timeDistance = pausedAtMs > 0 && playerFragment != null && !playerFragment.isPlaying()
                ? ServerClock.getInstance().currentServerMillis() - pausedAtMs : 0;
        return timeShiftPositionMs + timeDistance;
    }

    /**
     * Always consumes the back key: it logs the seek position and then asks for confirmation
     * before closing the player.
     */
    @Override
    public boolean handleBackKey() {
        Logger.log(SIMPLE_TAG, "getTimeDistance() : " + getSeekPosition());

        showLiveTvExitDialog();
        return true;
    }

    /**
     * Exit closes the player through the host, and continue leaves playback as it is.
     */
    private void showLiveTvExitDialog() {
        LiveTVExitDialog dialog = new LiveTVExitDialog();
        dialog.setCallback(new LiveTVExitDialog.Callback() {
            @Override
            public void onExit() {
                getPlaybackHost(LivePlaybackFragment.this).closePlayer(null);
            }

            @Override
            public void onContinue() {
            }
        });
        dialog.show(getChildFragmentManager(), LiveTVExitDialog.TAG);
    }

    @Override
    public void seekForward() {
        showTstvExitDialog();
    }

    /**
     * Reads the current schedule with schedules.get, which is not bounds-checked like
     * getScheduleAt, so scheduleIndex must be a valid index. Exit seeks this controller to offset
     * 0, which is live, and then dismisses.
     */
    public void showTstvExitDialog() {
        final TstvExitDialog dialog = new TstvExitDialog();
        Bundle args = new Bundle();
        args.putParcelable(TstvExitDialog.EXTRA_SCHEDULE_INFO, schedules.get(scheduleIndex));
        dialog.setArguments(args);
        dialog.setCallback(new TstvExitDialog.Callback() {
            @Override
            public void onExit() {
                seekTo(0);
                dialog.dismiss();

            }

            @Override
            public void onContinue() {
            }
        });
        dialog.show(getChildFragmentManager(), TstvExitDialog.TAG);
    }

    /**
     * Always consumes the tap. Visible controls are hidden, and hidden ones are shown, which also
     * restarts the hide timer.
     */
    @Override
    public boolean onSingleTap() {
        Logger.log(SIMPLE_TAG, "onTap");

        if (controlsVisible) {
            hideLoading();
        } else {
            showControlsWithTransition(true);
        }
        return true;
    }

    @Override
    public boolean onHorizontalScroll() {
        return false;
    }

    /**
     * Only catch-up playback can be scrubbed. A channel without time-shift shows an alert and the
     * gesture is not consumed. Otherwise seek mode starts: the title and channel bars are
     * detached, a fresh control bar replaces the current one (replaceFragment stores it in
     * controlBarFragment), and the control bar is told by broadcast that scrolling has started.
     */
    @Override
    public boolean onFling() {
        if (!isCatchup()) {
            return false;
        }

        ChannelProduct product = getChannelProduct();
        if (product != null && !product.isTimeShift()) {
            showTimeShiftAlert();
            return false;
        }

        seeking = true;
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        detachFragment(transaction, TitleBarFragment.CLASS_NAME);
        replaceFragment(transaction, ControlBarFragment.className, null);
        detachFragment(transaction, ChannelBarFragment.CLASS_NAME);
        transaction.commitAllowingStateLoss();

        // The auto-hide is cancelled while seeking. onDoubleTap restarts it through onTitleBack.
        removeHideMessages(0);
        controlsVisible = false;

        Intent intent = new Intent(ControlBarFragment.startScrollAction);
        broadcastManager.sendBroadcast(intent);

        return true;
    }

    /**
     * Ends seek mode, restarts the hide timer and tells the control bar that scrolling has
     * stopped. Unlike onFling, a channel without time-shift gets no alert here; the gesture is
     * simply not consumed.
     */
    @Override
    public boolean onDoubleTap() {
        if (!isCatchup()) {
            return false;
        }

        ChannelProduct product = getChannelProduct();
        if (product != null && !product.isTimeShift()) {
            return false;
        }

        seeking = false;
        onTitleBack();

        Intent intent = new Intent(ControlBarFragment.stopScrollAction);
        broadcastManager.sendBroadcast(intent);

        return true;
    }

    /**
     * Passes the scroll distance to the control bar in a broadcast extra. Like a fling, it cancels
     * the auto-hide and marks the controls hidden.
     */
    @Override
    public boolean onVerticalScroll(float distance) {
        Logger.log(SIMPLE_TAG, "onVerticalScroll:" + distance);
        if (!isCatchup()) {
            return false;
        }

        ChannelProduct product = getChannelProduct();
        if (product != null && !product.isTimeShift()) {
            return false;
        }

        seeking = true;
        removeHideMessages(0);
        controlsVisible = false;

        Intent intent = new Intent(ControlBarFragment.scrollAction);
        intent.putExtra("VodControllerFragment.PARAM_SCROLL_DISTANCE", distance);
        broadcastManager.sendBroadcast(intent);

        return true;
    }

    /**
     * A one-button notice whose button only dismisses it. It is shown in the child fragment
     * manager, so it belongs to this fragment.
     */
    private void showTimeShiftAlert() {
        final MessageDialog dialog = new MessageDialog();
        Bundle args = new Bundle();
        args.putString(MessageDialog.ARG_TITLE, getString(R.string.notice));
        args.putString(MessageDialog.ARG_MESSAGE, getString(R.string.playback_timeshift_alert));
        args.putString(MessageDialog.ARG_BUTTON, getActivity().getString(R.string.ok));
        dialog.setArguments(args);
        dialog.setOnButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show(getChildFragmentManager(), MessageDialog.TAG);
    }

    /**
     * Pauses playback before showing the notice. Dismissing it by any route clears the guard,
     * closes the player and switches a landscape activity back to portrait.
     */
    public void showNetworkChangedDialog() {
        if (networkDialogShown) {
            return;
        }
        this.pauseLivePlayback();
        networkDialogShown = true;
        final MessageDialog dialog = new MessageDialog();
        Bundle args = new Bundle();
        args.putString(MessageDialog.ARG_TITLE, getString(R.string.notice));
        args.putString(MessageDialog.ARG_MESSAGE, getString(R.string.networkChangedWifiTo3G));
        args.putString(MessageDialog.ARG_BUTTON, getString(R.string.close));
        dialog.setArguments(args);
        dialog.setOnButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                networkDialogShown = false;
                getPlaybackHost(LivePlaybackFragment.this).closePlayer(null);
                if (getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        });
        dialog.show(getChildFragmentManager(), MessageDialog.TAG);
    }

    @Override
    public boolean onLongPress() {
        return false;
    }

    /**
     * Hiding the controls is done by hideLoading, which hides both bar frames.
     */
    @Override
    public void hideControls() {
        hideLoading();
    }

    /**
     * Despite what it is called, this hides the control and title frames, marks the controls
     * hidden on this fragment and on the player, and notifies the listener. It returns early
     * before the view exists, after the fragment leaves its activity, or when there is no player.
     */
    @Override
    public void hideLoading() {

        if (rootView == null)
            return;

        if (getActivity() == null || getActivity().isFinishing() || !isAdded() || playerFragment == null)
            return;

        rootView.findViewById(R.id.control_bar_frame).setVisibility(View.GONE);
        rootView.findViewById(R.id.title_bar_frame).setVisibility(View.GONE);

        controlsVisible = false;
        playerFragment.setControlsVisible(false);
        if (showHideListener != null)
            showHideListener.onHideController();
    }

    /**
     * Closes the player's dialogs and any catch-up bar that is currently added. playerFragment
     * must be set.
     */
    @Override
    public void showLoading() {
        playerFragment.dismissDialogs();
        if (catchUpBarFragment != null && catchUpBarFragment.isAdded()) {
            catchUpBarFragment.dismiss();
        }
    }

    /**
     * Returns 7 with no current schedule. Otherwise it uses the offset in whole seconds: 5 when
     * that is at most 1 and 6 above it. So 1,999 ms gives 1 and returns 5, while 2,000 ms gives 2
     * and returns 6.
     */
    @Override
    public int getTitleHeight() {
        return getCurrentSchedule() == null ? 7 :
                ((timeShiftPositionMs / 1000) <= 1 ? 5 : 6);
    }

    @Override
    public int getTitleTextSize() {
        return mode;
    }

    /**
     * Builds the title from the channel number, the schedule title in the configured language and
     * the channel id, leaving blanks for missing parts. It returns null when no channel is set.
     */
    @Override
    public String getTitle() {
        if (getChannelProduct() == null) return null;
        Schedule schedule = getCurrentSchedule();
        return "Channel number: " + getChannelProduct().getChannelNumber() + ", Schedule: "
                + (schedule != null ? schedule.getTitle(AppConfig.language) : "") + ", ChId: " + (getChannelProduct().getChannel() != null ? getChannelProduct().getChannel().getId() : "");
    }

    @Override
    public Object getCurrentItem() {
        return currentChannel;
    }

    @Override
    public boolean isTitleVisible() {
        return locked;
    }

    /**
     * Level-one users get the login and pairing fragment, and level-two users get it in
     * pairing-only mode. All other levels replace any existing StbPlaybackFragment with a new one
     * that receives the current channel under the Channel class name key.
     */
    @Override
    public void onTitleClick() {
        AuthManager.AccessLevel level = AuthManager.resolveLevel();
        if (level == AuthManager.AccessLevel.LEVEL1) {
            showLoginPairingDialog(false);
        } else if(level == AuthManager.AccessLevel.LEVEL2){
            showLoginPairingDialog(true);
        }else {
            FragmentManager fm = getChildFragmentManager();
            Fragment fragment = fm.findFragmentByTag(StbPlaybackFragment.CLASS_NAME);
            FragmentTransaction transaction = fm.beginTransaction();

            if (fragment != null) {
                transaction.remove(fragment);
            }

            Bundle args = new Bundle();
            args.putParcelable(Channel.class.getName(), getChannelProduct());

            transaction.add(Fragment
                    .instantiate(getActivity(), StbPlaybackFragment.CLASS_NAME, args),
                    StbPlaybackFragment.CLASS_NAME);

            transaction.commitAllowingStateLoss();
        }

    }

    /**
     * Restarts the hide timer: any pending hide is removed first, so each call pushes the hide
     * back to a full HIDE_DELAY_MS from now.
     */
    @Override
    public void onTitleBack() {
        removeHideMessages(0);
        Message msg = Message.obtain();
        msg.obj = new WeakReference<LivePlaybackFragment>(this);
        msg.what = PlaybackHandler.MSG_HIDE;
        handler.sendMessageDelayed(msg, HIDE_DELAY_MS);
    }

    /**
     * The argument is a message what value, and every caller passes 0, which equals
     * PlaybackHandler.MSG_HIDE.
     */
    private void removeHideMessages(int msg) {
        handler.removeMessages(msg);
    }

    /**
     * Level-one users get the login dialog. For everyone else it reads the current schedule's pid
     * and the channel's number and service id and logs them; it returns early when there is no
     * current schedule.
     */
    @Override
    public void onBackPressed2() {
        if (AuthManager.resolveLevel() == AuthManager.AccessLevel.LEVEL1) {
            showLoginPairingDialog(false);
        } else {

            Schedule schedule = getCurrentSchedule();
            if (schedule == null) return;
            String selectedPid = schedule.getPid();
            int channelNum = getChannelProduct().getNumber();
            String serviceID = getChannelProduct().getService_id();


            Logger.log(SIMPLE_TAG, "selected PID : " + selectedPid);
            Logger.log(SIMPLE_TAG, "selected channelNum : " + channelNum);
            Logger.log(SIMPLE_TAG, "selected serviceId : " + serviceID);

            RecordingManager.getInstance().isRecorded(selectedPid);
            schedule.getTitle(AppConfig.language);
        }
    }

    /**
     * Does nothing on the first schedule. Otherwise it seeks the player back to the start of the
     * current schedule, for example to 1,200,000 ms when that schedule began 20 minutes ago.
     * timeShiftPositionMs is left unchanged.
     */
    @Override
    public void onLockClicked() {
        if (scheduleIndex == 0) return;

        Schedule schedule = getScheduleAt(scheduleIndex);

        if (schedule != null) {
            if (schedule.getStart() != 0) {
                playerFragment.seekTo(ServerClock.getInstance().currentServerMillis() -
                        schedule.getStart());
            }
        }
    }

    /**
     * Counts schedules from the front that ended at or before the wall-clock time being played,
     * which assumes the list is in time order. With play at 19:30 and schedules 18–19 and 19–20,
     * the count stops at 1, the 19–20 schedule. If every schedule has ended, the count equals the
     * list size and getCurrentSchedule then returns null. schedules must be non-null.
     */
    @Override
    public void onNextClicked() {

        long timePlay = ServerClock.getInstance().currentServerMillis() - timeShiftPositionMs;
        int idx = 0;
        for (Schedule schedule : schedules) {
            if (schedule.getEnd() <= timePlay) {
                idx++;
            } else {
                break;
            }
        }
        onScheduleIndexChanged(idx);

    }

    /**
     * Steps to the previous channel and wraps from the first to the last, so with five channels
     * index 0 picks index 4. It does nothing while disconnected, and channelList must be
     * non-empty. The index and player change only after host.checkProgram succeeds, and a failure
     * leaves everything as it was.
     */
    @Override
    public void onPrevClicked() {

        if (NetworkUtil.getConnectionType(getActivity()) == NetworkUtil.StreamRequest.DISCONNECT) {
            return;
        }
        final ChannelProduct nextChannel;
        if (channelIndex >= 1) {
            nextChannel = channelList.get(channelIndex - 1);
        } else {
            nextChannel = channelList.get(channelList.size() - 1);
        }
        host.checkProgram(nextChannel, new GlobalActivity.CheckProgram() {
            @Override
            public void onChecked(OnMeContent onMeContent) {

                // The index is read again when the check returns and moved by the same wrap rule
                // that picked nextChannel.
                if (channelIndex >= 1) {
                    channelIndex--;
                } else if (channelIndex == 0) {
                    channelIndex = channelList.size() - 1;
                }
                ChannelManager channelManager = ChannelManager.getInstance();
                channelManager.setCurrentChannel(nextChannel);
                playerFragment.setChannel(nextChannel);
                playerFragment.seekTo(0);
                playChannel(LivePlaybackFragment.this, nextChannel);
            }

            @Override
            public void onFailed(GlobalActivity.CheckFailure serverError) {

            }
        });

    }

    /**
     * Seeks to the start of the previous schedule, with the offset capped at two hours. For
     * example, a start three hours ago gives 10,800,000 ms, which becomes 7,200,000 ms and dims
     * the back-30 control. An index below 1 or a missing schedule does nothing.
     */
    @Override
    public void onSettingsClicked() {
        if (scheduleIndex == 0) {
            return;
        }

        int index = scheduleIndex - 1;
        Schedule schedule = getScheduleAt(index);
        if (schedule == null) return;
        long diff = ServerClock.getInstance().currentServerMillis() - schedule.getStart();
        long duration = 2 * 60 * 60 * 1000;
        if (diff > duration) {
            controlBarFragment.dimPrev30();
            diff = duration;
        }
        playerFragment.seekTo(diff);
    }

    /**
     * Toggles between pause and resume from the player's current state and records 1 or 0 in
     * playbackState for onResume and getPlaybackState.
     */
    @Override
    public void onRetryClicked() {
        if (playerFragment.isPlaying()) {
            pauseLivePlayback();
            playbackState = 1;
        } else {
            resumeLivePlayback();
            playbackState = 0;
        }
    }

    /**
     * Cancels the pending hide so the controls stay visible while progress is being reported.
     */
    @Override
    public void onProgressUpdate() {
        removeHideMessages(0);
    }

    @Override
    public void onMuteClicked() {
        playerFragment.toggleMute();
        onTitleBack();
    }

    /**
     * Steps to the next channel and wraps from the last back to index 0. It does nothing while
     * disconnected, and channelList must be non-empty. On success the checked content, cast to
     * ChannelProduct, goes to the manager and the player, while playChannel receives the channel
     * picked beforehand.
     */
    @Override
    public void onAspectClicked() {
        if (NetworkUtil.getConnectionType(getActivity()) == NetworkUtil.StreamRequest.DISCONNECT) {
            return;
        }

        final ChannelProduct nextChannel;
        if (channelIndex < channelList.size() - 1) {
            nextChannel = channelList.get(channelIndex + 1);
        } else {
            nextChannel = channelList.get(0);
        }

        host.checkProgram(nextChannel, new GlobalActivity.CheckProgram() {
            @Override
            public void onChecked(OnMeContent onMeContent) {
                if (channelIndex < channelList.size() - 1) {
                    channelIndex++;
                } else {
                    channelIndex = 0;
                }

                ChannelProduct product = (ChannelProduct) onMeContent;
                ChannelManager channelManager = ChannelManager.getInstance();
                channelManager.setCurrentChannel(product);
                playerFragment.setChannel(product);
                playerFragment.seekTo(0);
                playChannel(LivePlaybackFragment.this, nextChannel);
            }

            @Override
            public void onFailed(GlobalActivity.CheckFailure serverError) {

            }
        });


    }

    @Override
    public boolean isFullscreen() {
        return controlsVisible;
    }

    @Override
    public boolean isPlaying() {
        return playerFragment != null && playerFragment.isPlaying();
    }

    /**
     * Reads the player's field directly, so unlike its neighbours it requires playerFragment to be
     * set.
     */
    @Override
    public boolean isLoading() {
        return playerFragment.isLoading;
    }

    @Override
    public boolean isLive() {
        // A time-shift channel is not live to the control bar: it shows -30 s, +30 s and play/pause.
        return playerFragment != null && playerFragment.isLive() && (currentChannel == null || !currentChannel.isTimeShift());
    }

    @Override
    public boolean isCatchup() {
        return playerFragment != null && playerFragment.isCatchup();
    }

    /**
     * In this class, resuming only shows the controls and restarts their hide timer.
     */
    @Override
    public void resumePlayback() {
        showControlsWithTransition(true);
    }

    /**
     * pause live playback
     */
    public void pauseLivePlayback() {
        // pausedAtMs is set after the player pauses, so getSeekPosition starts counting from this
        // moment.
        playerFragment.pausePlayback();
        // The pause time is recorded on the server clock, which resumeLivePlayback and
        // getSeekPosition measure against.
        pausedAtMs = ServerClock.getInstance().currentServerMillis();
    }


    /**
     * resume live playback
     */
    public void resumeLivePlayback() {
        // The time since the pause is measured on the server clock; with no recorded pause it
        // stays 0.
        long timeDistance = 0;
        if (pausedAtMs > 0) {
            timeDistance = (ServerClock.getInstance().currentServerMillis() - pausedAtMs);
        }

        // When the player reports itself paused, playback restarts through the host's
        // ChannelPlaybackFragment, with the elapsed time cast to int as the offset, and pausedAtMs
        // is kept. The cast wraps for gaps beyond Integer.MAX_VALUE ms, about 24.8 days.
        if (playerFragment.isPlayerPaused()) {
            Log.e("devuser", "playback error: " + (timeDistance > 0));
            Fragment fragment = host.getCurrentFragment();
            if (fragment != null && fragment instanceof ChannelPlaybackFragment) {
                ((ChannelPlaybackFragment) fragment).playWithOffset(timeDistance > 0, (int) (timeDistance));
            }
        } else {
            // Otherwise the video resumes. If time passed, the old control-bar position is
            // restored and the data is reloaded with the offset grown by the pause. For example,
            // 60,000 ms plus a 30,000 ms pause reloads at 90 s. The pause is then cleared to -1.
            playerFragment.resumeVideo();
            if (timeDistance > 0) {
                if (controlBarFragment != null)
                    controlBarFragment.setSeekPosition(lastSeekPosition);

                onVodsLoaded(schedules, (timeShiftPositionMs + timeDistance) / 1000, null);
            }
            pausedAtMs = -1;
        }
    }

    /**
     * The offset resets only when a channel is set, but the player seeks to 0 in every case.
     */
    public void resetToLiveStart(boolean updateProgress) {
        if (currentChannel != null) {
            timeShiftPositionMs = 0;
        }
        playerFragment.seekTo(0);
    }

    /**
     * position is in milliseconds behind live. The player seeks only when the target differs from
     * the stored offset by more than 1 s, so 60,500 against 60,000 changes nothing. A negative
     * position never seeks but still updates the buttons and lastSeekPosition. controlBarFragment
     * must be set.
     */
    @Override
    public void seekTo(int position) {
        Logger.log(SIMPLE_TAG, "onSeekStop:" + position + " " + timeShiftPositionMs);
        onTitleBack();

        if (position >= 0) {
            long target = position;
            if (Math.abs(target - timeShiftPositionMs) > 1000) {
                playerFragment.seekTo(target);
                timeShiftPositionMs = target;
            }
        }

        // The forward-30 control is dimmed within 30,000 ms of live, and the back-30 control at or
        // beyond 7,200,000 ms, which is two hours.
        if (position <= 30000) {
            controlBarFragment.dimNext30();
        } else {
            controlBarFragment.restoreNext30();
        }

        if (position >= 7200000) {
            controlBarFragment.dimPrev30();
        } else {
            controlBarFragment.restorePrev30();
        }

        controlBarFragment.setSeekPosition(position);
        Logger.log(SIMPLE_TAG, "position  = " + position);
        lastSeekPosition = position;
    }

    /**
     * Ignored while no schedules are loaded. When casting, a playing schedule whose id differs,
     * ignoring case, from the cast device's schedule, or any schedule when the device has none, is
     * pushed to the device and announced with a CAST_CHANNEL broadcast.
     */
    private void onScheduleIndexChanged(int scheduleIndex) {
        Logger.log(SIMPLE_TAG, "111111111111111111111called onScheduleLoader ()");

        if (schedules == null || schedules.isEmpty()) {
            Logger.log(SIMPLE_TAG, "2222222222222222222222222called onScheduleLoader ()");
            return;
        }

        this.scheduleIndex = scheduleIndex;

        //If connect, send isTimeshift to cast Device
        if (CastManager.getInstance().isConnected()) {
            Schedule playingSchedule = getCurrentSchedule();
            Schedule castSchedule = CastManager.getInstance().getCurrentSchedule();
            if (playingSchedule != null && (castSchedule == null || !playingSchedule.getId().equalsIgnoreCase(castSchedule.getId()))) {
                CastManager.getInstance().setCurrentSchedule(playingSchedule);
                broadcastManager.sendBroadcast(new Intent("CAST_CHANNEL"));
            }
        }
    }

    /**
     * Acts only while the fragment is resumed. A NullPointerException from the dismiss is caught
     * and ignored.
     */
    private void dismissTimeShiftBar() {
        if (!isResumed()) return;

        try {
            if (catchUpBarFragment != null && catchUpBarFragment.isAdded()) {
                catchUpBarFragment.dismiss();
            }
        } catch (NullPointerException npe) {
        }
    }


    public void restartHideTimer() {
        onTitleBack();
    }

    @Override
    public VodInfo getVodInfo() {
        return null;
    }

    @Override
    public void onInfoClick() {
    }

    @Override
    public int getCurrentPosition() {
        return 0;
    }

    @Override
    public int getDuration() {
        return 0;
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    /**
     * Fragment lifecycle functions
     */

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The view model is scoped to the activity, so other fragments of the same activity get
        // the same instance.
        super.onCreate(savedInstanceState);

        viewModel = ViewModelProviders.of(getActivity()).get(IndexViewModel.class);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        host = (CastPlaybackActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup group, Bundle savedInstanceState) {
        // The layout is inflated without attaching it to the container. hideLoading and
        // showControlsWithTransition find the bar frames through rootView.
        rootView = layoutInflater.inflate(R.layout.fragment_controller, group, false);

        dpScale = getResources().getDisplayMetrics().density * 5f;

        return rootView;
    }

    /**
     * Loading runs here, after onCreateView has set rootView, because onVodsLoaded shows controls
     * through it. With no schedules set beforehand, this first load passes null and an offset of
     * 0.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadChannels();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    /**
     * The receiver is removed here to match its registration in onResume. Catch-up playback that
     * is still running is paused, and the player is marked paused.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (broadcastManager != null)
            broadcastManager.unregisterReceiver(playbackReceiver);

        if (isCatchup() && playerFragment.isPlaying()) {
            pauseLivePlayback();
            playerFragment.setPaused(true);
        }
    }


    /**
     * Returns early if the fragment has left its activity; otherwise the hide timer restarts.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() == null || getActivity().isFinishing() || !isAdded())
            return;

        onTitleBack();

        // broadcastManager is first assigned here, so methods that send broadcasts need onResume
        // to have run. The receiver is registered before the ad check, so it is registered even
        // when that check returns early.
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter filter = new IntentFilter();

        filter.addAction(ChannelBarFragment.CHANNEL_SELECTED_ACTION);
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.addAction("GlobalActivity.ACTION_MEDIA_FINISHED");
        filter.addAction("isMiniscreenmode");
        filter.addAction("isNotMiniscreenmode");
        filter.addAction("CAST_CONNECT");

        broadcastManager.registerReceiver(playbackReceiver, filter);

        // While an ad surface is showing with both the ad and picture-in-picture flags on,
        // playback is left alone. Otherwise it resumes only if playbackState is 0 and the player
        // reports a resume pending.
        if (AppConfig.adEnabled == true && AppConfig.PIP_ENABLED == true &&
                playerFragment.isAdSurfaceVisible() == true) {
            return;
        }
        if (playbackState == 0 && playerFragment.isResumePendingState()) {
            Logger.log(SIMPLE_TAG, "devuser: resumePlayback onResume");
            resumeLivePlayback();
            playerFragment.setPaused(false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * Pending hides are cleared so that none fire after detach. The shared selection is reset to 0
     * and this fragment's observers on it are removed.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        handler.clearHideMessages();
        viewModel.setSelectedIndex(0);
        viewModel.getSelectedIndex().removeObservers(this);
    }

    @Override
    public boolean isTimeshift() {
        return playerFragment != null && playerFragment.isTimeshift();
    }

    @Override
    public ChannelProduct getChannelProduct() {
        return currentChannel;
    }

    @Override
    public void showControls() {
    }

    @Override
    public PlayBackFragment getPlayback() {
        return playerFragment;
    }

    @Override
    public void setControlsEnabled(boolean enabled) {
    }

    @Override
    public void onPlaylistItemClick(Vod vod) {
    }

    /**
     * The schedule argument is not read. The player's settings dialog opens instead.
     */
    @Override
    public void showSchedule(Schedule schedule) {
        playerFragment.showSettingsDialog();
    }

    private void updateSchedule(Schedule schedule) {
    }

    /**
     * replace fragment as given fragment type
     */
    private void replaceFragment(FragmentTransaction transaction, String className, Bundle args) {
        // Animations are set before replace so they apply to it. A new instance is always created,
        // and a new control bar is stored and wired to this fragment's callbacks, so later seekTo
        // calls reach the bar now on screen.
        FragmentManager fm = getChildFragmentManager();
        int frameId = VIEW_ID_MAP.get(className);

        Pair<Integer, Integer> anims = ANIMATION_MAP.get(className);
        if (anims != null) {
            transaction.setCustomAnimations(anims.first, anims.second);
        }

        Fragment fragment = Fragment.instantiate(host, className, args);
        if (fragment instanceof ControlBarFragment) {
            controlBarFragment = (ControlBarFragment) fragment;
            controlBarFragment.setmControlBarCallback(this);
        }
        transaction.replace(frameId, fragment);
    }

    private void attachChannelFragment(FragmentTransaction transaction, String className, ChannelProduct product) {

    }

    /**
     * Detaches only a fragment found under the class-name tag that is not already detached, adding
     * its animations first. Otherwise the transaction is left unchanged.
     */
    private void detachFragment(FragmentTransaction transaction, String className) {
        Fragment fragment = getChildFragmentManager().findFragmentByTag(className);
        if (fragment != null && !fragment.isDetached()) {
            Pair<Integer, Integer> anims = ANIMATION_MAP.get(className);
            if (anims != null) {
                transaction.setCustomAnimations(anims.first, anims.second);
            }
            transaction.detach(fragment);
        }
    }

    /**
     * Requires rootView, so it must run after onCreateView. It makes both frames visible, fills
     * only empty frames, commits only while the activity is alive, then marks the controls
     * visible, restarts the hide timer and notifies the listener.
     */
    public void showControlsWithTransition(boolean show) {
        if (getActivity() == null || getActivity().isFinishing() || !isAdded() || playerFragment == null)
            return;

        rootView.findViewById(R.id.control_bar_frame).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.title_bar_frame).setVisibility(View.VISIBLE);

        playerFragment.setControlsVisible(true);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

        FragmentManager fm = getChildFragmentManager();
        int controlsFrameId = VIEW_ID_MAP.get(ControlBarFragment.className);
        int titleFrameId = VIEW_ID_MAP.get(TitleBarFragment.CLASS_NAME);

        // An empty frame gets a new bar wired to this fragment's callbacks. A bar already in a
        // frame is kept, so its state survives repeated shows.
        if (fm.findFragmentById(controlsFrameId) == null) {
            Pair<Integer, Integer> anims = ANIMATION_MAP.get(ControlBarFragment.className);
            if (anims != null) {
                transaction.setCustomAnimations(anims.first, anims.second);
            }

            controlBarFragment = (ControlBarFragment) Fragment.instantiate(host,
                    ControlBarFragment.className, null);
            controlBarFragment.setmControlBarCallback(this);
            transaction.replace(controlsFrameId, controlBarFragment);
        }

        if (fm.findFragmentById(titleFrameId) == null) {
            Pair<Integer, Integer> anims = ANIMATION_MAP.get(TitleBarFragment.CLASS_NAME);
            if (anims != null) {
                transaction.setCustomAnimations(anims.first, anims.second);
            }

            titleBarFragment = (TitleBarFragment) Fragment.instantiate(host,
                    TitleBarFragment.CLASS_NAME, null);
            titleBarFragment.setmTitleBarCallback(this);

            transaction.replace(titleFrameId, titleBarFragment);
        }


        if (getActivity() != null && !getActivity().isFinishing())
            transaction.commitAllowingStateLoss();

        if (host instanceof NavigationActivity) {
            ((NavigationActivity) host).refreshLayoutOrientation();
        }

        controlsVisible = true;
        Logger.logObject("TAG", "resetTimer resetTimer ");
        onTitleBack();

        if (showHideListener != null) {
            showHideListener.onShowController();
        }
    }

    @Override
    public void setSchedule(Schedule schedule) {
        playerFragment.setSchedule(schedule);
    }

    private void ensureChannelSelected() {
        ChannelProduct product = (ChannelProduct) getCurrentItem();
        Schedule schedule = getCurrentSchedule();
    }

    /**
     * Returns false for a null channel. A level-one user gets the login dialog and false. Level
     * two passes only for free channels, and level three passes only when trial mode is off. Every
     * other case is false.
     */
    public boolean checkUserAuth(final ChannelProduct channelProduct) {
        Logger.log(SIMPLE_TAG, "called checkingUserAuth()");

        if (channelProduct == null) return false;


        boolean result = false;
        if (AuthManager.resolveLevel() == AuthManager.AccessLevel.LEVEL1) {
            showLoginPairingDialog(false);
            return false;
        } else if ((AuthManager.resolveLevel() == AuthManager.AccessLevel.LEVEL2 && channelProduct.isFree())
                || (!AppConfig.trialMode && AuthManager.resolveLevel() == AuthManager.AccessLevel.LEVEL3)) {
            result = true;
        }


        return result;
    }

    /**
     * Any existing instance under the same tag is removed in the same transaction, so only one is
     * present. It is added with a tag but no container, and its finish callback removes it again.
     */
    private void showLoginPairingDialog(boolean isPairingOnly) {
        Logger.log(SIMPLE_TAG, "called showLoginPairingDialog()-pairingOnly : " + isPairingOnly);

        final FragmentManager fragmentManager = getChildFragmentManager();
        final LoginPairingFragment fragment = new LoginPairingFragment();
        fragment.setFinishCallback(new Runnable() {
            @Override
            public void run() {
                fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
            }
        });
        Bundle args = new Bundle();
        args.putBoolean("PARAM_PAIRING_ONLY", isPairingOnly);
        fragment.setArguments(args);

        Fragment f = fragmentManager.findFragmentByTag(LoginPairingFragment.FULL_NAME);
        FragmentTransaction t = fragmentManager.beginTransaction();
        if (f != null) {
            t.remove(f);
        }
        t.add(fragment, LoginPairingFragment.FULL_NAME);
        t.commitAllowingStateLoss();
    }

    public void setNextSchedule(Schedule nextSchedule) {
        this.nextSchedule = nextSchedule;
    }

    public void setCurrentChannel(ChannelProduct currentChannel) {
        this.currentChannel = currentChannel;
    }

    public void setCurrentSchedule(Schedule currentSchedule) {
        this.currentSchedule = currentSchedule;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Both values come from the chosen schedule in updateScheduleIndices.
     */
    public void setModeAndLock(int mode, boolean locked) {
        this.mode = mode;
        this.locked = locked;
    }

    public void setSchedules(ArrayList<Schedule> schedules) {
        this.schedules = schedules;
    }

    public void setShowHideListener(PlayBackFragment.OnShowHideControllerListener showHideListener) {
        this.showHideListener = showHideListener;
    }

    /**
     * Sets the channel on the manager, on this fragment and on the player, then passes index
     * straight to the player's seekTo as a long. timeShiftPositionMs is not changed.
     */
    public void playChannelAt(ChannelProduct channel, int index) {

        ChannelManager channelManager = ChannelManager.getInstance();
        channelManager.setCurrentChannel(channel);
        this.currentChannel = channel;

        playerFragment.setChannel(channel);
        playerFragment.seekTo((long) index);
    }

    public void setPlayerFragment(PlayBackFragment playerFragment) {
        this.playerFragment = playerFragment;
    }


    /**
     * Takes the channel list from ChannelManager and reloads with whatever schedules are set and
     * an offset of 0. This also resolves the current channel's index and shows the controls.
     */
    public void loadChannels() {
        channelList = ChannelManager.getInstance().getChannelList();
        onVodsLoaded(schedules, 0, null);
    }

    @Override
    public void onWindmillCallback(final WindmillCallback callback) {
        NetworkUtil.StreamRequest networkType = NetworkUtil.getConnectionType(getContext());
        final ChannelProduct product = (ChannelProduct) getCurrentItem();
        // The request carries the network type, the current channel and the offset in
        // milliseconds. The error and failure results are passed on only while the fragment is
        // attached.
        ApiClient.getInstance().prepareChannel(networkType, product, timeShiftPositionMs, new WindmillCallback() {
            @Override
            public void onError(ApiError error) {
                if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
                    callback.onError(error);
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
                    callback.onFailure(call, t);
                }
            }

            @Override
            public void onSuccess(Object result) {
                // callback is called only while the fragment is attached. The error and failure
                // paths pass their result on to it as well.
                if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
                    PrepareChannelRes res = (PrepareChannelRes) result;
                    // The address uses http, the first returned server address as authority, the
                    // service id plus .m3u8 as path, HLS as adaptive type, the request id, and the
                    // offset in whole seconds. For example, an offset of 90,500 ms sends
                    // TIMESHIFT=90. At least one server address must be returned.
                    Uri uri = new Uri.Builder().scheme("http").encodedAuthority(res.getGlbAddress().get(0))
                            .appendPath(String.format("%s.m3u8", product.getService_id()))
                            .appendQueryParameter("AdaptiveType", "HLS")
                            .appendQueryParameter("VOD_RequestID", res.getRequestId())
                            .appendQueryParameter("TIMESHIFT", String.valueOf(timeShiftPositionMs / 1000L)).build();
                    // The channel's schedules around now reach the controller: the title bar, timeshift and casting read them.
                    long now = ServerClock.getInstance().currentServerMillis();
                    // The window spans one day either side of now, since 86,400,000 ms is 24
                    // hours.
                    ApiClient.getInstance().getSchedules(product.getChannel().getId(), now - 86400000L, now + 86400000L, 10000, new WindmillCallback() {
                        @Override
                        public void onSuccess(Object response) {
                            // The offset is read when the response arrives, so a seek made in the
                            // meantime is kept. Error and failure results are ignored.
                            onVodsLoaded(((ScheduleListRes) response).getData(), timeShiftPositionMs / 1000, null);
                        }

                        @Override
                        public void onError(ApiError error) {
                        }

                        @Override
                        public void onFailure(Call call, Throwable t) {
                        }
                    });
                    callback.onSuccess(uri.toString());
                }
            }
        });
    }

    /**
     * Ignored when the fragment has left its activity. dataObject must be an ArrayList of Schedule
     * or null, because it is cast without a check, and timeshiftPosition is in seconds.
     */
    @Override
    public void onVodsLoaded(Object dataObject, long timeshiftPosition, ArrayList<Vod> recordings) {

        Logger.log(SIMPLE_TAG, "Live onLoadedData");

        if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
            return;
        }

        // The channel is read before restoreChannelIndex, which needs it, and the offset is set
        // before updateScheduleIndices, which reads it. The method carries on even if
        // restoreChannelIndex showed its error dialog.
        currentChannel = ChannelManager.getInstance().getCurrentChannel();
        timeShiftPositionMs = timeshiftPosition * 1000;

        restoreChannelIndex();

        if (dataObject != null) {
            schedules = (ArrayList<Schedule>) dataObject;

            updateScheduleIndices();
        } else {
            schedules = null;
        }

        // Both bars redraw from the new data, and the control bar's seek position returns to 0.
        if (controlBarFragment != null) {
            controlBarFragment.updateViews();
            controlBarFragment.setSeekPosition(0);
        }

        if (titleBarFragment != null) {
            titleBarFragment.updateViews();
        }

        Schedule schedule = getCurrentSchedule();
        if (schedule != null) {
            // The pid of the playing schedule is stored in EmployeeCodeStore.
            EmployeeCodeStore.getInstance().setCode(schedule.getPid());
        }

        showControlsWithTransition(true);

        // Pauses only when the cast state is STATE_CONNECTED and either a cast session is
        // connected or automatic resume is off.
        if (CastManager.getInstance().isConnected() || (!AppConfig.AUTO_RESUME_ENABLED)) {
            if (CastManager.getInstance().getCastState() == CastManager.STATE_CONNECTED) {
                pauseLivePlayback();
            }
        }

    }

    /**
     * A missing list or channel shows an error dialog that closes the player when dismissed.
     * Otherwise an index of -1 becomes 0, and the first channel with an equal id sets the index.
     * With no match, the previous index, or 0, stays.
     */
    public void restoreChannelIndex() {
        if (channelList == null || currentChannel == null) {
            MainApplication.showErrorDialog(host, host.getSupportFragmentManager(), "",
                    getString(R.string.cannotWatchContent),
                    new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            getPlaybackHost(LivePlaybackFragment.this).closePlayer(null);
                        }
                    });
            return;
        }

        if (channelIndex < 0) {
            channelIndex = 0;
        }

        for (int i = 0; i < channelList.size(); i++) {
            if (currentChannel.getId().equals(channelList.get(i).getId())) {
                channelIndex = i;
                break;
            }
        }
    }

    /**
     * Both indices use half-open ranges, start inclusive and end exclusive. The loop does not
     * break, so with overlapping schedules the last match wins. The chosen schedule's rating and
     * HD flag then become mode and locked.
     */
    public void updateScheduleIndices() {
        if (schedules == null) return;

        long now = ServerClock.getInstance().currentServerMillis();
        // Wall-clock time being played. For example, with now at 20:00 and timeShiftPositionMs at
        // 1,800,000, playedTime is 19:30.
        long playedTime = now - timeShiftPositionMs;

        int curIndex = -1;

        for (int i = 0, n = schedules.size(); i < n; i++) {
            Schedule schedule = schedules.get(i);
            if (schedule.getStart() <= playedTime && playedTime < schedule.getEnd()) {
                curIndex = i;
            }
            if (schedule.getStart() <= now && now < schedule.getEnd()) {
                liveScheduleIndex = i;
            }
        }

        // When no schedule covers playedTime, the index falls back to the first schedule rather than
        // staying -1. liveScheduleIndex keeps its previous value when no schedule covers now.
        if (curIndex == -1) curIndex = 0;

        if (!schedules.isEmpty() && curIndex < schedules.size()) {
            Schedule schedule = schedules.get(curIndex);
            setModeAndLock(schedule.getRating(), schedule.isHd());
        }

        scheduleIndex = curIndex;
        // While a channel is cast, a channel picked here goes to the device once its schedules load.
        if (CastManager.getInstance().isCastingLive()) onScheduleIndexChanged(curIndex);
    }

    @Override
    public void stopPlayback() {

    }

    /**
     * Passes the player's current playing state back to the player. The log text is kept as it
     * stands.
     */
    @Override
    public void togglePlayPause() {
        Logger.log(SIMPLE_TAG, "called onExit()");

        if (playerFragment != null) {
            playerFragment.setPlaying(isPlaying());
        }
    }

    @Override
    public boolean isMiniscreen() {
        return false;
    }

    public void onChannelListClicked() {
    }

    public void onFavoriteClicked() {
    }

    public void onRecordClicked() {
    }

    @Override
    public void seekBackward() {
    }

    @Override
    public boolean isControlsVisible() {
        return false;
    }

    /**
     * Clears the offset and the pause, then restarts the host's ChannelPlaybackFragment, if it is
     * current, at offset 0.
     */
    public void resetPlaybackState() {
        timeShiftPositionMs = 0;
        pausedAtMs = -1;

        Fragment fragment = host.getCurrentFragment();
        if (fragment != null && fragment instanceof ChannelPlaybackFragment) {
            ((ChannelPlaybackFragment) fragment).playWithOffset(false, 0);
        }
    }

    /**
     * A channel with an active live game selects index 1. Otherwise -1 is set only when
     * AppConfig.liveGameMode is on, and the selection is left as it was when it is off.
     */
    private void applyChannelPermission(ChannelProduct product) {
        if (GlobalInfo.isLiveGameActive(product.getService_id())) {
            viewModel.setSelectedIndex(1);
        } else if (AppConfig.liveGameMode) {
            viewModel.setSelectedIndex(-1);
        }
    }

    /**
     * Only applies the live-game selection index. The callers set the channel on the manager and
     * the player themselves.
     */
    public static void playChannel(LivePlaybackFragment fragment, ChannelProduct channel) {
        fragment.applyChannelPermission(channel);
    }

    public static CastPlaybackActivity getPlaybackHost(LivePlaybackFragment liveTVFragment) {
        return liveTVFragment.host;
    }

    public static int getChannelIndex(LivePlaybackFragment liveTVFragment) {
        return liveTVFragment.channelIndex;
    }

    /**
     * Stores the index without a bounds check and returns it.
     */
    public static int setChannelIndex(LivePlaybackFragment liveTVFragment, int index) {
        liveTVFragment.channelIndex = index;
        return index;
    }

    public static ArrayList getChannelList(LivePlaybackFragment liveTVFragment) {
        return liveTVFragment.channelList;
    }

    public static PlayBackFragment getPlayerFragment(LivePlaybackFragment liveTVFragment) {
        return liveTVFragment.playerFragment;
    }

    /**
     * Post-increment returns the value before the change, with no wrap: an index of 3 returns 3
     * and leaves 4. decrementChannelIndex works the same way downward.
     */
    public static int incrementChannelIndex(LivePlaybackFragment liveTVFragment) {
        return liveTVFragment.channelIndex++;
    }

    public static int decrementChannelIndex(LivePlaybackFragment liveTVFragment) {
        return liveTVFragment.channelIndex--;
    }

    public static LocalBroadcastManager getBroadcastManager(LivePlaybackFragment liveTVFragment) {
        return liveTVFragment.broadcastManager;
    }

    public static boolean checkScheduleEncrypted(LivePlaybackFragment liveTVFragment, Schedule schedule) {
        return liveTVFragment.isScheduleEncrypted(schedule);
    }

    public static String getSimpleTag() {
        return SIMPLE_TAG;
    }

    /**
     * check if current schedule is DRM or not
     */
    private boolean isScheduleEncrypted(Schedule schedule) {
        if (AppConfig.useProxy) {
            return false;
        }
        if (schedule == null) return false;

        String channelId = schedule.getChannel().getId();
        if (AppConfig.ENCRYPTION_CHECK_ENABLED == false) {
            return false;
        }
        ChannelProduct product = ChannelManager.getInstance().getChannelProduct(channelId);
        if (product == null) return false;
        if (product.isEncryption() == true) {
            return true;
        }
        return false;
    }
}
