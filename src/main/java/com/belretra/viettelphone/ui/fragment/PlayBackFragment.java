/*
 * Hosts the video surface and puts in a controller child fragment that matches the play mode, then
 * drives one stream at a time. requestStream asks the controller for a URL, and playUrl starts the
 * VideoPlayback at the resume or start offset. The player's events come back through a
 * PlaybackEventListener set on the view. Once video starts, timers check the KPlusManager status
 * and the trial allowance, and an ad decision is loaded that can put a pre-roll in a child
 * AdPlayerFragment, whose finish broadcast resumes the content. stopPlayback stops a stream once
 * and reports completion through the complete listener after the player reports it is down.
 */
package com.belretra.viettelphone.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ad.sdk.AdContext;
import app.core.common.AppConfig;
import app.core.common.application.MainApplication;
import app.datetime.Logger;
import app.player.PlayerConfig;
import app.player.playback.PlaybackBaseFragment;
import app.player.playback.VodControllerFragment;
import app.player.quality.StreamSet;
import app.player.quality.VideoQualityDialog;
import app.playback.controller.LivePlaybackFragment;
import app.remote.AdLoader;

import com.belretra.media.AltiPlayer;
import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.manager.ChannelManager;
import com.belretra.viettelottcommons.playback.OnCompleteListener;
import com.belretra.viettelottcommons.playback.OnPrepareListener;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.CatchupVodInfo;
import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelottcommons.resource.DataTrial;
import com.belretra.viettelottcommons.resource.KPlusManager;
import com.belretra.viettelottcommons.resource.ProgramVodInfo;
import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.resource.VodInfo;
import com.belretra.viettelottcommons.resource.ads.Ad;
import com.belretra.viettelottcommons.resource.ads.Placement;
import com.belretra.viettelottcommons.resource.ads.PlacementDecision;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.playback.VideoPlayback;
import com.belretra.viettelphone.playback.ad.AdManager;
import com.belretra.viettelphone.playback.dialog.SeriesExitFragment;
import com.belretra.viettelphone.playback.fragment.AdPlayerFragment;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;

/**
 * The player fragment: a VideoPlayback view with a controller over it (LivePlaybackFragment for a
 * channel, VodControllerFragment for a VOD or a catch-up). The controller resolves the stream URL
 * (onWindmillCallback), this fragment plays it, reports the player's events through
 * PlaybackEventListener, runs the K+ and trial checks while playing, and hands the ad breaks to
 * AdPlayerFragment.
 */
public class PlayBackFragment extends Fragment {
    public static final String TAG = PlayBackFragment.class.getSimpleName();

    /** Play modes, as ChannelPlaybackFragment hands them: a schedule (catch-up) or a channel. */
    public static final int MODE_SCHEDULE = 1;
    /**
     * isLive compares playMode with MODE_CHANNEL; the initial 0 is neither mode and selects the
     * VOD controller.
     */
    public static final int MODE_CHANNEL = 2;

    /**
     * The only message StartHandler acts on; stopProgressUpdates removes pending ones.
     */
    public static final int MSG_VIDEO_STARTED = 1;

    /** Shown and hidden with the controller. */
    public interface OnShowHideControllerListener {
        void onShowController();

        void onHideController();
    }

    /**
     * Statics shared by all instances; lastRequestId and lastGlbAddress come from the last URL
     * passed to setPlaybackUri and are sent with ad requests and ad breaks.
     */
    public static long playStartTime = -1;
    public static String lastRequestId;
    public static String lastGlbAddress;
    public static boolean playbackFinished = false;
    /** The rendition index chosen last in the quality dialog, and the language position. */
    public static int selectedQuality = 0;
    public static int selectedLanguage = 0;
    /** The trial time watched in this run of the app, over all players. */
    public static long trialWatchedMillis = 0;

    /**
     * True from requestStream until video starts or an error arrives; isBuffering also requires
     * the player to be unprepared.
     */
    public boolean isLoading = false;
    /**
     * -1 means none; at 0 or more, playUrl starts from it instead of startPosition, and
     * resetPlayer sets it back to -1.
     */
    public long resumePositionMillis = -1;
    /**
     * showTimeshowAd shows the first placement of this decision; while it is null, nothing is
     * shown.
     */
    public PlacementDecision currentImageDecision;

    public VideoPlayback videoPlayback;
    public ProgressBar progressBar;
    public ImageView logo;
    public ImageView imageAd;
    /**
     * Replaced only by setupControllerFragment, which keeps one child fragment in frameController
     * at a time.
     */
    public PlaybackBaseFragment controller;
    public AdPlayerFragment adPlayerFragment;
    public SeriesExitFragment seriesExitFragment;
    public AdManager adManager;
    public AdContext adContext;
    public OnShowHideControllerListener showHideListener;
    public OnCompleteListener completeListener;
    public OnPrepareListener prepareListener;

    /**
     * Starts at 0; MODE_CHANNEL makes isLive true, and any other value plays through the VOD
     * controller.
     */
    public int playMode = 0;
    public int playbackType = 1;
    public int playerMode = 0;
    public boolean playlistMode = false;
    public ChannelProduct channel;
    public Schedule schedule;
    public Vod vod;
    public ArrayList<Vod> episodes;
    public VodInfo vodInfo;
    /**
     * Milliseconds into the content; playUrl uses it only when resumePositionMillis is negative.
     */
    public int startPosition = 0;
    public boolean resumePlayback = true;
    public boolean startOver = false;
    public boolean timeShift = false;
    public Uri playbackUri;

    public boolean paused = false;
    /**
     * Set when a stop begins and cleared by playUrl; while set, stopPlayback skips the player stop
     * and getCurrentPosition returns stoppedPosition.
     */
    public boolean stopping = false;
    public boolean pausedByLifecycle = false;
    public boolean playing = false;
    public boolean playbackEnded = false;
    public boolean controlsVisible = false;
    public boolean muted = false;
    public int playbackState = 0;
    /**
     * handlePlaybackError retries only while this is 0; onVideoStarted and resumeAfterPurchase
     * reset it.
     */
    public int retryCount = 0;
    /**
     * addWatchTime adds to this, and flushWatchTime moves it into watchedMillis on each stop.
     */
    public long pendingWatchTime = 0;
    public long watchedMillis = 0;
    public String fingerprintToken;
    /**
     * Wall-clock start of the open trial interval, 0 when none is open; countTrialTime adds the
     * interval to trialWatchedMillis.
     */
    public long trialStartedAt = 0;
    public Context appContext;

    /**
     * True while scheduleAdCheck's request is in flight.
     */
    public boolean adRequestPending = false;
    /**
     * Limits ad loading to once per content: onVideoStarted sets it, and setChannel, play and
     * playChannel clear it.
     */
    public boolean adsRequested = false;
    /**
     * One Timer carries both the periodic status task and the trial end task, so cancelling it
     * stops both; its tasks run on the Timer's own thread.
     */
    public Timer entitlementTimer;
    public Timer adTimer;

    /**
     * All three handlers use the main looper: mainHandler runs retries and the trial end,
     * adHandler is cleared by cancelAdTimers, and handler is the StartHandler for
     * MSG_VIDEO_STARTED.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final Handler adHandler = new Handler(Looper.getMainLooper());
    public final Handler handler = new StartHandler();

    /**
     * Ends an ad break: the player resumes after a pre- or mid-roll, and the media finishes after
     * a post-roll.
     */
    public BroadcastReceiver adReceiver = new BroadcastReceiver() {
        // Registered only between onResume and onPause, so an ad ending while the fragment is
        // paused is not heard here.
        @Override
        public void onReceive(Context context, Intent intent) {
            String type = intent.getStringExtra("ADS_TYPE");
            removeAdFragment();
            // A post-roll ends the content, so the media-finished broadcast goes out instead of a
            // resume; any other type resumes only a prepared player.
            if ("POST-ROLL".equals(type)) {
                getBroadcastSender().sendBroadcast(new Intent("GlobalActivity.ACTION_MEDIA_FINISHED"));
            } else if (isPrepared()) {
                resumeVideo();
            }
        }
    };

    public static String getLogTag() {
        return TAG;
    }

    public static void setPlayStartTime(long time) {
        playStartTime = time;
    }

    public static long getPlayStartTime() {
        return playStartTime;
    }

    public static String getLastRequestId() {
        return lastRequestId;
    }

    public static String getLastGlbAddress() {
        return lastGlbAddress;
    }

    public static boolean isPlaybackFinished() {
        return playbackFinished;
    }

    public static void setPlaybackFinished(boolean finished) {
        playbackFinished = finished;
    }

    public static int getPlaybackMode(PlayBackFragment fragment) {
        return fragment.playMode;
    }

    /** The rendition that the player switched to (a negative result keeps the last one). */
    public static void onQualityChanged(int rendition) {
        if (rendition >= 0) {
            selectedQuality = rendition;
        }
    }

    public static void onLanguageSelected(int position) {
        selectedLanguage = position;
    }

    public static int getTrialStartCount() {
        return selectedQuality;
    }

    public static int getTrialPauseCount() {
        return selectedLanguage;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept so getBroadcastSender still works when no activity is at hand; the application
        // context outlives the activity.
        appContext = context.getApplicationContext();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_player, container, false);
        videoPlayback = view.findViewById(R.id.videoPlayback);
        progressBar = view.findViewById(R.id.playerProgress);
        logo = view.findViewById(R.id.imgPlayerLogo);
        imageAd = view.findViewById(R.id.imgMidrollAd);
        // Player events flow back through this listener, which holds this fragment.
        videoPlayback.setCallback(new PlaybackEventListener(this));
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before requestStream, which needs a controller to resolve the URL.
        setupControllerFragment();
        // Plays at once only when a channel or VOD was set before the view existed; otherwise a
        // later play call starts it.
        if (channel != null || vodInfo != null) {
            requestStream();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getBroadcastSender().registerReceiver(adReceiver, new IntentFilter(AdPlayerFragment.FINISH_ACTION));
    }

    @Override
    public void onPause() {
        getBroadcastSender().unregisterReceiver(adReceiver);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Stops the stream while the VideoPlayback view still exists, so the stop can complete
        // through its listener.
        stopPlayback();
        super.onDestroyView();
    }

    // ---- what to play

    public void setPlayMode(int mode) {
        playMode = mode;
    }

    public int getChannelMode() {
        return playMode;
    }

    public void setPlaybackType(int type) {
        playbackType = type;
    }

    public void setPlayerMode(int mode) {
        playerMode = mode;
    }

    public void setPlaylistMode(boolean playlist) {
        playlistMode = playlist;
    }

    public void setStartPosition(int position) {
        startPosition = position;
    }

    public void setResumePlayback(boolean resume) {
        resumePlayback = resume;
    }

    public void setStartOver(boolean startOver) {
        this.startOver = startOver;
    }

    public void setTimeShift(boolean timeShift) {
        this.timeShift = timeShift;
    }

    public void setChannel(ChannelProduct product) {
        // A new channel can bring its own ads, so the next onVideoStarted loads them again.
        adsRequested = false;
        channel = product;
        // Only a live controller that already exists is updated here; setupControllerFragment
        // hands the channel to one it creates.
        if (controller instanceof LivePlaybackFragment) {
            ((LivePlaybackFragment) controller).setCurrentChannel(product);
        }
    }

    public void setSchedule(Schedule schedule) {
        this.schedule = schedule;
        if (schedule == null) {
            return;
        }
        // A schedule always becomes catch-up content. It plays at once only while the fragment is
        // added; otherwise vodInfo waits for onViewCreated.
        vodInfo = new CatchupVodInfo(schedule);
        if (isAdded()) {
            playMode = MODE_SCHEDULE;
            play(vodInfo, startPosition);
        }
    }

    public void setProductSchedule(ChannelProduct product, Schedule schedule) {
        setChannel(product);
        setSchedule(schedule);
    }

    public void setVod(Vod vod) {
        this.vod = vod;
        vodInfo = new ProgramVodInfo(vod);
        // A VOD resumed from the resume list (playResumeVod) starts at its resume point, in seconds.
        if (vod.isResumeVod) {
            startPosition = (int) vod.getTimeOffset() * 1000;
        }
    }

    public void setEpisodes(ArrayList<Vod> episodes) {
        this.episodes = episodes;
    }

    public VodInfo getVodInfo() {
        return vodInfo;
    }

    public String getCurrentContentId() {
        // The VOD or catch-up id comes first, then the channel id, and null when neither is set;
        // scheduleAdCheck sends this id.
        return vodInfo != null ? vodInfo.getId() : channel != null ? channel.getId() : null;
    }

    public boolean isLive() {
        return playMode == MODE_CHANNEL;
    }

    /** A catch-up programme, or a channel: its stream can go back in time (the live controller's pause and -30 s). */
    public boolean isCatchup() {
        return vodInfo instanceof CatchupVodInfo || isLive();
    }

    /** A channel started over in time-shift (setTimeShift): its control bar takes no taps. */
    public boolean isTimeshift() {
        return isLive() && timeShift;
    }

    /** Plays a VOD or catch-up from a position (ms) through the VOD controller. */
    public void play(VodInfo info, int position) {
        adsRequested = false;
        vodInfo = info;
        startPosition = position;
        playbackType = 1;
        // A channel switches to catch-up mode, while 0 stays 0; both values select the VOD
        // controller.
        if (playMode == MODE_CHANNEL) {
            playMode = MODE_SCHEDULE;
        }
        // The controller is swapped or updated before the request, since requestStream asks it for
        // the URL.
        setupControllerFragment();
        requestStream();
    }

    /**
     * Always starts from 0; the resume flag only goes to resumePlayback.
     */
    public void playProgram(ProgramVodInfo info, boolean resume) {
        resumePlayback = resume;
        vod = info.getVod();
        play(info, 0);
    }

    /** Takes the VOD without playing it (the controller casts it, or plays it next). */
    public void playVod(ProgramVodInfo info) {
        vodInfo = info;
        vod = info.getVod();
    }

    public void playVod(Vod vod, int position) {
        this.vod = vod;
        play(new ProgramVodInfo(vod), position);
    }

    public void playCatchup(CatchupVodInfo info, int position) {
        play(info, position);
    }

    public void playSchedule(Schedule schedule) {
        this.schedule = schedule;
        play(new CatchupVodInfo(schedule), 0);
    }

    public void changeVod(Vod vod) {
        playVod(vod, 0);
    }

    public void playChannel(ChannelProduct product, Schedule now) {
        adsRequested = false;
        playMode = MODE_CHANNEL;
        schedule = now;
        // Clearing vodInfo makes getCurrentContentId and the controller choice follow the channel.
        vodInfo = null;
        setChannel(product);
        setupControllerFragment();
        requestStream();
    }

    public void switchChannel(String channelId) {
        // An unknown id does nothing. A known one becomes ChannelManager's current channel and
        // goes through seekTo(0), which in channel mode requests a new stream at offset 0.
        ChannelProduct product = ChannelManager.getInstance().getChannelProduct(channelId);
        if (product == null) {
            return;
        }
        ChannelManager.getInstance().setCurrentChannel(product);
        setChannel(product);
        seekTo(0L);
    }

    public void retryWithCurrentChannel(ChannelProduct product) {
        if (product != null) {
            setChannel(product);
        }
        if (videoPlayback != null) {
            // Clears the view's complete listener, so a stop already under way no longer reaches
            // onStopped.
            videoPlayback.setOnCompleteListener(null);
        }
    }

    // ---- the controller

    /**
     * Puts the controller for what plays into frameController: a live one for a channel, a VOD
     * one otherwise. It stays when it already fits.
     */
    public void setupControllerFragment() {
        // Nothing can be placed before the view exists; onViewCreated calls this again once it
        // does.
        if (!isAdded() || getView() == null) {
            return;
        }
        PlaybackBaseFragment next = null;
        // Without a live controller, live mode builds one; without a VOD controller, any other
        // mode builds one; an existing VOD controller only gets the new vodInfo. An existing live
        // controller in live mode is kept as it is.
        if (isLive() && !(controller instanceof LivePlaybackFragment)) {
            LivePlaybackFragment live = new LivePlaybackFragment();
            live.setPlayerFragment(this);
            live.setShowHideListener(showHideListener);
            live.setCurrentChannel(channel);
            live.setCurrentSchedule(schedule);
            next = live;
        } else if (!isLive() && !(controller instanceof VodControllerFragment)) {
            VodControllerFragment vodController = new VodControllerFragment();
            vodController.setPlaybackFragment(this);
            vodController.setShowHideListener(showHideListener);
            vodController.setVodInfo(vodInfo);
            vodController.setPlaylistMode(playlistMode);
            vodController.setSharedVods(episodes);
            next = vodController;
        } else if (controller instanceof VodControllerFragment && vodInfo != null) {
            ((VodControllerFragment) controller).setVodInfo(vodInfo);
        }
        if (next != null) {
            controller = next;
            // Commits synchronously, so the new controller is added by the time requestStream
            // calls it, and does not throw after state is saved.
            getChildFragmentManager().beginTransaction().replace(R.id.frameController, next).commitNowAllowingStateLoss();
        }
        getView().findViewById(R.id.frameController).setVisibility(View.VISIBLE);
    }

    public PlaybackBaseFragment getController() {
        return controller;
    }

    public VodControllerFragment getVodController() {
        return controller instanceof VodControllerFragment ? (VodControllerFragment) controller : null;
    }

    public PlayBackFragment getPlayerController() {
        return controller != null ? this : null;
    }

    public void setOnShowHideControllerListener(OnShowHideControllerListener listener) {
        showHideListener = listener;
        // setupControllerFragment hands the stored listener to the controllers it creates later.
        if (controller instanceof LivePlaybackFragment) {
            ((LivePlaybackFragment) controller).setShowHideListener(listener);
        } else if (controller instanceof VodControllerFragment) {
            ((VodControllerFragment) controller).setShowHideListener(listener);
        }
    }

    public void hideController() {
        if (controller != null && controller.isAdded()) {
            controller.hideLoading();
        }
    }

    public void setControlsVisible(boolean visible) {
        controlsVisible = visible;
    }

    public void dismissDialogs() {
        // Reaches only dialogs in this fragment's child manager; the quality dialog, shown on the
        // activity's manager, is not among them.
        for (Fragment f : getChildFragmentManager().getFragments()) {
            if (f instanceof DialogFragment) {
                ((DialogFragment) f).dismissAllowingStateLoss();
            }
        }
    }

    public void showSettingsDialog() {
        // Parses the player's current stream info JSON into a StreamSet; no dialog opens without
        // renditions or without an activity.
        final StreamSet streamSet = new Gson().fromJson(AltiPlayer.getCurrentAsInfo(), StreamSet.class);
        if (streamSet == null || streamSet.getCount() == 0 || getActivity() == null) {
            return;
        }
        // The list holds an extra auto entry, so a tapped position is turned into that rendition's
        // own index before it reaches the player.
        final StreamSet.Rendition[] renditions = streamSet.getRenditionsWithAuto();
        final VideoQualityDialog dialog = new VideoQualityDialog();
        dialog.setRenditions(renditions);
        dialog.setQualityClickListener((parent, view, position, id) -> {
            // E.g. a rendition with index 3 sends {"count":3}; the player's reply goes to
            // onQualityChanged.
            onQualityChanged(AltiPlayer.requestData("{\"count\":" + renditions[position].getIndex() + "}"));
            dialog.dismiss();
        });
        dialog.setLanguageClickListener((parent, view, position, id) -> {
            onLanguageSelected(position);
            dialog.dismiss();
        });
        // Uses the activity's framework fragment manager, not this fragment's child manager.
        dialog.show(getActivity().getFragmentManager(), VideoQualityDialog.CLASS_NAME);
    }

    public void attachSeriesExitFragment() {
        // Created once and reused by later calls.
        if (seriesExitFragment == null) {
            seriesExitFragment = new SeriesExitFragment();
            seriesExitFragment.setPlaybackFragment(this);
        }
    }

    public void showSeriesExit(VodInfo current, VodInfo next, boolean playlist, SeriesExitFragment.Callback callback) {
        attachSeriesExitFragment();
        seriesExitFragment.setVodInfo(next);
        seriesExitFragment.setNextVodInfo(next);
        seriesExitFragment.setVodContent(!playlist);
        seriesExitFragment.setCallback(callback);
        // Added over the ad frame only when not already added; a call while it is shown only
        // updates its data and callback.
        if (isAdded() && !seriesExitFragment.isAdded()) {
            // Committed synchronously so the fragment is added before show() is called on it.
            getChildFragmentManager().beginTransaction().add(R.id.frameAd, seriesExitFragment).commitNowAllowingStateLoss();
            seriesExitFragment.show();
        }
    }

    public void removeSeriesExitFragment() {
        if (seriesExitFragment != null && seriesExitFragment.isAdded()) {
            getChildFragmentManager().beginTransaction().remove(seriesExitFragment).commitAllowingStateLoss();
        }
    }

    // ---- playing

    /**
     * Asks the controller for the stream URL (it prepares the channel or the VOD with the
     * backend) and plays what it returns.
     */
    public void requestStream() {
        // Without a controller no URL can be resolved, so nothing happens; onViewCreated calls
        // this again after setting one up.
        if (controller == null || !isAdded()) {
            return;
        }
        isLoading = true;
        // Clearing playbackEnded makes a later stop record the real position.
        playbackEnded = false;
        showProgressBar();
        // The controller answers once. An API error keeps its own code, a transport failure
        // becomes the H1001 error with the network player code, and a success result is cast to
        // String.
        controller.onWindmillCallback(new WindmillCallback() {
            @Override
            public void onError(ApiError error) {
                hideProgressBar();
                handlePlaybackError(error, AltiPlayer.ERROR_GENERAL);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                hideProgressBar();
                handlePlaybackError(new ApiError(0, "H1001", getString(R.string.error_h1001)), AltiPlayer.ERROR_NETWORK);
            }

            @Override
            public void onSuccess(Object result) {
                playUrl((String) result);
            }
        });
    }

    public void playUrl(String url) {
        if (videoPlayback == null) {
            return;
        }
        // The URL is recorded first so that its authority and VOD_RequestID reach the static
        // fields the ad calls read.
        setPlaybackUri(Uri.parse(url));
        stopping = false;
        // Clearing both flags lets stopPlayback and setOnCompleteListener work again for this
        // stream.
        stopped = false;
        // E.g. resumePositionMillis 45000 starts at 45 s even when startPosition is 0; at -1,
        // startPosition is used.
        int offset = resumePositionMillis >= 0 ? (int) resumePositionMillis : startPosition;
        videoPlayback.playFrom(playbackUri, isLive() ? 2 : 1, offset);
    }

    public void setPlaybackUri(Uri uri) {
        playbackUri = uri;
        // For an authority of host:port and a query with VOD_RequestID=abc, lastGlbAddress becomes
        // host:port and lastRequestId abc; a URL without that parameter sets lastRequestId to
        // null.
        lastGlbAddress = uri.getEncodedAuthority();
        lastRequestId = uri.getQueryParameter("VOD_RequestID");
    }

    public Uri getPlaybackUrl() {
        return playbackUri;
    }

    /** The source is prepared: the prepare listener hears it once, and playback starts. */
    public void onSourcePrepared() {
        // The listener is cleared after one call, so a later prepare is not reported until a new
        // one is set.
        if (prepareListener != null) {
            prepareListener.onPrepared(true);
            prepareListener = null;
        }
        // A lifecycle pause keeps the prepared player from starting here.
        if (!pausedByLifecycle) {
            videoPlayback.seekResume();
        }
    }

    /** The first frames are shown: loading ends and the entitlement and ad checks start. */
    public void onVideoStarted() {
        isLoading = false;
        retryCount = 0;
        playing = true;
        startEntitlementChecks();
        // Ads load once per content; with AppConfig.adEnabled off nothing is requested and
        // adManager keeps its last value.
        if (AppConfig.adEnabled && !adsRequested) {
            adsRequested = true;
            adTimer = new Timer();
            // The task is due at once on the Timer's thread and carries the position at which the
            // video started, which decides whether a pre-roll plays.
            adTimer.schedule(new DelayedTimerTask(this, getCurrentPosition()), 0);
        }
    }

    public void startPlayback() {
        // A prepared player resumes in place; otherwise a fresh stream is requested from the
        // controller.
        if (isPrepared()) {
            resumeVideo();
        } else {
            requestStream();
        }
    }

    public void pausePlayback() {
        if (videoPlayback != null) {
            videoPlayback.pause();
        }
        paused = true;
    }

    public void resumeVideo() {
        if (videoPlayback != null) {
            videoPlayback.resume();
        }
        paused = false;
    }

    public boolean isPlayerPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean isResumePendingState() {
        return paused && isPrepared();
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public boolean isPausedByLifecycle() {
        return pausedByLifecycle;
    }

    public void setPausedByLifecycle(boolean paused) {
        pausedByLifecycle = paused;
    }

    public boolean isBackgroundPlaying() {
        return AppConfig.backgroundPlayActive && isPlaying();
    }

    public void resumeAfterPurchase() {
        // Resetting the count lets a failure of the new stream be retried once again.
        retryCount = 0;
        requestStream();
    }

    /**
     * For a channel, the live controller takes the time-shift offset (ms back from now), which its
     * stream request sends, and the stream is requested again; otherwise the player seeks.
     */
    public void seekTo(long position) {
        if (isLive()) {
            // E.g. seekTo(30000) on a channel stores 30000 and asks for a stream 30 s behind live.
            if (controller instanceof LivePlaybackFragment) ((LivePlaybackFragment) controller).timeShiftPositionMs = position;
            requestStream();
        } else if (videoPlayback != null) {
            // seekTo(int) also lands here, so a VOD seek from either overload reaches the player.
            videoPlayback.seekTo((int) position);
        }
    }

    public void seekTo(int position) {
        seekTo((long) position);
    }

    /** A seek inside the open stream, as VideoPlayback.seekTo hands it to the player. */
    public void seekInStream(int position) {
        // Seeks the player even in channel mode, unlike seekTo.
        if (videoPlayback != null) {
            videoPlayback.seekTo(position);
        }
    }

    /** The position the next stream starts from; -1 for none. */
    public void setResumePosition(int position) {
        resumePositionMillis = position;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
        if (getContext() != null) {
            // Mutes the device's whole music stream, not only this player, until it is unmuted.
            AudioManager audio = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, muted ? AudioManager.ADJUST_MUTE : AudioManager.ADJUST_UNMUTE, 0);
        }
    }

    public void toggleMute() {
        // Flips the flag held here; volume changes made elsewhere do not update it.
        setMuted(!muted);
    }

    public boolean isPlaying() {
        return videoPlayback != null && videoPlayback.isPlaying();
    }

    public boolean isPrepared() {
        return videoPlayback != null && videoPlayback.isPrepared();
    }

    public boolean isLoading() {
        return isLoading;
    }

    public boolean isBuffering() {
        // True after requestStream until the player is prepared or loading ends.
        return isLoading && !isPrepared();
    }

    /** A stopped player's position: where the stream stood when it was stopped (0 once it ran to its end). */
    public int stoppedPosition = 0;

    public int getCurrentPosition() {
        // While stopping, the position frozen at the stop is returned, since the player may
        // already be torn down.
        return stopping ? stoppedPosition : videoPlayback != null ? videoPlayback.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return videoPlayback != null ? videoPlayback.getDuration() : 0;
    }

    /** The stop has been carried out: the player is down. */
    public boolean stopped = false;

    /**
     * The listener hears the next stop of the player, once it is down; at once when it is down
     * already.
     */
    public void setOnCompleteListener(OnCompleteListener listener) {
        completeListener = listener;
        // stopped is cleared only by playUrl, so after a stop every listener set here is called at
        // once until the next stream plays.
        if (stopped && listener != null) {
            listener.onComplete();
        }
    }

    /**
     * Stops the stream once; the complete listener (the one set when the stop is carried out)
     * hears it when the player is down, at once when there is no player view.
     */
    public void stopPlayback() {
        // Timers and counters are stopped and flushed on every call, even a repeated one; only the
        // player stop itself is guarded by stopping.
        stopProgressUpdates();
        flushWatchTime();
        playing = false;
        if (stopping) {
            return;
        }
        // A stream that ran to its end records 0; any other stop keeps the current position.
        stoppedPosition = playbackEnded ? 0 : getCurrentPosition();
        stopping = true;
        if (videoPlayback != null) {
            // onStopped runs when the view reports completion; this replaces any listener set on
            // the view before.
            videoPlayback.setOnCompleteListener(new OnCompleteListener() {
                @Override
                public void onComplete() {
                    onStopped();
                }
            });
        } else {
            // With no view, the stop counts as done at once.
            onStopped();
        }
    }

    public void onStopped() {
        stopped = true;
        // The listener is kept after the call, so a later stop calls it again unless it is
        // replaced.
        if (completeListener != null) {
            completeListener.onComplete();
        }
    }

    public void finish(OnCompleteListener listener) {
        // The listener is set before the stop so that it hears this stop; then the fragment
        // removes itself from its parent.
        setOnCompleteListener(listener);
        stopPlayback();
        if (isAdded()) {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    public void finishPlayback(boolean wasPlaying) {
        // Marks the end so stopPlayback records position 0.
        playbackEnded = true;
        stopPlayback();
    }

    public void releasePlayer() {
        stopPlayback();
        // Also releases and removes any ad break in progress.
        removeAdFragment();
    }

    public void resetPlayer() {
        stopPlayback();
        // Also forgets the resume and start offsets, so the next stream starts at 0 unless a
        // position is set again.
        resumePositionMillis = -1;
        startPosition = 0;
    }

    public void clearPlayerView() {
        if (videoPlayback != null) {
            // Hides the video and shows the logo in its place; StartHandler reverses this when
            // video starts.
            videoPlayback.hideVideo();
        }
        if (logo != null) {
            logo.setVisibility(View.VISIBLE);
        }
    }

    public void stopProgressUpdates() {
        // Trial time is counted before the timers are cancelled, so the interval played so far
        // joins the shared total.
        countTrialTime();
        cancelAdTimers();
        if (entitlementTimer != null) {
            entitlementTimer.cancel();
            entitlementTimer = null;
        }
        // Drops a pending video-started message so a stopped stream does not show its video or
        // hide the logo.
        handler.removeMessages(MSG_VIDEO_STARTED);
    }

    public void setPlaybackState(int state) {
        playbackState = state;
    }

    public void setPlaybackEnded(boolean ended) {
        playbackEnded = ended;
    }

    public void addWatchTime(long millis) {
        pendingWatchTime += millis;
    }

    /** Adds the interval watched since the last flush to the time this content was watched. */
    public void flushWatchTime() {
        watchedMillis += pendingWatchTime;
        pendingWatchTime = 0;
    }

    public void processFingerprint(String fingerprint, String token) {
        Logger.d(TAG, "fingerprint " + fingerprint + " token " + token);
        fingerprintToken = fingerprint;
    }

    public String getFingerprintToken() {
        return fingerprintToken;
    }

    // ---- views and helpers

    public VideoPlayback getVideoPlayback() {
        return videoPlayback;
    }

    public Handler getHandler() {
        return handler;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    public Handler getAdHandler() {
        return adHandler;
    }

    public LocalBroadcastManager getBroadcastSender() {
        // Uses the application context from onAttach, so registering and sending work without an
        // activity.
        return LocalBroadcastManager.getInstance(appContext);
    }

    public FragmentActivity getPlayerActivity() {
        return getActivity();
    }

    public OnPrepareListener getPrepareListener() {
        return prepareListener;
    }

    public void setPrepareListener(OnPrepareListener listener) {
        prepareListener = listener;
    }

    public void setOnPrepareListener(OnPrepareListener listener) {
        setPrepareListener(listener);
    }

    public void showProgressBar() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public void hideProgressBar() {
        if (progressBar != null) {
            // Posted to the bar's queue so the change runs on the UI thread even when a call comes
            // from another thread.
            progressBar.post(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                }
            });
        }
    }

    public void hideLogo() {
        // Checks visibility first, so an already hidden logo posts nothing.
        if (logo != null && logo.getVisibility() == View.VISIBLE) {
            logo.post(new Runnable() {
                @Override
                public void run() {
                    logo.setVisibility(View.GONE);
                }
            });
        }
    }

    // ---- errors

    /**
     * Shows a playback error. A live channel with auto retry asks for its stream once more first,
     * after PlayerConfig.retryDelayMs; the retry reports this error if it fails too.
     */
    public void handlePlaybackError(final ApiError error, final int code) {
        // Loading ends on every error, even when the fragment is gone and no dialog is shown.
        isLoading = false;
        hideProgressBar();
        // Nothing is shown once the activity is finishing or the fragment is detached.
        if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
            return;
        }
        // Retries only a live channel with auto retry on, a player code above
        // AltiPlayer.ERROR_PLAYER_BASE, no retry made yet, a retryable error code and a
        // controller; after the first retry retryCount is 1, so the next failure shows the dialog.
        if (AppConfig.autoRetryEnabled && isLive() && code > AltiPlayer.ERROR_PLAYER_BASE && retryCount == 0
                && shouldRetryPlayback(error.getErrorCode()) && controller != null) {
            retryCount++;
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Checked again when the delay ends, since the fragment may have been removed
                    // in the meantime.
                    if (isAdded() && controller != null) {
                        showProgressBar();
                        // Goes to the controller directly rather than through requestStream, so
                        // isLoading and playbackEnded are not reset for the retry.
                        controller.onWindmillCallback(new RetryPlaybackCallback(PlayBackFragment.this, error, code));
                    }
                }
            }, PlayerConfig.retryDelayMs);
            return;
        }
        // The error dialog is shown by MainApplication, which is given this fragment's child
        // manager.
        MainApplication.showApiErrorDialog(getActivity(), getChildFragmentManager(), error, null);
    }

    /** Network and general playback errors are worth a retry; the others are not. */
    public boolean shouldRetryPlayback(String error) {
        return "H1001".equals(error) || "H0099".equals(error);
    }

    // ---- K+ and trial

    /**
     * While playing, a K+ channel is checked at once and then every K+ update period, and trial
     * content is stopped once the trial time (shared by all players) is watched.
     */
    public void startEntitlementChecks() {
        // Cancels any earlier timer so a restarted stream does not run two sets of checks.
        if (entitlementTimer != null) {
            entitlementTimer.cancel();
        }
        entitlementTimer = new Timer();
        if (isKPlusContent()) {
            // The first check runs on the calling thread. If it fails, stopPlayback nulls
            // entitlementTimer through stopProgressUpdates, so the periodic task is not scheduled.
            checkKPlusStatus(0);
            if (entitlementTimer == null) {
                return;
            }
            // At least one second between checks, e.g. an update time of 0 or 500 still gives
            // 1000.
            final long period = Math.max(1000L, KPlusManager.getInstance().getKPlusUpdateStatusTime());
            // A check skipped while an ad request is pending does not end the checks.
            entitlementTimer.scheduleAtFixedRate(new TimerTask() {
                // Time since the checks began, grown by one period per run: 1000, 2000, and so on
                // for a one-second period.
                public int elapsed = 0;

                @Override
                public void run() {
                    elapsed += period;
                    // The task's body runs directly on the Timer thread rather than being
                    // scheduled again.
                    new ScheduledTimerTask(PlayBackFragment.this, elapsed).run();
                }
            }, period, period);
        }
        // The trial start is broadcast each time video starts; the end task fires after whatever
        // is left of the shared allowance.
        if (AppConfig.trialMode) {
            Intent intent = new Intent(MainApplication.NAME_BROADCAST_TRIAL);
            intent.putExtra("type", MainApplication.TYPE_TRIAL_START);
            getBroadcastSender().sendBroadcast(intent);
            // Opens the interval that countTrialTime adds to trialWatchedMillis when playback
            // stops.
            trialStartedAt = System.currentTimeMillis();
            // The delay is the allowance left, e.g. 300000 with 120000 already watched fires after
            // 180000; once the allowance is used up it fires at once.
            entitlementTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Timer tasks run off the main thread, so endTrial, which stops the player and
                    // shows a dialog, is posted to the main looper.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            endTrial();
                        }
                    });
                }
            }, Math.max(0, DataTrial.getValue() - trialWatchedMillis));
        }
    }

    /** Adds the time played since the trial timer started to the trial time watched. */
    public void countTrialTime() {
        if (trialStartedAt > 0) {
            // Counts only while an interval is open and then closes it, so repeated stops do not
            // count the same time twice.
            trialWatchedMillis += System.currentTimeMillis() - trialStartedAt;
            trialStartedAt = 0;
        }
    }

    public boolean isKPlusContent() {
        // True only in channel mode for a channel whose getKPlusProduct is not null; catch-up of
        // the same channel is not checked.
        return isLive() && channel != null && channel.getKPlusProduct() != null;
    }

    /**
     * A K+ channel plays only while the K+ status is active and for at most the revalidate span;
     * otherwise playback stops with the K+ message. watchedMs is the time since the checks began.
     */
    public void checkKPlusStatus(int watchedMs) {
        // Returns once checks are stopped (entitlementTimer null), so a task still running after a
        // stop does nothing.
        if (!isKPlusContent() || entitlementTimer == null) {
            return;
        }
        KPlusManager kPlus = KPlusManager.getInstance();
        // Any of three conditions ends playback: an inactive status, a null technical offer, or
        // the elapsed time reaching the revalidate span; e.g. with a span of 3600000, the check at
        // elapsed 3600000 stops the stream.
        if (!kPlus.isStatusActive() || kPlus.isTechnicalOfferNull() || watchedMs >= kPlus.getRevalidateSpan()) {
            stopPlayback();
            // stopPlayback comes first, so the error dialog appears over a stopped player.
            handlePlaybackError(new ApiError(0, "KPLUS", getString(R.string.error_kplus)), 0);
        }
    }

    public void endTrial() {
        // The end task can fire after the fragment is removed, so it is ignored unless the
        // fragment is added and trial mode is on.
        if (!AppConfig.trialMode || !isAdded()) {
            return;
        }
        stopPlayback();
        Intent intent = new Intent(MainApplication.NAME_BROADCAST_TRIAL);
        intent.putExtra("type", MainApplication.TYPE_TRIAL_PAUSE);
        getBroadcastSender().sendBroadcast(intent);
        handlePlaybackError(new ApiError(0, "TRIAL", getString(R.string.error_trial_end)), 0);
    }

    // ---- ads

    /** The ad breaks of what plays, once their decision is loaded (scheduleAdCheck); else null. */
    public AdManager getAdManager() {
        return adManager;
    }

    public AdContext getAdContext() {
        // Created on first use once an activity exists, then reused.
        if (adContext == null && getActivity() != null) {
            adContext = new AdContext(getActivity());
        }
        return adContext;
    }

    public boolean isAdRequestPending() {
        return adRequestPending;
    }

    /** The decision of the loaded ads for a break type ("PRE-ROLL", "POST-ROLL"), or null. */
    public PlacementDecision requestAd(AdManager manager, String type) {
        // Null while no ads are loaded, as during scheduleAdCheck's request when adManager is
        // null.
        if (manager == null || manager.getAd() == null) {
            return null;
        }
        // Asks for the video placements of the given break type at sequence 0.
        return manager.getAd().getPlacements(type, "VIDEO", 0);
    }

    /**
     * Pauses the content and plays the break's placements in an AdPlayerFragment over the
     * player; its finish broadcast (adReceiver) ends the break.
     */
    public void showAd(String type, AdManager manager, AdContext context, String requestId, String glbAddress, int position, PlacementDecision decision) {
        if (!isAdded() || manager == null || decision == null) {
            return;
        }
        // The content pauses before the ad fragment is committed; adReceiver resumes it when the
        // break ends.
        pausePlayback();
        AdPlayerFragment ad = new AdPlayerFragment();
        ad.setAdType(type);
        ad.setAd(manager.getAd());
        ad.setPlacementDecision(decision);
        ad.setSequence(position);
        ad.setRequestId(requestId);
        ad.setAdServerHost(glbAddress);
        ad.setVodInfo(vodInfo);
        ad.setControllerListener(showHideListener);
        adPlayerFragment = ad;
        // replace removes every fragment in frameAd, including a series-exit fragment added there,
        // and adPlayerFragment now points to the new ad.
        getChildFragmentManager().beginTransaction().replace(R.id.frameAd, ad).commitAllowingStateLoss();
    }

    /**
     * Loads the ads of what plays (once per content, from onVideoStarted through
     * DelayedTimerTask); a pre-roll is shown when the content is still at its start.
     */
    public void scheduleAdCheck(final long position) {
        if (!isAdded()) {
            return;
        }
        // Clearing adManager makes getAdManager and requestAd return null until the new decision
        // arrives.
        adRequestPending = true;
        adManager = null;
        // The request uses the content id and the request id taken from the current stream URL.
        AdLoader.getInstance().loadAdDecision(getCurrentContentId(), lastRequestId, new WindmillCallback() {
            @Override
            public void onSuccess(Object response) {
                adRequestPending = false;
                adManager = new AdManager((Ad) response);
                // A pre-roll plays only within the content's first second, e.g. 400 ms plays it
                // and 90000 ms from a resumed VOD skips it.
                PlacementDecision preRoll = position < 1000 ? requestAd(adManager, "PRE-ROLL") : null;
                if (preRoll != null) {
                    showAd("PRE-ROLL", adManager, getAdContext(), lastRequestId, lastGlbAddress, 0, preRoll);
                }
            }

            @Override
            public void onError(ApiError error) {
                // Errors and failures only clear the pending flag; no ads play and adManager stays
                // null.
                adRequestPending = false;
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                adRequestPending = false;
            }
        });
    }

    /** Shows the mid-roll image of currentImageDecision for its exposure time (seconds). */
    public void showTimeshowAd(int exposureSeconds) {
        // Only the first placement is shown.
        Placement[] placements = currentImageDecision != null ? currentImageDecision.getPlacement() : null;
        if (imageAd == null || placements == null || placements.length == 0) {
            return;
        }
        // Posted to run on the UI thread; the view's width and height at that moment size the
        // requested image.
        imageAd.post(new Runnable() {
            @Override
            public void run() {
                imageAd.setVisibility(View.VISIBLE);
                Picasso.with(getContext()).load(placements[0].getImageUrl(imageAd.getWidth(), imageAd.getHeight())).into(imageAd);
                // E.g. an exposure of 10 hides the image 10000 ms later; the long multiply keeps
                // large values from overflowing.
                imageAd.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        imageAd.setVisibility(View.GONE);
                    }
                }, exposureSeconds * 1000L);
            }
        });
    }

    public boolean isAdSurfaceVisible() {
        return adPlayerFragment != null && adPlayerFragment.isVisible();
    }

    public AdPlayerFragment getAdPlayerFragment() {
        return adPlayerFragment;
    }

    public void stopAdPlayer() {
        if (adPlayerFragment != null) {
            // Releases the ad player; removeAdFragment then takes the fragment off.
            adPlayerFragment.releaseAdPlayer();
        }
    }

    public void removeAdFragment() {
        stopAdPlayer();
        // The field is cleared either way, so isAdSurfaceVisible reports false afterwards.
        if (adPlayerFragment != null && adPlayerFragment.isAdded()) {
            getChildFragmentManager().beginTransaction().remove(adPlayerFragment).commitAllowingStateLoss();
        }
        adPlayerFragment = null;
    }

    public void cancelAdTimers() {
        if (adTimer != null) {
            adTimer.cancel();
            adTimer = null;
        }
        // Clears every callback and message on adHandler, not only those of one break.
        adHandler.removeCallbacksAndMessages(null);
    }

    /**
     * MSG_VIDEO_STARTED (with a weak reference to the fragment): the video shows and the logo
     * goes.
     */
    public static class StartHandler extends Handler {
        public StartHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            // Other messages, and any obj that is not a WeakReference, are ignored, so senders
            // must wrap the fragment in one.
            if (msg.what != MSG_VIDEO_STARTED || !(msg.obj instanceof WeakReference)) {
                return;
            }
            // The weak reference lets a destroyed fragment be collected; a cleared reference or a
            // fragment without its view turns the message into a no-op.
            PlayBackFragment fragment = (PlayBackFragment) ((WeakReference<?>) msg.obj).get();
            if (fragment != null && fragment.videoPlayback != null) {
                // Ends the loading look that requestStream started: the video shows, and the logo
                // and progress bar go.
                fragment.videoPlayback.showVideo();
                fragment.hideLogo();
                fragment.hideProgressBar();
            }
        }
    }
}
