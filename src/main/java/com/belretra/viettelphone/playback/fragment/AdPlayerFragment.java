/*
 * Plays a sequence of ad videos inside a fragment and reports the outcome through local
 * broadcasts. prepareAds takes a PlacementDecision from the Ad, unless one was already set, stores
 * its placements, shows the AdFragment controller and starts playNextAd. Each placement's content
 * URL becomes an HLS URL on adServerHost, played by a fresh AdPlayer drawn on a TextureView inside
 * videoFrame. ExoPlayer state changes advance adIndex until it passes the last placement, and then
 * finishAds broadcasts FINISH_ACTION. While an ad is ready, a handler ticks once a second to
 * broadcast progress and drive the skip countdown. Lifecycle callbacks release the player, rerun
 * prepareAds on resume and watch the network, so setters such as setAd, setAdType, setAdServerHost
 * and setRequestId take effect only if called before the fragment resumes.
 */
package com.belretra.viettelphone.playback.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.core.common.application.MainApplication;
import app.datetime.Logger;
import app.remote.ApiClient;
import app.audio.AudioFocusHelper;
import app.ads.player.AdFragment;
import app.ads.player.HlsRendererBuilder;
import app.playback.channelbar.VolumeBarFragment;

import com.belretra.viettelottcommons.resource.VodInfo;
import com.belretra.viettelottcommons.resource.ads.Ad;
import com.belretra.viettelottcommons.resource.ads.Placement;
import com.belretra.viettelottcommons.resource.ads.PlacementDecision;
import com.belretra.viettelphone.helper.MusicFocusable;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.playback.AdActivity;
import com.belretra.viettelphone.playback.ad.AdPlayer;
import com.belretra.viettelphone.playback.util.NetworkMonitor;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.belretra.viettelphone.ui.fragment.PlayBackFragment;
import com.google.android.exoplayer.AspectRatioFrameLayout;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.audio.AudioCapabilitiesReceiver;
import com.google.android.exoplayer.metadata.id3.Id3Frame;
import com.google.android.exoplayer.util.Util;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.List;

public class AdPlayerFragment extends Fragment implements SurfaceHolder.Callback, AudioCapabilitiesReceiver.Listener, AdPlayer.Listener, AdPlayer.Id3MetadataListener, View.OnClickListener {
    public static final String TAG = AdPlayerFragment.class.getSimpleName();

    /**
     * Both action names append AdActivity's class string, so receivers must match these constants
     * and not the plain prefixes. AD_PROGRESS_ACTION is sent on every tick of positionHandler.
     */
    public static final String AD_PROGRESS_ACTION = "ACTION_AD_PROGRESS"+ AdActivity.class.toString();
    public static final String STOP_AD_PROGRESS_ACTION = "ACTION_STOP_AD_PROGRESS"+ AdActivity.class.toString();

    /**
     * NO_AD_ACTION is sent when the Ad result reports failure, AD_PREPARED_ACTION each time the
     * player reaches READY, and FINISH_ACTION by finishAds.
     */
    public static final String NO_AD_ACTION = "ACTION_NO_AD";
    public static final String AD_PREPARED_ACTION = "ACTION_AD_PREPARED";
    public static final String FINISH_ACTION = "ACTION_FINISH";

    /**
     * Extra key on the FINISH_ACTION intent. finishAds stores closeEvent under it before setting
     * the field true, so it reports whether a close had been marked earlier.
     */
    public static final String EVENT_CLOSE_KEY = "EVENT_CLOSE."+ AdPlayerFragment.class.toString();

    /**
     * Extra key on the FINISH_ACTION intent carrying postRollEnabled.
     */
    public static final String HAS_AD_POST_ROLL_KEY = "HAS_AD_POST_ROLL."+ AdPlayerFragment.class.toString();

    /**
     * Delay in milliseconds before a message posted by resetTimer reaches hideHandler. Each reset
     * pushes the deadline out again.
     */
    public static final int RESET_TIMEOUT_MS = 3000;

    /**
     * When set, getTransaction hands this out instead of a new transaction, and commitTransaction
     * clears it after committing.
     */
    public FragmentTransaction pendingTransaction;

    public View rootView;
    /**
     * Created by startPositionUpdates, which loops on message 1 once a second. endTimer removes
     * that message but keeps the handler.
     */
    public Handler positionHandler = null;
    public AdPlayer adPlayer;
    public AspectRatioFrameLayout videoFrame;
    public TextView skipText;
    public LinearLayout skipLayout;
    public Button skipButton;

    /**
     * Five density-independent pixels in real pixels, set in onActivityCreated. A density of 2.0
     * gives 10.
     */
    public float margin;

    /**
     * Position in placements of the ad now playing. It rises when an ad ends, goes idle or is
     * skipped, and finishAds resets it to 0.
     */
    public int adIndex = 0;
    public PlacementDecision placementDecision;
    public Ad ad = null;
    /**
     * Copied from the placement decision in prepareAds. It stays null until then, so playNextAd
     * must not run before prepareAds.
     */
    public Placement placements[] = null;

    public String adSource;
    public String placementId = null;
    public String skipPolicy;
    public String adType;
    public int sequence;

    /**
     * Passed with adType to ad.getPlacements to pick the placement decision.
     */
    public int adBreakType;

    /**
     * Read by updateSkipCountdown to decide whether the countdown and skip button may be shown.
     */
    public boolean controllerVisible;
    public AdFragment controllerFragment;
    public PlayBackFragment.OnShowHideControllerListener controllerListener;

    public NavigationActivity activity;
    public VodInfo vodInfo;

    public boolean playControlEnabled = false;
    public HideControllerHandler hideHandler;
    /**
     * Becomes true once playback reaches skipOffset. Until then onClick ignores the skip button.
     */
    public boolean skipEnabled;

    public TextureView textureView;
    public AudioFocusHelper audioFocus = null;

    public LocalBroadcastManager broadcastManager;

    /**
     * Set by markCloseEvent and by finishAds. While it is true, sendCloseTracking sends nothing.
     */
    public boolean closeEvent = false;

    /**
     * Skip offset in seconds, since updateSkipCountdown compares it with the position divided by
     * 1000. It is read from the current placement when the player enters PREPARING.
     */
    public int skipOffset;

    public boolean closeRequested = false;

    public boolean postRollEnabled = false;

    public View progressView;
    public View logoView;

    /**
     * Only logs each action it receives. It is registered in onAttach and unregistered in
     * onDestroyView.
     */
    public BroadcastReceiver actionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            Logger.debug(TAG, "action:" + action);
        }
    };

    /**
     * Position in milliseconds at the last pause made by toggleResumePause.
     */
    public int pausedPosition = 0;

    /**
     * Set by onError, and set around prepare in playAdVideo, where it is cleared once prepare
     * returns.
     */
    public boolean playerError;

    /**
     * Position the next player seeks to. It is stored when the player is released or the surface
     * is destroyed, and playAdVideo clears it to 0 after seeking, so the following ad starts from
     * the beginning.
     */
    public long savedPosition;
    /**
     * Created lazily on the first startNetworkMonitor call, then reused and re-registered on every
     * resume.
     */
    public NetworkMonitor networkMonitor = null;


    /**
     * Static accessors that let the anonymous listeners and handlers below reach the fragment's
     * fields.
     */
    public static String getLogTag() {
        return TAG;
    }

    public static AdPlayer getPlayer(AdPlayerFragment fragment) {
        return fragment.adPlayer;
    }

    /**
     * Post-increment returns the index before advancing. With adIndex 2 it returns 2 and leaves
     * the field at 3.
     */
    public static int nextAdIndex(AdPlayerFragment fragment) {

        return fragment.adIndex++;
    }

    public static LocalBroadcastManager getBroadcastManager(AdPlayerFragment fragment) {

        return fragment.broadcastManager;
    }

    public static NavigationActivity getNavigationActivity(AdPlayerFragment fragment) {
        return fragment.activity;
    }

    /**
     * Stores the position and returns the same value.
     */
    public static long setSavedPosition(AdPlayerFragment fragment, long position) {
        fragment.savedPosition = position;
        return position;
    }

    /**
     * Hides both the countdown layout and the skip button. It needs the views bound by
     * onActivityCreated.
     */
    private void hideControls() {
        getSkipLayout().setVisibility(View.GONE);
        getSkipButton().setVisibility(View.GONE);
    }




    /**
     * Builds the monitor once, bound to the host activity. Every call re-registers it, matching
     * stopNetworkMonitor in onPause.
     */
    private void startNetworkMonitor() {
        if (networkMonitor == null) {
            networkMonitor = new NetworkMonitor(new NetworkMonitor.OnChangeNetworkStatusListener() {
                @Override
                public void onNetworkChanged(int networkStatus) {
                    // -1: no network connection
                    if (networkStatus == -1) {

                        // On loss of connection a playing ad is paused, and a paused one stays
                        // paused.
                        if (adPlayer != null && adPlayer.getPlayWhenReady()) {
                            toggleResumePause();
                        }

                        // The dismiss listener is empty, so nothing here resumes the paused ad
                        // when the dialog closes.
                        NavigationActivity activity = getNavigationActivity(AdPlayerFragment.this);
                        MainApplication.showNetworkErrorDialog(
                                activity,
                                activity.getSupportFragmentManager(),
                                new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                    }
                                });
                    }
                }
            }, activity);
        }
        networkMonitor.register();
    }

    /**
     * Suspending is a full release. The saved position lets the next playAdVideo continue from the
     * same spot.
     */
    private void suspendPlayer() {
        releasePlayer();
    }

    /**
     * Records the position before releasing, so a rebuilt player seeks back to it. The field is
     * nulled so later calls see no player.
     */
    private void releasePlayer() {
        if (adPlayer != null) {
            savedPosition = adPlayer.getCurrentPosition();
            adPlayer.release();
            adPlayer = null;
        }
    }

    /**
     * Only unregisters, and keeps the instance for the next startNetworkMonitor.
     */
    private void stopNetworkMonitor() {
        if (networkMonitor != null) {
            networkMonitor.unregister();
        }
    }

    private void removeHideMessages(int msg) {
        if (hideHandler != null) {
            hideHandler.removeMessages(msg);
        }
    }

    /**
     * Replaces any pending message with the same what by a new one due 3000 ms later. The
     * WeakReference lets a queued message not keep the fragment reachable. It depends on
     * hideHandler, which exists only between onCreateView and onDestroyView.
     */
    private void resetTimer(int msg) {
        Logger.debug(TAG, "resetTimer:" + msg);
        removeHideMessages(msg);
        Message message = Message.obtain();
        message.obj = new WeakReference(this);
        message.what = msg;
        hideHandler.sendMessageDelayed(message, RESET_TIMEOUT_MS);
    }


    public int getSkipOffset() {
        return skipOffset;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.skipLayout = rootView.findViewById(R.id.adplayer_skip_llyt);
        this.skipText = rootView.findViewById(R.id.adplayer_skip_tv);
        this.skipButton = rootView.findViewById(R.id.adplayer_skip_btn);
        skipButton.setOnClickListener(this);

        hideControls();
        Resources res = getResources();
        DisplayMetrics metrics = res.getDisplayMetrics();

        margin = metrics.density * 5;
        this.progressView = rootView.findViewById(com.pushwoosh.R.id.progressBar);
        this.logoView = rootView.findViewById(R.id.logo_view);
        logoView.setVisibility(View.GONE);
        this.videoFrame = rootView.findViewById(R.id.video_frame_ads);
    }

    /**
     * Converts the position from milliseconds to whole seconds and compares it with the offset.
     * With offset 5 and position 2300 ms, the value is 2 s, so the text shows "3" and skip stays
     * disabled. At 5000 ms the layout hides, skip is enabled, and the button shows if the
     * controller is visible. An offset of 0 or less changes nothing.
     */
    private void updateSkipCountdown(int currentPosition) {
        int offset = getSkipOffset();
        currentPosition = currentPosition / 1000;
        if (offset > 0) {
            if (controllerVisible) {
                getSkipLayout().setVisibility(View.VISIBLE);
            } else {
                getSkipLayout().setVisibility(View.GONE);
            }

            if (offset > currentPosition) {
                getSkipText().setText(String.valueOf(offset - currentPosition));
                getSkipText().setTextSize(13);
                skipEnabled = false;

            } else {
                getSkipLayout().setVisibility(View.GONE);
                skipEnabled = true;
                if (controllerVisible) {
                    getSkipButton().setVisibility(View.VISIBLE);
                } else {
                    getSkipButton().setVisibility(View.GONE);
                }
            }

        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a NavigationActivity, or the cast throws.
        this.activity = (NavigationActivity) activity;
        // Both focus callbacks only log. Focus is abandoned in finishAds.
        audioFocus = new AudioFocusHelper(this.activity, new MusicFocusable() {

            @Override
            public void onFocusGained() {
                Logger.debug(TAG, "called onGainedAudioFocus");
            }

            @Override
            public void onFocusChanged(boolean canDuck) {
                Logger.debug(TAG, "called onLostAudioFocus");

            }
        });

        // The broadcast manager is obtained here, so prepareAds, finishAds and toggleResumePause
        // need onAttach to have run first.
        broadcastManager = LocalBroadcastManager.getInstance(this.activity);
        IntentFilter actionFilter = new IntentFilter();
        broadcastManager.registerReceiver(actionReceiver, actionFilter);
    }

    @Override
    public void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities) {
        // Rebuilds the player when audio output changes, keeping its play-when-ready and
        // background flags. releasePlayer saves the position, so the new player seeks back to it.
        if (adPlayer == null) {
            return;
        }
        boolean backgrounded = adPlayer.getBackgrounded();
        boolean playWhenReady = adPlayer.getPlayWhenReady();
        releasePlayer();
        playAdVideo(playWhenReady, null);
        adPlayer.setBackgrounded(backgrounded);
    }

    @Override
    public void onClick(View view) {
        // Under the "ALL" skip policy the whole break ends. Otherwise the current placement's skip
        // tracking is sent and playback moves to the next placement.
        switch (view.getId()) {
            case R.id.adplayer_skip_btn:
                if (!skipEnabled) return;
                hideControls();
                if (getSkipPolicy().equals("ALL")) {
                    finishAds();
                } else {
                    // Tracking is sent only for a valid index. nextAd and playNextAd still run,
                    // and playNextAd calls finishAds once the index passes the end.
                    if (adIndex < placements.length) {
                        sendTrackingEvent(true, placements[adIndex].getTrackingUrl("skip"));
                    }
                    nextAd();
                    playNextAd();
                }
                break;
            default:
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.exoplayer_ad_activity, container, false);

        // The hide handler lives with the view, which is what lets resetTimer and showVolumeBar
        // timing work only while the view exists.
        this.hideHandler = new HideControllerHandler();


        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Releasing here also stores savedPosition. Pending hide messages, the receiver and the
        // network monitor are then torn down.
        releasePlayer();

        if (hideHandler != null) {
            hideHandler.clearPendingHide();
            hideHandler = null;
        }

        if (broadcastManager != null) {
            broadcastManager.unregisterReceiver(actionReceiver);
        }

        stopNetworkMonitor();

    }

    // AdPlayer.Listener methods

    @Override
    public void onError(Exception e) {
        // Only logs and sets the flag. Advancing past a failed ad happens through the IDLE state
        // in onPlayerStateChanged.
        if (e != null) {
            Log.e("devuser", e.getMessage() + "");
        }
        playerError = true;
    }

    @Override
    public void onId3Metadata(List<Id3Frame> id3Frames) {

    }

    @Override
    public void onPause() {
        Logger.debug(TAG, "called onPause()");
        super.onPause();


        // On API 23 and below the player is released on pause. Above that it is released in
        // onStop, so it keeps running while the activity is paused but still visible, for example
        // in multi-window mode.
        if (Util.SDK_INT <= 23) {
            suspendPlayer();
        }

        stopNetworkMonitor();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume. The kept placementDecision and adIndex make it continue the
        // current ad, from savedPosition, rather than restart the break.
        prepareAds();

        startNetworkMonitor();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Util.SDK_INT > 23) {
            suspendPlayer();
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        // Computed only for logging. A height of 0 yields 1, and 1920x1080 with a pixel ratio of 1
        // yields about 1.78.
        float widthHeightRatio = height == 0 ? 1 : (width * pixelWidthHeightRatio) / height;
        Logger.debug("widthHeightRatio", widthHeightRatio + "");
    }

    public void hideController() {
        if (controllerFragment != null) {
            controllerFragment.hideAdViews();
        }
    }

    public void hideProgressBar() {
        progressView.setVisibility(View.GONE);
    }

    /**
     * Detaches the volume bar with a fade-out through getTransaction, so a pending transaction is
     * reused. hideHandler calls it for MSG_HIDE_VOLUME.
     */
    public void hideVolumeBar() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Logger.debug(TAG, "hideVolumeBar");

        FragmentManager fm = getChildFragmentManager();
        Fragment volumeWindow = fm.findFragmentByTag(VolumeBarFragment.CLASS_NAME);
        if (volumeWindow != null) {
            commitTransaction(getTransaction(fm).setCustomAnimations(R.anim.no_anim, R.anim.fadeout).detach(volumeWindow));
        }
    }


    public void nextAd() {
        adIndex++;
    }

    public void onSurfaceUpdate() {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Logger.debug(TAG, "called surfaceChanged()");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Logger.debug(TAG, "called surfaceCreated()");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Logger.debug(TAG, "called surfaceDestroyed()");
        // Saves the position and detaches the surface, then stops the progress ticks.
        if (adPlayer != null) {
            savedPosition = adPlayer.getPlayerControl().getCurrentPosition();
            adPlayer.clearSurface();
        }

        endTimer();
    }




    public boolean isControllerShowing() {
        return controllerFragment != null && controllerFragment.isAdShowing();
    }

    /**
     * A failed Ad result sends NO_AD_ACTION and returns without finishAds. A null Ad or a null
     * placement decision ends the break through finishAds. A decision already set, by
     * setPlacementDecision or an earlier resume, is kept rather than re-queried.
     */
    public void prepareAds() {
        boolean enabled = true;
        if (ad != null) {

            if (ad.getResult() != null && !ad.getResult().isSuccess()) {
                broadcastManager.sendBroadcast(new Intent(NO_AD_ACTION));
                return;
            }
        } else {
            enabled = false;
        }
        if (enabled) {
            if (placementDecision == null) {
                // The media type is fixed to "VIDEO", and adType and adBreakType come from the
                // setters.
                placementDecision = ad.getPlacements(adType, "VIDEO", adBreakType);
            }

            if (placementDecision == null) {
                enabled = false;
            } else {
                placementId = placementDecision.getId();
                skipPolicy = placementDecision.getSkipPolicy();
                placements = placementDecision.getPlacement();
                playControlEnabled = placementDecision.getEnablePlayControl();
            }
        }


        if (!enabled) {
            finishAds();
            return;
        }
        // The controller is shown before the first ad starts.
        showController();
        playNextAd();
    }

    public void playNextAd() {
        // Needs placements set by prepareAds. An index at or past the end ends the break.
        if (adIndex < placements.length) {
            // The placement's content URL is passed as the path for buildAdUrl. Moving to the next
            // placement is driven by the ENDED and IDLE states in onPlayerStateChanged.
            String url = buildAdUrl(placements[adIndex].getAdContentUrl(), requestId);
            Log.e("Devuser", "AdsPlayer requestId: " + url.toString());
            Logger.debug(TAG, "Ad Video URL:  index : " + adIndex + " " + placements[adIndex].getAdContentUrl() + " - " + url);
            showAdVideo(url, new EndAdVideoCallback() {
                @Override
                public void onEnd() {
                    nextAdIndex(AdPlayerFragment.this);
                    playNextAd();
                }
            });
        } else {
            finishAds();
        }
    }

    /**
     * Milliseconds truncated to int, or 0 when there is no player. getDuration below works the
     * same way.
     */
    public int getCurrentPosition() {
        int position = 0;
        if (adPlayer != null) {
            position = (int) adPlayer.getCurrentPosition();
        }
        return position;
    }

    public int getDuration() {
        int position = 0;
        if (adPlayer != null) {
            position = (int) adPlayer.getDuration();
        }
        return position;
    }

    /**
     * Unlike releasePlayer, it keeps the reference and does not save the position.
     */
    public void releaseAdPlayer() {
        if (adPlayer != null) {
            adPlayer.release();
        }
    }

    /**
     * Sends the current placement's "close" tracking, but only before closeEvent is set and only
     * for a valid, non-null placement.
     */
    public void sendCloseTracking() {

        if (!closeEvent) {
            if (placements != null && adIndex < placements.length) {
                if (placements[adIndex] != null) {

                    sendTrackingEvent(false, placements[adIndex].getTrackingUrl("close"));
                }

            }
        }
    }

    public void finishAds() {

        Logger.debug(TAG, "called finish()- isCloseEvent : " + closeEvent);
        // The extras are built before closeEvent is set. ADS_TYPE falls back to "PRE-ROLL" when no
        // type was given.
        Bundle extras = new Bundle();
        extras.putBoolean(EVENT_CLOSE_KEY, closeEvent);
        extras.putBoolean(HAS_AD_POST_ROLL_KEY, postRollEnabled);
        if (adType != null) {
            extras.putString("ADS_TYPE", adType);
        } else {
            extras.putString("ADS_TYPE", "PRE-ROLL");
        }

        closeEvent = true;

        if(audioFocus != null){
            audioFocus.abandonFocus();
        }
        closeRequested = false;
        // Resetting the index means a later prepareAds starts the break again from the first
        // placement.
        adIndex = 0;


        Intent finish = new Intent(FINISH_ACTION);
        finish.putExtras(extras);

        broadcastManager.sendBroadcast(finish);
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public void setAdSource(String adSource) {
        this.adSource = adSource;
    }

    public String getAdSource() {
        return this.adSource;
    }

    public void setAdBreakType(int adBreakType) {
        this.adBreakType = adBreakType;
    }


    /**
     * Returns null when placements are not loaded or the index is past the end.
     */
    public Placement getCurrentPlacement() {
        return placements == null || adIndex >= placements.length ? null : placements[adIndex];
    }

    public Button getSkipButton() {
        return skipButton;
    }

    public LinearLayout getSkipLayout() {
        return skipLayout;
    }

    public TextView getSkipText() {
        return skipText;
    }

    public String getSkipPolicy() {
        return skipPolicy;
    }

    public PlayBackFragment.OnShowHideControllerListener getControllerListener() {
        return controllerListener;
    }
    private void playAdVideo(boolean autoPlay, String contentId) {
        // Without videoFrame, which is bound in onActivityCreated, there is nowhere to draw, so
        // the break ends.
        if(videoFrame == null) {
            finishAds();
            return;

        }

        if (adPlayer != null) {
            adPlayer.release();
            adPlayer = null;
        }
        // Each ad gets a new HLS player. The seek uses the stored position, which is then zeroed
        // so the next ad starts at the beginning.
        adPlayer = new AdPlayer(buildRendererBuilder(contentId));
        adPlayer.addListener(this);
        adPlayer.seekTo(savedPosition);
        savedPosition = 0;
        playerError = true;
        // the player is always prepared right away; autoPlay is not consulted
        boolean playWhenReady = true;
        if (playWhenReady) {
            adPlayer.prepare();
            playerError = false;
        }
        // The old view's listener is detached so its surface callbacks do not reach the new
        // player.
        if(textureView != null) {
            textureView.setSurfaceTextureListener(null);
            textureView = null;
        }
        // A new TextureView replaces the old one. The player gets its surface only when
        // onSurfaceTextureAvailable fires.
        videoFrame.removeAllViews();
        textureView = new TextureView(activity);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        textureView.setLayoutParams(layoutParams);
        videoFrame.addView(textureView);
        textureView.setSurfaceTextureListener(surfaceListener);
        Logger.debug(TAG, "@@@@@@@@@@@@@@@ : "+adPlayer.getCurrentPosition());
    }

    /**
     * When the texture becomes available, the player draws on it and starts. When it is destroyed,
     * the position is saved, the surface cleared and the ticks stopped.
     */
    public TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            if (getPlayer(AdPlayerFragment.this) != null) {
                getPlayer(AdPlayerFragment.this).setSurface(new Surface(surfaceTexture));
                getPlayer(AdPlayerFragment.this).setPlayWhenReady(true);
                Log.e("devuser", "ok");
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            if (getPlayer(AdPlayerFragment.this) != null) {
                setSavedPosition(AdPlayerFragment.this, (long) getPlayer(AdPlayerFragment.this).getPlayerControl().getCurrentPosition());
                getPlayer(AdPlayerFragment.this).clearSurface();
            }
            endTimer();
            return false;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

        }
    };
    /**
     * Hiding takes effect on the skip views at once. Showing them waits for the next
     * updateSkipCountdown tick.
     */
    public void setControllerVisible(boolean visible) {
        controllerVisible = visible;
        if (!visible) {
            getSkipLayout().setVisibility(View.GONE);
            getSkipButton().setVisibility(View.GONE);
        }
    }

    /**
     * Builds an http URL from adServerHost, the given path, the URL-encoded request id and a fixed
     * HLS flag. With host h, path a.m3u8 and id "r 1" it gives
     * h/a.m3u8?VOD_RequestID=r+1&AdaptiveType=HLS after the scheme. URLEncoder.encode rejects
     * null, so setRequestId must come before playback.
     */
    private String buildAdUrl(String contentId, String requestId) {
        StringBuilder builder = new StringBuilder();
        builder.append("http://");
        builder.append(adServerHost);
        builder.append("/");
        builder.append(contentId);
        builder.append("?");
        builder.append("VOD_RequestID=");
        builder.append(URLEncoder.encode(requestId));
        builder.append("&");
        builder.append("AdaptiveType=HLS");
        Log.e("AdsUrl",builder.toString());
        return builder.toString();
    }

    public void setAd(Ad ad) {
        this.ad = ad;
    }

    public void setVodInfo(VodInfo vod) {
        this.vodInfo = vod;
    }


    public void setControllerListener(PlayBackFragment.OnShowHideControllerListener controllerListener) {
        this.controllerListener = controllerListener;
    }

    /**
     * A decision set here is used by prepareAds instead of asking the Ad.
     */
    public void setPlacementDecision(PlacementDecision placementDecision) {
        this.placementDecision = placementDecision;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    /**
     * A null or empty URL sends nothing. Otherwise the URL is requested through ApiClient.
     */
    private void sendTrackingEvent(boolean async, String url) {
        if (url == null || url.isEmpty()) {
            return;
        }
        if (async) {
            ApiClient.getInstance().request(url);
        } else {
            ApiClient.getInstance().request(url);
        }
    }

    /**
     * Removes only the repeating tick, message 1. The handler itself stays.
     */
    public void endTimer() {
        Logger.debug(TAG, "called endTimer()");

        if (positionHandler != null) {
            positionHandler.removeMessages(1);
        }
    }


    /**
     * Renderers for HLS, using the user agent built by ExoPlayer's Util.
     */
    private AdPlayer.RendererBuilder buildRendererBuilder(
            String contentId) {
        String userAgent = Util.getUserAgent(activity, "ExoPlayerDemo");
        Log.e(TAG, "userAgent: " + userAgent);
        return new HlsRendererBuilder(activity, userAgent, contentId);
    }

    public void setAdServerHost(String host) {
        this.adServerHost = host;
    }

    public String adServerHost = null;
    public String requestId = null;

    /**
     * Shows the progress bar, which stays up until the player reports READY.
     */
    public void showAdVideo(String contentId, final EndAdVideoCallback listener) {
        Logger.debug(TAG, "called showAdVideo() uri: " + contentId);
        playAdVideo(true, contentId);
        showProgressBar();
    }

    /**
     * Pausing records pausedPosition and broadcasts a paused action, and resuming broadcasts a
     * resumed one. Without a player nothing happens.
     */
    public void toggleResumePause() {
        Logger.debug(TAG, "called toggleResumePause()");
        if (adPlayer != null) {
            if (adPlayer.getPlayWhenReady()) {
                pausedPosition = (int) adPlayer.getCurrentPosition();
                adPlayer.setPlayWhenReady(false);

                broadcastManager.sendBroadcast(new Intent("GlobalActivity.ACTION_MEDIA_PAUSED"));
            } else {

                adPlayer.setPlayWhenReady(true);
                broadcastManager.sendBroadcast(new Intent("GlobalActivity.ACTION_MEDIA_RESUMED"));
            }
        }
    }

    /**
     * The first call adds an AdFragment carrying the VodInfo to controller_frame_ads and links it
     * back to this fragment. Later calls only show its views. commitAllowingStateLoss avoids an
     * exception if the state is already saved.
     */
    public void showController() {
        Logger.debug(TAG, "called showController()");
        if (activity == null || activity.isFinishing()) {
            return;
        }
        FragmentTransaction ft;

        setControllerVisible(true);
        activity.refreshLayoutOrientation();
        if (controllerFragment == null) {
            ft = getChildFragmentManager().beginTransaction();
            Bundle bundle = new Bundle();
            bundle.putParcelable(VodInfo.class.getName(), vodInfo);
            controllerFragment = (AdFragment) Fragment.instantiate(activity, AdFragment.CLASS_NAME, bundle);
            bundle.putBoolean("PLAY_CONTROL_TYPE", playControlEnabled);

            controllerFragment.setAdPlayerFragment(this);
            ft.replace(R.id.controller_frame_ads, controllerFragment, AdFragment.CLASS_NAME).commitAllowingStateLoss();

        } else {

            controllerFragment.showAdViews();
        }
    }


    public void showProgressBar() {
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * endTimer runs first so only one loop exists. The first tick fires at once, and each tick
     * broadcasts progress, updates the countdown when a player exists, and reposts itself after
     * 1000 ms.
     */
    public void startPositionUpdates() {
        endTimer();
        positionHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                getBroadcastManager(AdPlayerFragment.this).sendBroadcast(new Intent(AD_PROGRESS_ACTION));

                if(getPlayer(AdPlayerFragment.this) != null) {
                    AdPlayerFragment.updateCountdown(AdPlayerFragment.this, (int) getPlayer(AdPlayerFragment.this).getCurrentPosition());
                }
                sendEmptyMessageDelayed(1, 1000);
            }
        };
        positionHandler.sendEmptyMessage(1);
    }

    public static void updateCountdown(AdPlayerFragment adPlayerFragment, int currentPosition) {
        adPlayerFragment.updateSkipCountdown(currentPosition);
    }

    public boolean isPlaying() {
        return adPlayer != null && adPlayer.getPlayerControl() != null && adPlayer.getPlayerControl().isPlaying();
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        String text = "playWhenReady=" + playWhenReady + ", playbackState=";
        switch (playbackState) {
            case ExoPlayer.STATE_BUFFERING:
                text += "buffering";
                showProgressBar();
                break;
            // An ended ad stops the ticks, hides the skip controls and moves to the next
            // placement.
            case ExoPlayer.STATE_ENDED:
                text += "ended";
                endTimer();
                adIndex++;
                closeRequested = false;
                hideControls();
                playNextAd();
                break;
            // IDLE is treated like ENDED, so a player that stops without finishing also moves on
            // to the next placement.
            case ExoPlayer.STATE_IDLE:
                text += "idle";
                endTimer();
                adIndex++;
                closeRequested = false;
                playNextAd();
                break;
            case ExoPlayer.STATE_PREPARING:
                text += "preparing";
                // The skip offset is read for the placement about to play, before the countdown
                // ticks start.
                skipOffset = placements[adIndex].getSkipOffset();
                break;
            case ExoPlayer.STATE_READY:
                text += "ready";
                // READY hides the progress bar, announces the ad, starts the ticks and sends the
                // impression URL for a valid placement.
                hideProgressBar();

                broadcastManager.sendBroadcast(new Intent(AD_PREPARED_ACTION));
                startPositionUpdates();
                if (placements == null || adIndex < 0 || adIndex >= placements.length) {
                    break;
                }
                if (placements[adIndex] != null) {
                    sendTrackingEvent(true, placements[adIndex].getImpression());
                }


                break;

            default:
                text += "unknown";
                break;
        }
        Logger.info("devuser", " " + text);
    }

    /**
     * Messages carry a WeakReference to the fragment and are dropped once it is gone. Only
     * MSG_HIDE_VOLUME has an action, and clearPendingHide removes only that message.
     */
    public class HideControllerHandler extends Handler {
        public static final int MSG_RESERVED = 1;
        public static final int MSG_HIDE_VOLUME = 0;

        public HideControllerHandler() {

        }

        public void clearPendingHide() {
            removeMessages(MSG_HIDE_VOLUME);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AdPlayerFragment fragment = ((WeakReference<AdPlayerFragment>) msg.obj).get();
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                case MSG_HIDE_VOLUME:
                    fragment.hideVolumeBar();
                    break;
            }
        }
    }

    /**
     * Acts as a toggle. A resumed bar is detached with a fade, a missing one is added to
     * volume_bar, and a detached one is re-attached.
     */
    public void showVolumeBar() {
        final String windowTag = VolumeBarFragment.CLASS_NAME;
        if (activity == null || activity.isFinishing()) {
            return;
        }
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment oldWindow = fm.findFragmentByTag(windowTag);
        if (oldWindow != null && oldWindow.isResumed()) {
            ft = fm.beginTransaction().setCustomAnimations(R.anim.no_anim, R.anim.fadeout).detach(oldWindow);
            ft.commitAllowingStateLoss();
        } else {
            if (oldWindow == null) {
                ft.add(R.id.volume_bar, Fragment.instantiate(activity, windowTag), windowTag).commitAllowingStateLoss();
            } else {
                ft.attach(oldWindow).commitAllowingStateLoss();
            }
        }

    }

    /**
     * Unlike showVolumeBar, it uses the activity's fragment manager and passes args to a newly
     * created bar.
     */
    public void addVolumeBar(Bundle args) {
        final String windowTag = VolumeBarFragment.CLASS_NAME;
        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Fragment oldWindow = fm.findFragmentByTag(windowTag);
        if (oldWindow == null) {
            ft.add(R.id.volume_bar, Fragment.instantiate(activity, windowTag, args), windowTag).commitAllowingStateLoss();
        } else {
            ft.attach(oldWindow).commitAllowingStateLoss();
        }
    }

    public FragmentTransaction getTransaction(FragmentManager fm) {
        if (pendingTransaction != null) {
            return pendingTransaction;
        }
        return fm.beginTransaction();
    }

    public void commitTransaction(FragmentTransaction ft) {
        if (ft == null) {
            return;
        }
        ft.commitAllowingStateLoss();
        pendingTransaction = null;
    }

    /**
     * Marking the close suppresses further close tracking and is reported through EVENT_CLOSE_KEY
     * when finishAds runs.
     */
    public void markCloseEvent() {
        closeEvent = true;
    }

    public interface GestureListener {
        boolean onHorizontalScroll(float distanceOfXAxis);

        boolean onSwipeUp();

        boolean onSwipeDown();

        boolean onSingleTap();

        boolean onDoubleTap();

        boolean onLongPress();
    }

    /**
     * Callback type taken by showAdVideo.
     */
    public interface EndAdVideoCallback {
        void onEnd();
    }


}
