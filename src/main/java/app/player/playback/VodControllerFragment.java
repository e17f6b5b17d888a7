/*
 * Controls playback of on-demand programs and catchup schedules for a NavigationActivity host,
 * passing taps, gestures and control and title bar callbacks to a PlayBackFragment supplied
 * through setPlaybackFragment. The current item is kept in vodInfo. Next and previous items are
 * found by matching its id against the static sharedVods list, the global schedule list or the
 * session playlist, and each lookup writes its result into nextVodInfo and a position into
 * programIndex or catchupIndex. A single receiver, registered in onResume, handles local
 * broadcasts for media finish, progress, cast connection and checkpoint removal, and the system
 * headset broadcast. Showing controls adds control and title bar child fragments and arms a hide
 * message on ControllerHandler; before a switch to another item, the watched position is saved as
 * a checkpoint on a background thread.
 */
package app.player.playback;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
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
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.core.common.AppConfig;
import app.core.common.application.MainApplication;
import app.signup.MessageDialog;
import app.support.AppSession;
import app.support.CastManager;
import app.datetime.Logger;
import app.datetime.NetworkUtil;
import app.remote.ApiClient;
import app.model.DeepLinkState;
import app.playback2.VodPlaybackFragment;
import app.playback.channelbar.ChannelBarFragment;
import app.home.ui.PlaybackControlFragment;

import com.belretra.viettelottcommons.GlobalInfo;
import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.manager.AuthManager;
import com.belretra.viettelottcommons.manager.ChannelManager;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.CatchupVodInfo;
import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelottcommons.resource.Location;
import com.belretra.viettelottcommons.resource.Product;
import com.belretra.viettelottcommons.resource.ProgramVodInfo;
import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.resource.VodInfo;
import com.belretra.viettelottcommons.resource.response.PrepareVodRes;
import com.belretra.viettelphone.listener.OnItemImageTouchListener;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.playback.callback.ControlBarCallback;
import com.belretra.viettelphone.playback.callback.GestureListener;
import com.belretra.viettelphone.playback.callback.TitleBarCallback;
import com.belretra.viettelphone.playback.dialog.SeriesExitFragment;
import com.belretra.viettelphone.playback.fragment.component.ControlBarFragment;
import com.belretra.viettelphone.playback.fragment.component.EpisodeBarFragment;
import com.belretra.viettelphone.playback.fragment.component.TitleBarFragment;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.belretra.viettelphone.ui.fragment.LoginPairingFragment;
import com.belretra.viettelphone.ui.fragment.PlayBackFragment;
import com.belretra.viettelphone.ui.fragment.vod.EpisodeSeriesFragment;
import com.belretra.viettelphone.ui.fragment.vod.FragmentVodDetail;
import com.belretra.viettelphone.ui.fragment.vod.ListWatchingDialog;
import com.belretra.viettelphone.util.BackKeyHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;

/**
 * Almost every method reaches playbackFragment without a null check, so setPlaybackFragment must
 * run before the fragment is attached and its lifecycle callbacks start.
 */
public class VodControllerFragment extends PlaybackBaseFragment implements GestureListener, ControlBarCallback, TitleBarCallback, BackKeyHandler, ListWatchingDialog.OnClickPlaylistItem, OnItemImageTouchListener, EpisodeSeriesFragment.OnItemEpisodeClickListener {
    public static final String CLASS_NAME = VodControllerFragment.class.getName();
    public static final String SIMPLE_NAME = VodControllerFragment.class.getSimpleName();

    public static String getLogTag() {
        return SIMPLE_NAME;
    }

    public static final String PARAM_START_OFFSET = "VodControllerFragment.PARAM_START_OFFSET";
    /**
     * Extra key for the float distance that onVerticalScroll puts on the control bar's scroll
     * broadcast.
     */
    public static final String PARAM_SCROLL_DISTANCE = "VodControllerFragment.PARAM_SCROLL_DISTANCE";
    /**
     * When this local broadcast arrives, the current item's checkpoint is removed on a worker
     * thread.
     */
    public static final String ACTION_REMOVE_CHECKPOINT = "VodControllerFragment.ACTION_REMOVE_CHECKPOINT";
    public static final String ACTION_REFRESH_DATA = "VodControllerFragment.REFRESH_DATA";
    public static final String MINI_SCREEN_TAG = "MINI_SCREEN";

    /**
     * Each call to resetTimer or onTitleBack restarts this wait before the HIDE_TIMEOUT message
     * hides the controls.
     */
    public static final int DELAY_HIDE_MS = 3000;
    public static final int LONG_TIMEOUT_MS = 1000 * 60 * 5;
    public static final int SHORT_DELAY_MS = 1000 * 10;

    /**
     * Only the title bar and the control bar are registered. The lookups in replaceFragment and
     * resumePlayback unbox the result into an int, so any other class name throws
     * NullPointerException there.
     */
    public static final HashMap<String, Integer> FRAGMENT_CONTAINER_IDS = new HashMap<>();
    /**
     * Each entry holds an enter and an exit animation. Lookups check for null, so a class with no
     * entry, such as the channel bar, is detached without animation.
     */
    public static final HashMap<String, Pair<Integer, Integer>> FRAGMENT_ANIMATIONS = new HashMap<>();

    static {
        FRAGMENT_CONTAINER_IDS.put(TitleBarFragment.CLASS_NAME, R.id.title_bar_frame);
        FRAGMENT_CONTAINER_IDS.put(ControlBarFragment.className, R.id.control_bar_frame);

        FRAGMENT_ANIMATIONS.put(TitleBarFragment.CLASS_NAME, new Pair<>(R.anim.slide_in_top_old, R.anim.slide_out_top_old));
        FRAGMENT_ANIMATIONS.put(ControlBarFragment.className, new Pair<>(R.anim.fadein, R.anim.fadeout));
    }

    /**
     * Created eagerly when the class loads, and getInstance returns this object; the public
     * constructor still allows other instances to be created.
     */
    public static VodControllerFragment INSTANCE = new VodControllerFragment();

    public static VodControllerFragment getInstance() {
        return INSTANCE;
    }

    public PlayBackFragment playbackFragment;
    public PlayBackFragment.OnShowHideControllerListener showHideListener;
    /**
     * Holds either a ProgramVodInfo or a CatchupVodInfo. Many methods branch on that type or cast
     * to it, and getCurrentItem and the lookups expect a non-null value.
     */
    public VodInfo vodInfo;
    /**
     * Written as a side effect by every getNext and getPrevious lookup and by syncCurrentIndex.
     * showFinishDialog plays whatever this field holds.
     */
    public VodInfo nextVodInfo;
    /**
     * Start offset used by playProgramVod and playCatchup. advanceOrRestart sets it to 0, and
     * seekTo sets it to the requested position when it reloads a finished item.
     */
    public int startPosition;
    /**
     * Updated by pauseWithBroadcast, sendPauseStatus and the progress broadcast. resumeFromPause
     * seeks back to it.
     */
    public int pausedPosition;
    /**
     * resumePlayback and pausePlayback2 set it, and hideLoading clears it. onSingleTap uses it to
     * choose between those two, and isFullscreen returns it.
     */
    public boolean controlsVisible;
    public int initialPosition;
    public boolean isStarted;
    public ControlBarFragment controlBarFragment;
    public TitleBarFragment titleBarFragment;
    public View rootView;
    public ControllerHandler controllerHandler = new ControllerHandler();
    public NavigationActivity navigationActivity;
    /**
     * When set, seekTo and advanceOrRestart reload the whole item instead of seeking within the
     * player.
     */
    public boolean videoFinished;
    public Runnable pendingFinishRunnable;
    public boolean tvSyncVideoFinished;
    public AnimationHandler animationHandler = null;
    /**
     * Changes the item order: while set, getNextVodInfo follows the session playlist, and the
     * sharedVods and schedule order is not used.
     */
    public boolean playlistMode;
    public MessageDialog messageDialog;
    public MessageDialog pendingMessageDialog;
    public boolean dialogShown;
    public ArrayList<Vod> playlistVods;
    /**
     * The same receiver is registered with the local broadcast manager and with the activity for
     * the system headset broadcast, so it can run for either source.
     */
    public BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive after the activity starts finishing or the fragment is
            // removed are dropped, because the branches below use getActivity and child fragments.
            if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
                return;
            }
            String action = intent.getAction();
            Logger.log(SIMPLE_NAME, "action: " + action);
            if (ACTION_REFRESH_DATA.equals(action)) {
                // Replaces nextVodInfo only when the broadcast vod has the id of the pending next
                // item. With no next item, the id is compared against null, which never matches.
                Vod vod = intent.getParcelableExtra(Vod.class.getName());
                if ((vod != null) && vod.getId().equals(nextVodInfo != null && nextVodInfo.getVod() != null ? nextVodInfo.getVod().getId() : null)) {
                    nextVodInfo = new ProgramVodInfo(vod);
                }
            } else if ("GlobalActivity.ACTION_MEDIA_FINISHED".equals(action)) {
                if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
                    return;
                }
                Logger.log(getLogTag(), "ACTION_MEDIA_FINISHED");
                // The finish is recorded before the next item is looked up, so a later seek or
                // retry reloads the item instead of seeking in the ended stream.
                videoFinished = true;
                controlBarFragment.dimNext30();
                nextVodInfo = getNextVodInfo();
                if (nextVodInfo != null) {
                    if (nextVodInfo == null) {
                        if (getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                            getActivity().onBackPressed();
                        }
                    } else {
                        // The card is shown only for a program outside playlist mode;
                        // showFinishDialog then shows the series exit screen. In every other case
                        // it plays the next item at once.
                        boolean isShowCard = true;
                        if (nextVodInfo instanceof CatchupVodInfo)
                            isShowCard = false;
                        if (playlistMode)
                            isShowCard = false;
                        showFinishDialog(new Runnable() {
                            @Override
                            public void run() {
                                ((NavigationActivity) getActivity()).closePlayer(null);
                            }
                        }, videoFinished, false, isShowCard);
                    }

                } else if (getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    getActivity().onBackPressed();
                }

            } else if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
                // The headset plug broadcast reports state 0 for unplugged. The -1 default means a
                // missing extra never pauses, nor does the last state handed over at registration.
                // Only catchup pauses here.
                int state = intent.getIntExtra("state", -1);
                if (state == 0 && isCatchup() && !isInitialStickyBroadcast()) {
                    pauseWithBroadcast();
                }
            } else if ("GlobalActivity.ACTION_MEDIA_PROGRESS".equals(action)) {
                // Records the position so that resumeFromPause can return to it later.
                pausedPosition = getCurrentPosition();
            } else if (ACTION_REMOVE_CHECKPOINT.equals(action)) {
                Logger.log(getLogTag(), "FINISH VOD - mStartTime :  " + playbackFragment.getCurrentContentId() + ",mDuration : " + playbackFragment.getDuration());

                // The checkpoint is removed off the main thread. RESUME_RELOADING is sent only
                // after the removal call returns. The item is read here: the finish that follows
                // may already play the next one before the thread runs.
                final VodInfo info = vodInfo;
                final String contentId = playbackFragment.getCurrentContentId();
                final int duration = playbackFragment.getDuration();
                new Thread() {
                    @Override
                    public void run() {
                        info.removeCheckPoint(contentId, duration);
                        Intent intent = new Intent("RESUME_RELOADING");
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    }
                }.start();
            } else if ("isMiniscreenmode".equals(action)) {
                // setControlsEnabled has an empty body, so on this broadcast only hideLoading has
                // an effect.
                setControlsEnabled(true);
                hideLoading();
            } else if ("isNotMiniscreenmode".equals(action)) {
                setControlsEnabled(false);
            } else if ("CAST_CONNECT".equals(action)) {
                // Acts only while a cast session is connected and the activity has a current
                // fragment. The controls are shown first, then the current item and its local
                // position are handed to the cast manager.
                if (CastManager.getInstance().isCastConnected()) {

                    if (navigationActivity.getCurrentFragment() != null) {
                        resumePlayback();

                        if (vodInfo instanceof ProgramVodInfo) {
                            CastManager.getInstance().castVod(vodInfo.getVod(), playbackFragment.getCurrentPosition(), playlistMode);
                            broadcastManager.sendBroadcast(new Intent("CAST_VOD"));
                            // For a single program, or in playlist mode, the cast player view is
                            // closed after the hand-off; a series outside playlist mode keeps it
                            // open.
                            if (playlistMode || !vodInfo.getVod().isSeries()) {
                                navigationActivity.closeCastPlayer();
                            }
                        } else if (vodInfo instanceof CatchupVodInfo) {
                            CastManager.getInstance().castCatchup(vodInfo.getSchedule(), playbackFragment.getCurrentPosition());
                            broadcastManager.sendBroadcast(new Intent("CAST_CATCHUP"));
                        }
                    }

                }
            }
        }
    };

    /**
     * Index into GlobalInfo.getSchedules(). isMiniscreen compares it to the last index and
     * isControlsVisible compares it to 0.
     */
    public int catchupIndex = 0;
    /**
     * Index into sharedVods, compared against the list ends in the same way as catchupIndex.
     */
    public int programIndex = 0;

    /**
     * The control bar is told to stop scrolling first. The position is read before the player
     * stops, while the player still reports it.
     */
    private void pauseWithBroadcast() {
        Intent intent = new Intent(ControlBarFragment.stopScrollAction);
        broadcastManager.sendBroadcast(intent);

        pausedPosition = getCurrentPosition();
        playbackFragment.stopPlayback();

    }

    /**
     * A finished item is reloaded from position 0 through the program or catchup path; otherwise
     * the player simply starts again and the hide timer is rearmed.
     */
    private void advanceOrRestart() {
        if (videoFinished) {
            videoFinished = false;
            startPosition = 0;
            if (vodInfo instanceof ProgramVodInfo) {
                playProgramVod(vodInfo.getVod());
            } else {
                playCatchup((CatchupVodInfo) vodInfo);
            }
        } else {
            restartPlayback();
        }
    }

    /**
     * The hide timer is rearmed first, so the controls fade three seconds after playback restarts.
     */
    public void restartPlayback() {
        resetTimer(ControllerHandler.HIDE_TIMEOUT);
        playbackFragment.startPlayback();
    }

    /**
     * Finds the current item in its list and stores the current item itself, not the following
     * one, in nextVodInfo, with its index. Example: sharedVods [A, B, C] with B playing gives
     * programIndex 1 and nextVodInfo B. With no match, both indexes keep their earlier values.
     */
    private void syncCurrentIndex() {
        if (vodInfo instanceof CatchupVodInfo) {
            Schedule currentSchedule = vodInfo.getSchedule();
            ArrayList<Schedule> schedules = GlobalInfo.getSchedules();
            if (schedules != null && !schedules.isEmpty()) {
                int count = schedules.size();
                for (int i = 0; i < count; i++) {
                    if (schedules.get(i).getId().equals(currentSchedule.getId())) {
                        nextVodInfo = new CatchupVodInfo(schedules.get(i));
                        catchupIndex = i;
                        break;
                    }
                }
            }
        } else {
            // Only vods that return a single available product can match. A program whose entry
            // lacks one leaves programIndex unchanged.
            if (sharedVods != null && !sharedVods.isEmpty()) {
                int count = sharedVods.size();
                for (int i = 0; i < count; i++) {
                    Vod vod = sharedVods.get(i);
                    if (vod.getAvailableSingleProduct() != null) {
                        if (vod.getId().equals(vodInfo.getVod().getId())) {
                            nextVodInfo = new ProgramVodInfo(sharedVods.get(i));
                            programIndex = i;
                            break;
                        }
                    }

                }
            }
        }
    }

    /**
     * The player is started before the seek, because seekTo only moves the position of an open
     * stream unless the item has finished.
     */
    public void resumeFromPause() {
        if (!isPlaying()) {
            playbackFragment.startPlayback();
        }
        // If videoFinished is set, this reloads the item starting at pausedPosition.
        seekTo(pausedPosition);
    }

    /**
     * The position is always recorded. The checkpoint is only written past the two early returns
     * below.
     */
    public void sendPauseStatus() {
        Logger.log(SIMPLE_NAME, "called sendPauseStatus()");
        pausedPosition = getCurrentPosition();
        // anonymous users and very short positions leave no checkpoint
        if (AuthManager.resolveLevel() == AuthManager.AccessLevel.LEVEL1) {
            return;
        }
        // Example: a position of 800 returns here, while 1000 or more goes on to be written.
        if (pausedPosition < 1000) {
            return;
        }
        // Read here: callers go on to playVodInfo, which replaces the item before the thread runs.
        final VodInfo info = vodInfo;
        final String contentId = playbackFragment.getCurrentContentId();
        final int position = pausedPosition;
        final int duration = playbackFragment.getDuration();
        new Thread() {
            @Override
            public void run() {
                Logger.log(getLogTag(), "mPausedTime:" + position + " mDuration:" + duration);
                info.leaveCheckPoint(contentId, position, duration);
            }
        }.start();
    }

    public LocalBroadcastManager broadcastManager;
    public int pendingCode;

    /**
     * Casting to NavigationActivity means any other host activity throws ClassCastException.
     * broadcastManager exists only from this point, so receivers and broadcasts need the fragment
     * attached.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        navigationActivity = (NavigationActivity) activity;
        broadcastManager = LocalBroadcastManager.getInstance(navigationActivity);
    }

    /**
     * Episode bar touches are sent to onImageTouched.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        episodeBarFragment.setItemTouchListener(this);
        // Any title bar left from an earlier state is detached. detachFragment does nothing when
        // none is found, and the transaction is not committed here.
        detachFragment(getChildFragmentManager().beginTransaction(), TitleBarFragment.CLASS_NAME);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.log(SIMPLE_NAME, "called onActivityResult()");
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_controller, container, false);
        return rootView;
    }

    /**
     * attachBingleFragment uses playbackFragment, so the playback fragment must be set before the
     * view is created.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        attachBingleFragment();
        // Snapshot of the session playlist taken when the view is created. getNextVodInfo reads
        // the session playlist again each time it runs.
        playlistVods = AppSession.getInstance().getPlaylist();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Order of steps: arm the hide timer, show controls when the host's current fragment is a
     * PlaybackControlFragment, register the receiver, then either stop early for background play
     * or restart a lifecycle-paused player, and finally place the list indexes.
     */
    @Override
    public void onResume() {
        Logger.log(SIMPLE_NAME, "called onResume()-mPendingFinishDialogRunnable: " + pendingFinishRunnable);
        super.onResume();
        // Arming this before resumePlayback means the controls hide after three seconds, even
        // though resumePlayback rearms the timer again through onTitleBack.
        resetTimer(ControllerHandler.HIDE_TIMEOUT);
        Fragment currentFragment = navigationActivity.getCurrentFragment();
        if (currentFragment != null && currentFragment instanceof PlaybackControlFragment) {
            resumePlayback();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("REFRESH_DATA");
        filter.addAction("GlobalActivity.ACTION_MEDIA_FINISHED");
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(ACTION_REMOVE_CHECKPOINT);
        filter.addAction("isMiniscreenmode");
        filter.addAction("isNotMiniscreenmode");
        filter.addAction("CAST_CONNECT");
        filter.addAction("GlobalActivity.ACTION_MEDIA_PROGRESS");
        // Both registrations are paired with the unregister calls in onPause.
        broadcastManager.registerReceiver(actionReceiver, filter);
        // The system sends the headset plug broadcast, so it is received from the system.
        navigationActivity.registerReceiver(actionReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        // While background play is running, the player is left untouched and the indexes are not
        // synced.
        if (AppConfig.backgroundPlayEnabled && AppConfig.backgroundPlayActive && playbackFragment.isBackgroundPlaying()) {
            return;
        }
        // Only a player stopped by onPause is restarted, and only when playbackState is 0. The
        // flag is cleared so that a second resume does not start it again.
        if (playbackState == 0 && playbackFragment.isPausedByLifecycle()) {
            playbackFragment.startPlayback();
            playbackFragment.setPausedByLifecycle(false);
        }
        // The indexes are first moved to the last entry, so an item that syncCurrentIndex cannot
        // find is treated as the end of its list. Example: 5 vods and no match leave programIndex
        // at 4, so isMiniscreen is false.
        if (sharedVods != null && sharedVods.size() > 0) {
            programIndex = sharedVods.size() - 1;
        }
        if (GlobalInfo.getSchedules() != null && GlobalInfo.getSchedules().size() > 0) {
            catchupIndex = GlobalInfo.getSchedules().size() - 1;
        }
        syncCurrentIndex();
    }

    /**
     * The lifecycle flag is set before the player stops, while isPlaying still reports true, so
     * onResume knows to start it again.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (playbackFragment.isPlaying()) {
            playbackFragment.setPausedByLifecycle(true);
        }
        pauseWithBroadcast();
        // Both registrations are undone here; the receiver stays inactive until the next onResume.
        broadcastManager.unregisterReceiver(actionReceiver);
        navigationActivity.unregisterReceiver(actionReceiver);
    }

    @Override
    public void onStop() {
        super.onStop();
        broadcastManager.unregisterReceiver(actionReceiver);
    }

    /**
     * Pending hide and clear messages are removed so that none reach the fragment after detach.
     * The checkpoint is written last and still needs playbackFragment.
     */
    @Override
    public void onDetach() {
        Logger.log(SIMPLE_NAME, "called onDetach()");
        super.onDetach();
        controllerHandler.clearMessages();
        broadcastManager.unregisterReceiver(actionReceiver);
        sendPauseStatus();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (animationHandler != null) {
            animationHandler.removeCallbacksAndMessages(null);
        }
        broadcastManager.unregisterReceiver(actionReceiver);
    }

    /**
     * Runs only while resumed. A NullPointerException raised during dismissal is caught and
     * ignored.
     */
    private void dismissEpisodeBar() {
        if (!isResumed()) {
            return;
        }

        try {
            if (episodeBarFragment != null && episodeBarFragment.isAdded()) {
                episodeBarFragment.dismiss();
            }
        } catch (NullPointerException npe) {
        }
    }

    public int playbackState;
    /**
     * Static, so every instance shares it. onVodsLoaded and setSharedVods write it, getSharedVods
     * returns it, and the program lookups walk it.
     */
    public static ArrayList<Vod> sharedVods;
    public boolean backKeyDisabled = false;
    public boolean networkDialogShown;
    /**
     * Created together with the fragment and reused afterwards. onInfoClick shows it only when it
     * is not already added.
     */
    public EpisodeBarFragment episodeBarFragment = new EpisodeBarFragment();
    public boolean autoShowControls = true;

    public VodControllerFragment() {
        super();
    }

    /**
     * Acts only when the player is stopped: a finished item is reloaded from 0, any other item
     * restarts.
     */
    @Override
    public void seekBackward() {
        if (!playbackFragment.isPlaying()) {
            advanceOrRestart();
        }
    }

    @Override
    public void showControls() {
        if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
            return;
        }

        // Despite its name, this marks the current item finished and moves to the next one. In
        // playlist mode the next one is the playlist's. With a next item, the finish dialog is
        // called with isShowCard false, so the next item plays at once. Without one, a landscape
        // screen goes back.
        videoFinished = true;
        // Outside playlist mode, catchup moves through the schedule list and programs through
        // sharedVods. Playlist mode uses getNextVodInfo, which follows the session playlist.
        if (!playlistMode && vodInfo instanceof CatchupVodInfo) {
            nextVodInfo = getNextCatchupInfo();
        } else if (!playlistMode) {
            nextVodInfo = getNextProgramVodInfo();
        } else {
            nextVodInfo = getNextVodInfo();
        }
        if (nextVodInfo != null) {
            showFinishDialog(new Runnable() {
                @Override
                public void run() {
                    ((NavigationActivity) getActivity()).closePlayer(null);
                }
            }, videoFinished, false, false);
        } else if (getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            getActivity().onBackPressed();
        }
    }

    public void onPauseClicked() {
        if (playbackFragment.isPlaying()) {
            pauseWithBroadcast();
        }
    }

    public void stopPlayer() {
        playbackFragment.stopPlayback();
    }

    /**
     * Moves to the previous item using the stored indexes, then plays it through showFinishDialog
     * with no card. In playlist mode no lookup runs and nextVodInfo keeps its earlier value.
     */
    @Override
    public void stopPlayback() {

        if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
            return;
        }
        videoFinished = true;

        if (!playlistMode && vodInfo instanceof CatchupVodInfo) {
            nextVodInfo = getPreviousCatchupInfo();
        } else if (!playlistMode) {
            nextVodInfo = getPreviousProgramVod();
        }
        // Without a previous item, a landscape screen goes back and nothing else changes.
        if (nextVodInfo != null) {
            showFinishDialog(new Runnable() {
                @Override
                public void run() {
                    ((NavigationActivity) getActivity()).closePlayer(null);
                }
            }, videoFinished, false, false);
        } else if (getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public boolean isLive() {
        return playbackFragment != null && playbackFragment.isLive();
    }

    /**
     * Builds a debug label, for example "Title: Movie, Id: 42" for a program, or "Title: News, Id:
     * s7, ChId: c3" for catchup.
     */
    @Override
    public String getTitle() {
        if (vodInfo == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        builder.append("Title: ").append(vodInfo.getTitle()).append(", Id: ");
        if (vodInfo instanceof ProgramVodInfo) {
            builder.append(vodInfo.getVod().getId());
        } else if (vodInfo.getSchedule() != null) {
            builder.append(vodInfo.getSchedule().getId()).append(", ChId: ");
            // A schedule with no channel ends the label with "ChId: " followed by nothing.
            builder.append(vodInfo.getSchedule().getChannel() != null
                    ? vodInfo.getSchedule().getChannel().getId() : "");
        }
        return builder.toString();
    }

    @Override
    public int getCurrentPosition() {
        return playbackFragment == null ? 0 : playbackFragment.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return playbackFragment == null ? 0 : playbackFragment.getDuration();
    }

    /**
     * Returns the Vod for a program and the Schedule otherwise; a null vodInfo throws
     * NullPointerException.
     */
    @Override
    public Object getCurrentItem() {
        return vodInfo instanceof ProgramVodInfo ? vodInfo.getVod() : vodInfo.getSchedule();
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
    public ChannelProduct getChannelProduct() {
        return null;
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public boolean isLoading() {
        return playbackFragment.isLoading;
    }

    @Override
    public boolean isPlaying() {
        return playbackFragment.isPlaying();
    }

    @Override
    public PlayBackFragment getPlayback() {
        return playbackFragment;
    }

    @Override
    public Schedule findSchedule(String scheduleId) {
        return null;
    }

    @Override
    public long getSeekPosition() {
        return 0;
    }

    /**
     * True when a later item exists in the active list. Example: with 5 schedules, catchupIndex 2
     * gives true and catchupIndex 4 gives false; in playlist mode it is always false.
     */
    @Override
    public boolean isMiniscreen() {
        if (!playlistMode && vodInfo instanceof CatchupVodInfo) {
            return GlobalInfo.getSchedules() != null && GlobalInfo.getSchedules().size() > 0 && catchupIndex != GlobalInfo.getSchedules().size() - 1;
        }
        if (!playlistMode && sharedVods != null && !sharedVods.isEmpty() && programIndex != sharedVods.size() - 1) {
            return true;
        }
        return false;
    }


    @Override
    public void setControlsEnabled(boolean enabled) {
    }

    /**
     * Only closes the player's dialogs and the episode bar; this method shows nothing itself.
     */
    @Override
    public void showLoading() {
        playbackFragment.dismissDialogs();
        if (episodeBarFragment != null && episodeBarFragment.isAdded()) {
            episodeBarFragment.dismiss();
        }
    }

    @Override
    public void hideControls() {
        hideLoading();
    }

    /**
     * Hides the controls: both frames are set to gone, the visibility flag is cleared in this
     * fragment and in the player, and the listener is told.
     */
    @Override
    public void hideLoading() {
        if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
            return;
        }

        if (playbackFragment == null) {
            return;
        }
        // Uses rootView, so it needs onCreateView to have run.
        View controlBarFrame = rootView.findViewById(R.id.control_bar_frame);
        controlBarFrame.setVisibility(View.GONE);
        View titleBarFrame = rootView.findViewById(R.id.title_bar_frame);
        titleBarFrame.setVisibility(View.GONE);
        controlsVisible = false;
        playbackFragment.setControlsVisible(false);
        if (showHideListener != null) {
            showHideListener.onHideController();
        }
    }

    /**
     * Asks the playback fragment to attach its series exit fragment, but only while the fragment
     * is added to a live activity.
     */
    public void attachBingleFragment() {
        Log.e("player_dbg", "attachBingleFragment 3");
        if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
            return;
        }

        playbackFragment.attachSeriesExitFragment();

    }

    @Override
    public void showError() {
        playbackFragment.setMuted(true);
    }

    /**
     * Shows the controls despite the method's name: the frames are made visible, missing bars are
     * added, and the hide timer is armed.
     */
    @Override
    public void resumePlayback() {
        if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
            return;
        }

        if (playbackFragment == null) {
            return;
        }


        // Dialogs are dismissed even when the fragment is not resumed; the rest waits for the
        // resumed state.
        playbackFragment.dismissDialogs();

        // Without this check, commits and view changes could run while the fragment is paused.
        if (!isResumed()) {
            return;
        }

        navigationActivity.refreshLayoutOrientation();
        View controlBarFrame = rootView.findViewById(R.id.control_bar_frame);
        controlBarFrame.setVisibility(View.VISIBLE);
        View titleBarFrame = rootView.findViewById(R.id.title_bar_frame);
        titleBarFrame.setVisibility(View.VISIBLE);

        playbackFragment.setControlsVisible(true);

        // Each bar is added only when its container is empty, so repeated calls keep the existing
        // bar instances and their state.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        FragmentManager fragmentManager = getChildFragmentManager();
        int controlBarContainerId = FRAGMENT_CONTAINER_IDS.get(ControlBarFragment.className);
        int titleBarContainerId = FRAGMENT_CONTAINER_IDS.get(TitleBarFragment.CLASS_NAME);


        if (fragmentManager.findFragmentById(controlBarContainerId) == null) {
            Pair<Integer, Integer> animations = FRAGMENT_ANIMATIONS.get(ControlBarFragment.className);
            if (animations != null) {
                transaction.setCustomAnimations(animations.first, animations.second);
            }
            controlBarFragment = (ControlBarFragment) Fragment.instantiate(navigationActivity, ControlBarFragment.className, null);
            controlBarFragment.setmControlBarCallback(this);

            transaction.replace(controlBarContainerId, controlBarFragment, ControlBarFragment.className);
        }
        // setCustomAnimations applies to the operations added after it, so the control bar fades
        // while the title bar slides in from the top.
        if (fragmentManager.findFragmentById(titleBarContainerId) == null) {
            Pair<Integer, Integer> animations = FRAGMENT_ANIMATIONS.get(TitleBarFragment.CLASS_NAME);
            if (animations != null) {
                transaction.setCustomAnimations(animations.first, animations.second);
            }
            titleBarFragment = (TitleBarFragment) Fragment.instantiate(navigationActivity, TitleBarFragment.CLASS_NAME, null);
            titleBarFragment.setmTitleBarCallback(this);
            transaction.replace(titleBarContainerId, titleBarFragment, TitleBarFragment.CLASS_NAME);
        }

        if (getActivity() != null && !getActivity().isFinishing()) {
            transaction.commitAllowingStateLoss();
        }
        // onTitleBack rearms the three-second hide after the controls are shown.
        controlsVisible = true;
        onTitleBack();
        if (showHideListener != null) {
            showHideListener.onShowController();
        }
    }


    /**
     * Same display steps as resumePlayback, but without the orientation refresh, the player's
     * visibility flag or the hide timer, so the controls stay up until something else hides them.
     */
    @Override
    public void pausePlayback2() {

        playbackFragment.dismissDialogs();

        if (!isResumed()) {
            return;
        }

        View controlBarFrame = rootView.findViewById(R.id.control_bar_frame);
        controlBarFrame.setVisibility(View.VISIBLE);
        View titleBarFrame = rootView.findViewById(R.id.title_bar_frame);
        titleBarFrame.setVisibility(View.VISIBLE);

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        FragmentManager fragmentManager = getChildFragmentManager();
        int controlBarContainerId = FRAGMENT_CONTAINER_IDS.get(ControlBarFragment.className);
        int titleBarContainerId = FRAGMENT_CONTAINER_IDS.get(TitleBarFragment.CLASS_NAME);


        if (fragmentManager.findFragmentById(controlBarContainerId) == null) {
            Pair<Integer, Integer> animations = FRAGMENT_ANIMATIONS.get(ControlBarFragment.className);
            if (animations != null) {
                transaction.setCustomAnimations(animations.first, animations.second);
            }
            controlBarFragment = (ControlBarFragment) Fragment.instantiate(navigationActivity, ControlBarFragment.className, null);
            controlBarFragment.setmControlBarCallback(this);

            transaction.replace(controlBarContainerId, controlBarFragment, ControlBarFragment.className);
        }
        if (fragmentManager.findFragmentById(titleBarContainerId) == null) {
            Pair<Integer, Integer> animations = FRAGMENT_ANIMATIONS.get(TitleBarFragment.CLASS_NAME);
            if (animations != null) {
                transaction.setCustomAnimations(animations.first, animations.second);
            }
            titleBarFragment = (TitleBarFragment) Fragment.instantiate(navigationActivity, TitleBarFragment.CLASS_NAME, null);
            titleBarFragment.setmTitleBarCallback(this);
            transaction.replace(titleBarContainerId, titleBarFragment, TitleBarFragment.CLASS_NAME);
        }

        if (getActivity() != null && !getActivity().isFinishing()) {
            transaction.commitAllowingStateLoss();
        }
        controlsVisible = true;
        if (showHideListener != null) {
            showHideListener.onShowController();
        }
    }

    /**
     * Only refreshes the volume icon on an existing control bar; the player itself is not touched.
     */
    @Override
    public void releasePlayer() {
        if (null != controlBarFragment) {
            controlBarFragment.updateVolumeIcon();
        }
    }

    /**
     * Returns the controls' visibility flag.
     */
    @Override
    public boolean isFullscreen() {
        return controlsVisible;
    }

    /**
     * Called when the seek operation is finished.
     */
    @Override
    public void seekTo(int position) {
        // Live streams only seek within the stream, and -1 is ignored. The hide timer and the
        // finished state are not involved.
        if (isLive()) {
            if (position > -1) {
                playbackFragment.seekInStream(position);
            }
            return;
        }

        resetTimer(ControllerHandler.HIDE_TIMEOUT);

        Logger.log(SIMPLE_NAME, "onSeekStop:" + position);


        // Example: seekTo(30000) after the end of an item sets startPosition to 30000 and reloads
        // the item from there.
        if (videoFinished) {
            videoFinished = false;
            startPosition = position;
            if (vodInfo instanceof ProgramVodInfo) {
                playProgramVod(vodInfo.getVod());
            } else {
                playCatchup((CatchupVodInfo) vodInfo);
            }
        } else {
            if (position > -1) {
                playbackFragment.seekTo(position);
            }
        }
    }

    /**
     * The flag blocks a second dialog while one is open. The player stops before the dialog
     * appears, and dismissing it closes the player.
     */
    public void showNetworkChangedDialog() {
        if (networkDialogShown) {
            return;
        }
        stopPlayer();
        networkDialogShown = true;
        final MessageDialog dialog = new MessageDialog();
        Bundle bundle = new Bundle();
        bundle.putString(MessageDialog.ARG_TITLE, this.getString(R.string.notice));
        bundle.putString(MessageDialog.ARG_MESSAGE, this.getString(R.string.networkChangedWifiTo3G));
        bundle.putString(MessageDialog.ARG_BUTTON, this.getString(R.string.close));
        dialog.setArguments(bundle);
        dialog.setOnButtonClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }

                }
        );
        // After closing, a landscape screen is switched back to portrait.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                networkDialogShown = false;
                ((NavigationActivity) getActivity()).closePlayer(null);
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
     * Catchup only: a fresh control bar replaces the current one, the title and channel bars are
     * detached, and the control bar is told to start scrolling.
     */
    @Override
    public boolean onFling() {
        if (!isCatchup() || !isResumed()) {
            return false;
        }

        // All three fragment changes share one transaction, so they are applied together.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        detachFragment(transaction, TitleBarFragment.CLASS_NAME);
        replaceFragment(transaction, ControlBarFragment.className, null);
        detachFragment(transaction, ChannelBarFragment.CLASS_NAME);
        transaction.commitAllowingStateLoss();

        cancelTimer(ControllerHandler.HIDE_TIMEOUT);
        controlsVisible = false;
        Intent intent = new Intent(ControlBarFragment.startScrollAction);
        broadcastManager.sendBroadcast(intent);

        return true;
    }

    @Override
    public boolean onHorizontalScroll() {
        return false;
    }

    /**
     * Passes the scroll distance to the control bar.
     */
    @Override
    public boolean onVerticalScroll(float distance) {
        if (!isCatchup() || !isResumed()) {
            return false;
        }

        // Cancelling the hide keeps the control bar up while the scroll distance is sent.
        cancelTimer(ControllerHandler.HIDE_TIMEOUT);
        controlsVisible = false;
        Intent intent = new Intent(ControlBarFragment.scrollAction);
        intent.putExtra(PARAM_SCROLL_DISTANCE, distance);
        broadcastManager.sendBroadcast(intent);

        return true;
    }

    /**
     * Toggle ControlView visibility.
     */
    @Override
    public boolean onSingleTap() {
        // hideLoading hides the controls and resumePlayback shows them, depending on the flag.
        Logger.log(SIMPLE_NAME, "onTap " + controlsVisible);
        if (controlsVisible) {
            hideLoading();
        } else {
            resumePlayback();
        }
        return true;
    }


    /**
     * Catchup only: scrolling stops and the hide timer is rearmed.
     */
    @Override
    public boolean onDoubleTap() {
        if (!isCatchup()) {
            return false;
        }
        resetTimer(ControllerHandler.HIDE_TIMEOUT);

        Intent intent = new Intent(ControlBarFragment.stopScrollAction);
        broadcastManager.sendBroadcast(intent);

        return true;
    }

    /**
     * The hide timer is stopped during progress updates, so the controls stay visible until the
     * timer is rearmed.
     */
    @Override
    public void onProgressUpdate() {
        cancelTimer(ControllerHandler.HIDE_TIMEOUT);
    }

    @Override
    public void setSchedule(Schedule schedule) {
        playbackFragment.playSchedule(schedule);
    }

    public void setPlaylistMode(boolean enabled) {
        playlistMode = enabled;
    }

    /**
     * Removes the fragment in the activity's bingle container, if any. Both branches finish the
     * removal before returning: commitNow on API 24 and later, and a commit followed by
     * executePendingTransactions on older versions.
     */
    public void removeBingleFragment() {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        if (fragmentManager.findFragmentById(R.id.bingle) == null)
            return;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.remove(fragmentManager.findFragmentById(R.id.bingle));
        if (Build.VERSION.SDK_INT >= 24)
            transaction.commitNow();
        else {
            transaction.commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isCatchup() {
        return playbackFragment != null && playbackFragment.isCatchup();
    }

    public boolean isTvSyncVideoFinished() {
        return tvSyncVideoFinished;
    }

    public boolean isPlaylistMode() {
        return playlistMode;
    }

    @Override
    public void pausePlayback() {
    }

    /**
     * Cancelling first leaves at most one pending message of this kind. Example: calls at 0 s and
     * at 2 s hide the controls at 5 s, not at 3 s.
     */
    private void resetTimer(int what) {
        Logger.log(SIMPLE_NAME, "call : resetTimer " + what);
        cancelTimer(what);
        Message msg = Message.obtain();
        // The handler holds the fragment only through this weak reference, and skips the message
        // if the fragment has been collected.
        msg.obj = new WeakReference<VodControllerFragment>(this);
        msg.what = what;
        controllerHandler.sendMessageDelayed(msg, DELAY_HIDE_MS);
    }

    private void cancelTimer(int what) {
        controllerHandler.removeMessages(what);
    }

    public void setShowHideListener(PlayBackFragment.OnShowHideControllerListener listener) {
        this.showHideListener = listener;
    }

    public void setPlaybackFragment(PlayBackFragment fragment) {
        this.playbackFragment = fragment;
    }

    public int getPausedPosition() {
        return pausedPosition;
    }

    @Override
    public VodInfo getVodInfo() {
        return vodInfo;
    }

    public void setVodInfo(VodInfo vodInfo) {
        this.vodInfo = vodInfo;
    }

    /**
     * Opens an intent aimed at FragmentVodDetail with the program id bundled under
     * VOD_INFORMATION.
     */
    public void showVodDetail(ProgramVodInfo vodInfo) {
        Logger.log(SIMPLE_NAME, "called showInfo()");

        Intent intent = new Intent(navigationActivity, FragmentVodDetail.class);
        Bundle bundle = new Bundle();
        bundle.putString("PROGRAM_ID", vodInfo.getProgram().getId());
        intent.putExtra("VOD_INFORMATION", bundle);
        navigationActivity.startActivity(intent);
    }

    public void setPausedPosition(int pausedPosition) {
        this.pausedPosition = pausedPosition;
    }

    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    @Override
    public int getTitleHeight() {
        if (vodInfo instanceof ProgramVodInfo) {
            return playlistMode ? 2 : 4;
        } else {
            return 3;
        }
    }

    /**
     * True when an earlier item exists in the active list, for example programIndex 1 of 3; in
     * playlist mode it is always false.
     */
    @Override
    public boolean isControlsVisible() {
        if (!playlistMode && vodInfo instanceof CatchupVodInfo) {
            return GlobalInfo.getSchedules() != null && GlobalInfo.getSchedules().size() > 0 && catchupIndex != 0;
        }
        if (!playlistMode && sharedVods != null && !sharedVods.isEmpty() && programIndex != 0) {
            return true;
        }
        return false;
    }

    /**
     * Three paths: a TV-sync finish runs finishAction at once; without a card the next item plays
     * immediately; with a card the series exit screen lets the user choose. isVideoFinished is
     * only logged.
     */
    public void showFinishDialog(final Runnable finishAction, boolean isVideoFinished, boolean isTvSyncController, boolean isShowCard) {

        if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
            return;
        }

        Logger.log(SIMPLE_NAME, "called showFinishDialog()-isVideoFinished : " + isVideoFinished + " ,isTvSyncVideo : " + isTvSyncController);
        // finishAction runs only on this path; the other two paths never call it.
        if (isTvSyncController) {
            pendingFinishRunnable = null;
            tvSyncVideoFinished = true;
            finishAction.run();
        } else {
            // nextVodInfo must be non-null on this path, because it is played and then
            // dereferenced.
            if (!isShowCard) {
                // The checkpoint is written before playVodInfo, because sendPauseStatus reads the
                // outgoing item and position, which playVodInfo replaces.
                sendPauseStatus();
                playbackFragment.setResumePosition(-1);
                playVodInfo(nextVodInfo);
                AppSession.getInstance().recordWatched(nextVodInfo.getVod());
                Fragment currentFragment = ((NavigationActivity) getActivity()).getCurrentFragment();
                if (currentFragment instanceof VodPlaybackFragment) {
                    VodPlaybackFragment fragment = (VodPlaybackFragment) currentFragment;
                    fragment.playVod(nextVodInfo.getVod());
                }
            } else {
                // The next item is looked up again here, so the exit screen gets getNextVodInfo's
                // result rather than the caller's.
                pendingFinishRunnable = null;
                nextVodInfo = getNextVodInfo();

                playbackFragment.showSeriesExit(vodInfo, nextVodInfo, playlistMode, new SeriesExitFragment.Callback() {
                    @Override
                    public void onCountdownFinished() {

                    }

                    @Override
                    public void onExit() {
                        tvSyncVideoFinished = true;
                    }

                    @Override
                    public void onContinue() {
                        // Continue reloads a finished item from 0 or restarts the player.
                        advanceOrRestart();
                    }

                    // Uses the item from the exit screen, in the same order as the no-card path:
                    // checkpoint, play, record as watched, then update a VodPlaybackFragment host.
                    @Override
                    public void onPlayNext(VodInfo nextVodInfo, boolean isVideoFinished) {
                        if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
                            return;
                        }
                        sendPauseStatus();
                        playbackFragment.setResumePosition(-1);
                        playVodInfo(nextVodInfo);
                        AppSession.getInstance().recordWatched(nextVodInfo.getVod());
                        Fragment currentFragment = ((NavigationActivity) getActivity()).getCurrentFragment();
                        if (currentFragment instanceof VodPlaybackFragment) {
                            VodPlaybackFragment fragment = (VodPlaybackFragment) currentFragment;
                            fragment.playVod(nextVodInfo.getVod());
                        }
                    }
                });
            }
        }
    }

    /**
     * A new instance replaces whatever the container holds, so any state in the earlier bar is
     * lost.
     */
    private void replaceFragment(FragmentTransaction transaction, String fragmentClass, Bundle args) {
        FragmentManager fragmentManager = getChildFragmentManager();
        int containerId = FRAGMENT_CONTAINER_IDS.get(fragmentClass);
        Pair<Integer, Integer> animations = FRAGMENT_ANIMATIONS.get(fragmentClass);
        if (animations != null) {
            transaction.setCustomAnimations(animations.first, animations.second);
        }
        Fragment fragment = Fragment.instantiate(navigationActivity, fragmentClass, args);
        // Tagged with its class name, which detachFragment looks it up by.
        transaction.replace(containerId, fragment, fragmentClass);
    }

    /**
     * Finds the fragment by its tag. Nothing is done when it is absent or already detached.
     */
    private void detachFragment(FragmentTransaction transaction, String tag) {
        FragmentManager fragmentManager = getChildFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null && !fragment.isDetached()) {
            Pair<Integer, Integer> animations = FRAGMENT_ANIMATIONS.get(tag);
            if (animations != null) {
                transaction.setCustomAnimations(animations.first, animations.second);
            }
            // A detached fragment stays in the manager, so later tag lookups still find it.
            transaction.detach(fragment);
        }
    }

    /**
     * Programs play through playVod with position -1; every other type is cast to CatchupVodInfo.
     */
    public void playVodInfo(VodInfo vodInfo) {
        if (vodInfo instanceof ProgramVodInfo)
            playVod(vodInfo.getVod(), -1);
        else
            playCatchup((CatchupVodInfo) vodInfo);
    }

    /**
     * Writes the static list, which every instance then shares.
     */
    public void setSharedVods(ArrayList<Vod> list) {
        sharedVods = list;
    }

    /**
     * Matches the current schedule id and takes the entry after it. Example: ids [a, b, c] with b
     * playing returns c and sets catchupIndex 2; with c playing it returns null and leaves
     * nextVodInfo unchanged.
     */
    public VodInfo getNextCatchupInfo() {
        Schedule currentSchedule = vodInfo.getSchedule();
        ArrayList<Schedule> schedules = GlobalInfo.getSchedules();
        if (schedules == null || schedules.isEmpty()) {
            return null;
        }
        int count = schedules.size();
        for (int i = 0; i < count; i++) {
            if (schedules.get(i).getId().equals(currentSchedule.getId()) && i < count - 1) {
                nextVodInfo = new CatchupVodInfo(schedules.get(++i));
                catchupIndex = i;
                return nextVodInfo;
            }
        }
        return null;
    }

    /**
     * Uses the stored catchupIndex rather than the current id, so the index must be synced first.
     * Example: index 2 of 3 becomes 1, and that schedule is returned.
     */
    public VodInfo getPreviousCatchupInfo() {
        ArrayList<Schedule> schedules = GlobalInfo.getSchedules();
        if (schedules == null || schedules.isEmpty()) {
            return null;
        }
        int count = schedules.size();
        // An index outside 1 to count - 1, including 0 or one left over from a longer list,
        // returns null.
        if (catchupIndex >= 1 && catchupIndex < count) {
            nextVodInfo = new CatchupVodInfo(schedules.get(--catchupIndex));
            return nextVodInfo;
        } else if (catchupIndex == 0) {
            return null;
        }
        return null;
    }

    /**
     * Only an entry with a single available product can match the current vod; the following entry
     * is taken whether or not it has one.
     */
    public VodInfo getNextProgramVodInfo() {
        if (sharedVods == null || sharedVods.isEmpty()) {
            return null;
        }
        int count = sharedVods.size();

        for (int i = 0; i < count; i++) {
            Vod vod = sharedVods.get(i);
            // The i < count - 1 test stops the last entry from reading past the end of the list.
            if (vod.getAvailableSingleProduct() != null && vod.getId().equals(vodInfo.getVod().getId()) && i < count - 1) {
                nextVodInfo = new ProgramVodInfo(sharedVods.get(++i));
                programIndex = i;
                return nextVodInfo;
            }
        }
        return null;
    }

    /**
     * Same pattern as getPreviousCatchupInfo, applied to programIndex and sharedVods.
     */
    private VodInfo getPreviousProgramVod() {

        if (sharedVods == null || sharedVods.isEmpty()) {
            return null;
        }
        int count = sharedVods.size();

        if (programIndex >= 1 && programIndex < count) {
            nextVodInfo = new ProgramVodInfo(sharedVods.get(--programIndex));
            return nextVodInfo;
        } else if (programIndex == 0) {
            return null;
        }
        return null;

    }

    /**
     * The playlist or schedule search comes first. When it finds nothing, the sharedVods search
     * below still runs.
     */
    public VodInfo getNextVodInfo() {
        AppSession.getInstance().getPlaylist();
        if (playlistMode) {
            // Cleared so that a failed playlist search does not leave an older candidate in place.
            // The playlist path does not update programIndex.
            nextVodInfo = null;
            ArrayList<Vod> playlist = AppSession.getInstance().getPlaylist();
            if (playlist != null) {
                int count = playlist.size();
                for (int i = 0; i < count; i++) {
                    Vod vod = playlist.get(i);
                    if (vod.getAvailableSingleProduct() != null && vod.getId().equals(vodInfo.getVod().getId()) && i < count - 1) {
                        nextVodInfo = new ProgramVodInfo(playlist.get(++i));
                        return nextVodInfo;
                    }
                }
            }
        } else if (vodInfo instanceof CatchupVodInfo) {
            Schedule currentSchedule = vodInfo.getSchedule();
            ArrayList<Schedule> schedules = GlobalInfo.getSchedules();
            if (schedules == null || schedules.isEmpty()) {
                return null;
            }
            int count = schedules.size();
            for (int i = 0; i < count; i++) {
                if (schedules.get(i).getId().equals(currentSchedule.getId()) && i < count - 1) {
                    nextVodInfo = new CatchupVodInfo(schedules.get(++i));
                    catchupIndex = i;
                    return nextVodInfo;
                }
            }
        }

        // Also reached for a program outside playlist mode, which goes directly to this search.
        if (sharedVods == null || sharedVods.isEmpty()) {
            return null;
        }
        int count = sharedVods.size();

        for (int i = 0; i < count; i++) {
            Vod vod = sharedVods.get(i);
            if (vod.getAvailableSingleProduct() != null && vod.getId().equals(vodInfo.getVod().getId()) && i < count - 1) {
                nextVodInfo = new ProgramVodInfo(sharedVods.get(++i));
                programIndex = i;
                return nextVodInfo;
            }
        }
        return null;
    }

    private void sendPlayAdBroadcast(int time) {
        Intent intent = new Intent("GlobalActivity.ACTION_PLAY_AD");
        intent.putExtra(DeepLinkState.CHECK_POINT_KEY, time);
        broadcastManager.sendBroadcast(intent);
    }

    @Override
    public void seekForward() {
    }

    public void runAfterDelay(Runnable runnable, boolean mainThread) {
    }

    /**
     * Ends playback. For a program, RESUME_NOT_CHANGE is broadcast first; both paths pass whether
     * the player was playing.
     */
    @Override
    public void togglePlayPause() {
        Logger.log(SIMPLE_NAME, "called onExit()");
        if (!isCatchup()) {
            Logger.log(SIMPLE_NAME, "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
            Intent intent = new Intent("RESUME_NOT_CHANGE");
            broadcastManager.sendBroadcast(intent);
            playbackFragment.finishPlayback(isPlaying());
        } else {
            Logger.log(SIMPLE_NAME, "@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
            playbackFragment.finishPlayback(isPlaying());
        }
        return;
    }

    /**
     * @param position start position passed on to the player
     */
    public void playVod(Vod next, int position) {
        // Stops the current item and records its position first, then starts the new program from
        // the given position.
        pauseWithBroadcast();
        startPosition = position;
        vodInfo = new ProgramVodInfo(next);
        autoShowControls = true;
        videoFinished = false;
        playbackFragment.playProgram((ProgramVodInfo) vodInfo, true);
        attachBingleFragment();
    }


    /**
     * The player is given the info first in every case. Without a cast session it is then called
     * again with the vod and startPosition.
     */
    public void playProgramVod(Vod vod) {
        pauseWithBroadcast();
        vodInfo = new ProgramVodInfo(vod);
        playbackFragment.playVod((ProgramVodInfo) vodInfo);
        // While casting, encrypted content is not sent to the cast device; the host shows its
        // encrypted-content message instead.
        if (CastManager.getInstance().isCastConnected()) {
            // show warning dialog if watch encrypted content next.
            if (!hasEncryptedLocation(vod)) {
                int position = 0;
                // When the cast manager reports a position other than -1, the local position is
                // sent; otherwise casting starts at 0.
                if (CastManager.getInstance().getCastPosition() != -1L) {
                    position = playbackFragment.getCurrentPosition();
                }
                CastManager.getInstance().castVod(vodInfo.getVod(), position);
                Logger.log((Object) "TAG", " ChromeCastManager.getInstance().isChromeCastState() " + vodInfo.getVod().getProgram().getTitle(AppConfig.language));
                broadcastManager.sendBroadcast(new Intent("CAST_VOD"));
            } else {
                navigationActivity.showEncryptedMessage();
            }
        } else {
            this.autoShowControls = true;
            this.videoFinished = false;
            this.playbackFragment.playVod(vod, startPosition);
            attachBingleFragment();
        }
    }

    /**
     * A request for the catchup already playing returns at once. vodInfo is set before the player
     * call and videoFinished is cleared after it.
     */
    public void playCatchup(CatchupVodInfo info) {
        if (vodInfo != null && vodInfo instanceof CatchupVodInfo && ((CatchupVodInfo) vodInfo).getId().equals(info.getId())) {
            return;
        }
        pauseWithBroadcast();
        autoShowControls = true;
        vodInfo = info;
        playbackFragment.playCatchup(info, startPosition);
        videoFinished = false;
    }

    /**
     * True when any location of any product is marked as encrypted. Products with a null location
     * list are skipped.
     */
    private boolean hasEncryptedLocation(Vod vod) {

        // Proxy mode always reports no encryption.
        if (AppConfig.useProxy) {
            return false;
        }

        for (Product product : vod.getProduct()) {
            ArrayList<Location> locations = product.getLocations();
            if (locations == null) {
                continue;
            }

            for (Location location : locations) {
                if (location.isEncryption()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Toggling the mute also rearms the hide timer.
     */
    @Override
    public void onMuteClicked() {
        playbackFragment.toggleMute();
        onTitleBack();
    }


    /**
     * Called when the user push the back key.
     *
     * @return True if the back key event is has been consumed.
     */
    @Override
    public boolean handleBackKey() {
        // For a program, the back key is left to the host (false) after RESUME_NOT_CHANGE is
        // broadcast; for catchup, the player is stopped and the key is consumed.
        if (!isCatchup()) {
            Intent intent = new Intent("RESUME_NOT_CHANGE");
            broadcastManager.sendBroadcast(intent);
            return false;
        } else {
            pauseWithBroadcast();
        }
        return true;
    }

    @Override
    public boolean isTitleVisible() {
        return backKeyDisabled;
    }

    @Override
    public int getTitleTextSize() {
        return titleTextSize;
    }

    public int titleTextSize = -1;

    @Override
    public void showSchedule(Schedule schedule) {
        playbackFragment.showSettingsDialog();
    }

    /**
     * Does the same as resetTimer(HIDE_TIMEOUT) without the log line: it cancels, then schedules
     * the hide three seconds later.
     */
    @Override
    public void onTitleBack() {
        cancelTimer(ControllerHandler.HIDE_TIMEOUT);
        Message msg = Message.obtain();
        msg.obj = new WeakReference<VodControllerFragment>(this);
        msg.what = ControllerHandler.HIDE_TIMEOUT;
        controllerHandler.sendMessageDelayed(msg, DELAY_HIDE_MS);
    }

    /**
     * Shows login or pairing by access level, otherwise hands the vod over to the box.
     */
    @Override
    public void onTitleClick() {
        // LEVEL1 gets the full login dialog, LEVEL2 gets pairing only, and any other level hands
        // playback to the box.
        final AuthManager.AccessLevel level = AuthManager.resolveLevel();
        if (level == AuthManager.AccessLevel.LEVEL1) {
            showLoginPairingDialog(false);
        } else if (level == AuthManager.AccessLevel.LEVEL2) {
            showLoginPairingDialog(true);
        } else {
            // An existing box fragment is removed in the same transaction, so only one is present;
            // it is added without a container, carrying the item and the current position.
            FragmentManager fragManager = getChildFragmentManager();
            Fragment fragment = fragManager.findFragmentByTag(StbPlaybackFragment.CLASS_NAME);
            FragmentTransaction transaction = fragManager.beginTransaction();
            if (fragment != null) {
                transaction.remove(fragment);
            }
            Bundle args = new Bundle();
            args.putParcelable(VodInfo.class.getName(), vodInfo);
            args.putInt(StbPlaybackFragment.ARG_KEY, getCurrentPosition());
            fragment = Fragment.instantiate(getActivity(), StbPlaybackFragment.CLASS_NAME, args);
            transaction.add(fragment, StbPlaybackFragment.CLASS_NAME);
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Any dialog already present under the same tag is replaced. The finish callback removes this
     * instance through the same child manager.
     */
    private void showLoginPairingDialog(boolean pairingOnly) {
        Logger.log(SIMPLE_NAME, "called showLoginPairingDialog()- pairingOnly : " + pairingOnly);

        final FragmentManager fragManager = getChildFragmentManager();
        final LoginPairingFragment loginFragment = new LoginPairingFragment();
        // The fragment manager and the new instance are captured here, so the callback removes
        // exactly the dialog created by this call.
        loginFragment.setFinishCallback(new Runnable() {
            @Override
            public void run() {
                fragManager.beginTransaction().remove(loginFragment).commitAllowingStateLoss();
            }
        });
        Bundle args = new Bundle();
        args.putBoolean("PARAM_PAIRING_ONLY", pairingOnly);
        loginFragment.setArguments(args);
        Fragment fragment = fragManager.findFragmentByTag(LoginPairingFragment.FULL_NAME);
        FragmentTransaction transaction = fragManager.beginTransaction();
        if (fragment != null) {
            transaction.remove(fragment);
        }
        transaction.add(loginFragment, LoginPairingFragment.FULL_NAME);
        transaction.commitAllowingStateLoss();
    }

    /**
     * The transaction is committed even when no fragment has the tag, and it is then empty.
     */
    public void removeFragmentByTag(String tag) {
        FragmentManager fragManager = getChildFragmentManager();
        Fragment fragment = fragManager.findFragmentByTag(tag);
        FragmentTransaction transaction = fragManager.beginTransaction();
        if (fragment != null) {
            transaction.remove(fragment);
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Stops the player, opens the detail screen for programs only, and hides the controls.
     */
    @Override
    public void onBackPressed2() {
        Logger.log(SIMPLE_NAME, "called showInfo()");
        playbackFragment.stopPlayback();

        if (vodInfo instanceof ProgramVodInfo) {
            showVodDetail((ProgramVodInfo) vodInfo);
        }

        hideLoading();
    }

    /**
     * Live streams release a buffering player and pause otherwise. Non-live playback toggles: a
     * playing item is paused, and a stopped one is reloaded or restarted.
     */
    @Override
    public void onRetryClicked() {
        if (playbackFragment.isLive()) {
            if (playbackFragment.isBuffering()) {
                playbackFragment.releasePlayer();
            } else {
                playbackFragment.pausePlayback();
            }
        } else {
            if (isPlaying()) {
                pauseWithBroadcast();
            } else {
                advanceOrRestart();
            }
        }
    }

    @Override
    public boolean isTimeshift() {
        return playbackFragment.isTimeshift();
    }

    @Override
    public void onShare() {
    }

    @Override
    public void onAspectClicked() {
    }

    @Override
    public void onPrevClicked() {
    }

    @Override
    public void onNextClicked() {
    }

    @Override
    public void onSettingsClicked() {
    }

    @Override
    public void onLockClicked() {
    }

    public void onSubtitleClicked() {
    }

    /**
     * Builds the stream address for the current item and hands it to the callback, but only on
     * success. Programs send media type 0 with the program and product ids; catchup sends type 1
     * with the schedule id and its channel's id.
     */
    @Override
    public void onWindmillCallback(final WindmillCallback callback) {
        int mediaType;
        String[] productIds;
        boolean isOriginal = true;
        if (vodInfo instanceof ProgramVodInfo) {
            mediaType = 0;
            productIds = new String[]{((ProgramVodInfo) vodInfo).getProgram().getId(), ((ProgramVodInfo) vodInfo).getProduct().getId()};
            isOriginal = vodInfo.getVod().isRelatedVod == true || vodInfo.getVod().isSearchVod() == true ? false : true;
        } else if (vodInfo instanceof CatchupVodInfo) {
            mediaType = 1;
            ChannelProduct channelProduct = ChannelManager.getInstance().getChannelProduct(((CatchupVodInfo) vodInfo).getmSchedule().getChannel().getId());
            productIds = new String[]{((CatchupVodInfo) vodInfo).getId(), channelProduct.getChannel().getId()};
        } else {
            mediaType = 0;
            productIds = null;
        }

        // isOriginal is false when the vod came from related content or from search, and true in
        // every other case, including catchup.
        NetworkUtil.StreamRequest streamRequest = NetworkUtil.getConnectionType(this.getContext());
        // Errors and failures show a dialog and never call the given callback.
        ApiClient.getInstance().prepareVod(streamRequest, isOriginal, mediaType, new WindmillCallback() {

            @Override
            public void onError(ApiError error) {
                MainApplication.showApiAlertDialog(VodControllerFragment.this.getActivity(), VodControllerFragment.this.getChildFragmentManager(), error, null);
            }

            @Override
            public void onFailure(Call call, Throwable throwable) {
                MainApplication.showNetworkErrorDialog(VodControllerFragment.this.getActivity(), VodControllerFragment.this.getChildFragmentManager(), null);
            }

            @Override
            public void onSuccess(Object result) {
                PrepareVodRes res = ((PrepareVodRes) result);
                String locator = vodInfo.getLocator();
                // The authority is the first balancer address. The path is the item's locator,
                // followed by the AdaptiveType=HLS, VOD_RequestID and caller query parameters.
                Uri uri = new Uri.Builder().scheme("http")
                                           .encodedAuthority(res.getGsdm().getGlb_addresses().get(0))
                                           .appendPath(locator)
                                           .appendQueryParameter("AdaptiveType", "HLS")
                                           .appendQueryParameter("VOD_RequestID", res.getGsdm().getVod_request_id())
                                           .appendQueryParameter("caller", AppConfig.caller)
                                           .build();
                callback.onSuccess(uri.toString());
            }
        }, false, productIds);
    }

    /**
     * Follows the same order as the no-card finish: the old item's checkpoint, then the new vod,
     * the watched record and the host update.
     */
    @Override
    public void onEpisodeClick(Vod vod) {

        sendPauseStatus();
        playVodInfo(new ProgramVodInfo(vod));
        AppSession.getInstance().recordWatched(vod);
        Fragment currentFragment = ((NavigationActivity) getActivity()).getCurrentFragment();
        if (currentFragment instanceof VodPlaybackFragment) {
            VodPlaybackFragment fragment = (VodPlaybackFragment) currentFragment;
            fragment.playVod(vod);
        }
    }

    /**
     * Entry point for newly loaded data: the item and the shared list are stored, the bars are
     * refreshed, controls are shown, playback is decided, and the indexes are synced.
     */
    @Override
    public void onVodsLoaded(Object result, long max, ArrayList<Vod> vods) {
        if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
            return;
        }
        // A null result leaves every field as it was.
        if (result == null) {
            return;
        }

        vodInfo = (VodInfo) result;
        sharedVods = vods;

        if (null != controlBarFragment) {
            controlBarFragment.updateViews();
        }
        if (null != titleBarFragment) {
            titleBarFragment.updateViews();
        }

        attachBingleFragment();
        resumePlayback();

        // Plays when there is no cast session and auto-play is on, or when the cast state is
        // neither loading nor idle. Timeshift and every other case stop the player.
        if ((!CastManager.getInstance().isCastConnected() && AppConfig.isAutoPlayEnabled)
            || (CastManager.getInstance().getCastState() != CastManager.STATE_LOADING
                && CastManager.getInstance().getCastState() != CastManager.STATE_IDLE)) {
            if (!playbackFragment.isTimeshift()) {
                advanceOrRestart();
            } else {
                stopPlayer();
            }
        } else {
            Logger.log((Object) "cast_dbg", "setItemEpisodeClickListener");
            stopPlayer();
        }

        // Runs after playback starts, so programIndex and catchupIndex point at the newly loaded
        // item.
        syncCurrentIndex();
    }

    /**
     * Switches directly with playProgramVod; no checkpoint is written for the outgoing item.
     */
    @Override
    public void onPlaylistItemClick(Vod vod) {
        playProgramVod(vod);
    }

    // Touch on item at list
    @Override
    public void onImageTouched() {
        dismissEpisodeBar();
    }

    /**
     * The hide timer is cancelled, so the controls stay visible while the episode bar is open.
     */
    @Override
    public void onInfoClick() {
        cancelTimer(ControllerHandler.HIDE_TIMEOUT);

        // A bar that is already showing is not configured or shown a second time.
        if (episodeBarFragment.isAdded())
            return;

        episodeBarFragment.setCurrentVod(getVodInfo().getVod());
        episodeBarFragment.setItemTouchListener(this);
        episodeBarFragment.setLoader(this);
        episodeBarFragment.setEpisodes(sharedVods);
        episodeBarFragment.setEpisodeClickListener(this);
        episodeBarFragment.show(getChildFragmentManager(), EpisodeBarFragment.className);
    }

    private void clearPendingState() {
    }

    private void clearPendingDialog() {
        if (pendingMessageDialog != null) {
            clearPendingState();
        }
    }

    public void setInitialPosition(int position) {
        this.initialPosition = position;
    }

    /**
     * SHOW_CONTROLS puts fresh control and title bars in place, detaches the channel bar and arms
     * the hide timer; HIDE_CONTROLS detaches both bars.
     */
    public class AnimationHandler extends Handler {
        public static final int SHOW_CONTROLS = 0;
        public static final int HIDE_CONTROLS = 1;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            Logger.log(getLogTag(), "Animation Handler CALL : " + msg.what);
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

            switch (msg.what) {
                case SHOW_CONTROLS:
                    replaceFragment(transaction, ControlBarFragment.className, null);
                    replaceFragment(transaction, TitleBarFragment.CLASS_NAME, null);
                    detachFragment(transaction, ChannelBarFragment.CLASS_NAME);
                    transaction.commitAllowingStateLoss();
                    resetTimer(ControllerHandler.HIDE_TIMEOUT);
                    controlsVisible = true;
                    break;
                case HIDE_CONTROLS:
                    detachFragment(transaction, TitleBarFragment.CLASS_NAME);
                    detachFragment(transaction, ControlBarFragment.className);
                    // The detach is committed only while resumed, but the flag below is cleared in
                    // either case.
                    if (isResumed()) {
                        transaction.commitAllowingStateLoss();
                    }
                    controlsVisible = false;
                    break;
            }

        }
    }

    public static ArrayList<Vod> getSharedVods() {
        return sharedVods;
    }

    /**
     * Static, so it keeps no fragment reference of its own; each message carries the fragment as a
     * weak reference.
     */
    public static class ControllerHandler extends Handler {
        public static final int HIDE_TIMEOUT = 0;
        public static final int CLEAR_PENDING = 1;


        /**
         * Drops both pending message kinds; onDetach calls it.
         */
        public void clearMessages() {
            removeMessages(HIDE_TIMEOUT);
            removeMessages(CLEAR_PENDING);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message sent to this handler must carry a WeakReference to the fragment in
            // obj, or this cast fails.
            @SuppressWarnings("unchecked")
            VodControllerFragment fragment = ((WeakReference<VodControllerFragment>) msg.obj).get();
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                // Controls hide only while casting or playing, so a paused player keeps them on
                // screen.
                case HIDE_TIMEOUT:
                    if (CastManager.getInstance().isCastConnected())
                        fragment.hideLoading();
                    else if (fragment.isPlaying())
                        fragment.hideLoading();
                    break;
                case CLEAR_PENDING:
                    fragment.clearPendingDialog();
                    break;
            }
        }
    }
}
