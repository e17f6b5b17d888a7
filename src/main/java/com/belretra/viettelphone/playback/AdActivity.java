/*
 * Plays the pre-roll ads attached to an incoming Ad, one after another, on a full-screen surface,
 * then finishes with a result that says whether a skip was requested. onCreate keeps the
 * placements of the PRE-ROLL decision and calls syncCastPosition. That method plays the placement
 * at the static placementIndex through showAdVideo. showAdVideo downloads the whole file on a
 * worker thread and hands its descriptor to the shared MediaPlayer. Each ad's end, error or failed
 * download advances the index and plays the next one, and once past the last placement finish
 * resets the index to 0. Alongside, touch gestures are turned into GestureListener calls on the
 * controller fragment, volume keys show a volume bar that hides itself after 3 seconds, and a
 * progress broadcast is sent each second while an ad plays.
 */
package com.belretra.viettelphone.playback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.datetime.Logger;
import app.support.AppSession;
import app.support.ServerClock;
import app.core.common.AppConfig;
import app.audio.AudioFocusHelper;
import app.player.FullscreenHelper;
import app.ads.player.AdFragment;
import app.model.DeepLinkState;
import app.playback.channelbar.VolumeBarFragment;
import app.playback.controller.LivePlaybackFragment;
import app.playback.CastPlaybackActivity;

import com.belretra.viettelottcommons.resource.VodInfo;
import com.belretra.viettelottcommons.resource.ads.Ad;
import com.belretra.viettelottcommons.resource.ads.Placement;
import com.belretra.viettelottcommons.resource.ads.PlacementDecision;
import com.belretra.viettelphone.helper.MusicFocusable;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.util.BackKeyHandler;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;

public class AdActivity extends CastPlaybackActivity implements SurfaceHolder.Callback {

    private static final String TAG = AdActivity.class.getSimpleName();
    /**
     * Broadcast each second by the handler from startProgressTimer; appending the class's
     * toString() makes the action string specific to this class.
     */
    public static final String PROGRESS_ACTION = "ACTION_AD_PROGRESS" + AdActivity.class.toString();
    /**
     * Broadcast from onPrepared once the ad has started playing.
     */
    public static final String AD_PREPARED_ACTION = "ACTION_AD_PREPARED";
    public static final String STOP_PROGRESS_ACTION = "ACTION_STOP_AD_PROGRESS" + AdActivity.class.toString();
    /**
     * Result extra that finish fills with skipRequested, so the caller can tell a skip from a
     * normal end.
     */
    public static final String EVENT_CLOSE_KEY = "EVENT_CLOSE." + AdActivity.class.toString();

    private FullscreenHelper sharedHelper;

    /**
     * Created anew each time startProgressTimer runs; stays null until the first ad is prepared,
     * which is why resetPlaybackState checks it.
     */
    private Handler progressHandler = null;

    /**
     * Controller fragments that implement this receive the gestures TouchGestureHandler
     * recognises; each boolean they return becomes the result of onTouchEvent.
     */
    public interface GestureListener {
        /**
         * startX is the horizontal distance from the touch-down point, divided by the density
         * field rather than given in raw pixels.
         */
        boolean onHorizontalScroll(float startX);

        boolean onStartHorizontalScroll();

        boolean onStopHorizontalScroll();

        boolean onSingleTapUp();

        boolean onFlickUp();

        boolean onFlickDown();
    }

    /**
     * Display density multiplied by 5 in onCreate; it scales the touch slop, the scroll threshold
     * and the flick speed.
     */
    private float density;
    private LocalBroadcastManager adBroadcastManager;
    /**
     * The AdFragment added by showController; it receives gestures and gets the first chance at
     * the back key.
     */
    private Fragment controllerFragment;
    private View progressView;
    private View logoView;

    private TouchGestureHandler gestureHandler;
    /**
     * Placements of the PRE-ROLL decision; onCreate finishes the activity when this stays null or
     * empty, so later code can index it.
     */
    private Placement[] placements = null;
    private String requestId = null;
    /**
     * Host from the intent that buildStreamUrl puts in front of each placement's content path.
     */
    private String streamHost = null;
    private String preRollId = null;
    private boolean playControlEnabled = false;
    /**
     * Static, so it is shared by every instance of this activity; nextPlacementIndex advances it
     * after each ad and finish puts it back to 0, so the next launch starts with the first
     * placement.
     */
    private static int placementIndex = 0;

    private AudioFocusHelper audioFocusHelper = null;
    private SurfaceView surfaceView = null;
    private SurfaceHolder surfaceHolder = null;
    private MediaPlayer mediaPlayer = null;

    /**
     * Playback position in milliseconds, saved whenever onPause or toggleResumePause pauses the
     * player.
     */
    private int resumePosition = 0;


    /**
     * Runs downloadAndPlay off the main thread, so the network read does not block the UI; any
     * exception it throws is turned into listener.onFailed, called on this worker thread.
     */
    private class MediaDownloadThread extends Thread {
        String mediaUrl = null;
        PlayDownloadListener listener = null;

        MediaDownloadThread(String mediaUrl, PlayDownloadListener listener) {
            this.mediaUrl = mediaUrl;
            this.listener = listener;
        }

        @Override
        public void run() {
            super.run();

            try {
                downloadAndPlay(mediaUrl, listener);
            } catch (Exception e) {
                e.printStackTrace();
                listener.onFailed();
            }
        }
    }

    /**
     * Reads the whole response into the cache file "mediafile", replacing the previous ad's file,
     * and then opens that file and passes its descriptor to the listener. Playback therefore
     * starts only after the full download. onResult runs on the calling worker thread.
     */
    private void downloadAndPlay(String mediaUrl, PlayDownloadListener listener) throws IOException {

        Logger.log(TAG, "called playAudio()-mediaUrl :" + mediaUrl);
        URL url = new URL(mediaUrl);
        URLConnection connection = url.openConnection();

        InputStream inputStream = connection.getInputStream();
        File outputFile = new File(getCacheDir(), "mediafile");
        FileOutputStream fos = new FileOutputStream(outputFile);

        byte[] buffer = new byte[16384];
        int len;

        Logger.log(TAG, "FileOutputStream :: Download");
        // Copies in 16 KB chunks until read returns -1 at end of stream.
        while ((len = inputStream.read(buffer)) > 0) {
            fos.write(buffer, 0, len);
        }
        fos.flush();
        fos.close();

        Logger.log(TAG, "FileOutputStream :: Saved");

        // The descriptor belongs to this input stream and stays usable while the stream is open.
        FileInputStream fileInputStream = new FileInputStream(outputFile);
        FileDescriptor fd = fileInputStream.getFD();
        listener.onResult(fd);
    }

    /**
     * Receives either the descriptor of the downloaded ad or a failure; showAdVideo ends the ad in
     * both failure paths.
     */
    public interface PlayDownloadListener {
        void onResult(FileDescriptor fd);

        void onFailed();
    }

    /**
     * syncCastPosition's implementation advances the shared placement index and starts the next
     * ad.
     */
    public interface EndAdVideoCallback {
        void onEnd();
    }


    private TimerHandler timerHandler = new TimerHandler();
    /**
     * Delay before the volume bar hides itself after the last volume key or drag.
     */
    private static final int RESET_DELAY_MS = 3000;

    /**
     * While the user drags the volume bar, the pending hide is cancelled so the bar stays up; when
     * the drag stops, the hide is scheduled 3 seconds later.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.log(getLogTag(), "action:" + action);

            if (VolumeBarFragment.ACTION_CHANGE_START.equals(action)) {
                cancelTimer(TimerHandler.MSG_HIDE_VOLUME);
            } else if (VolumeBarFragment.ACTION_CHANGE_STOP.equals(action)) {
                resetTimer(TimerHandler.MSG_HIDE_VOLUME);
            }
        }
    };

    /**
     * Removing any queued message of the same kind first means each call pushes the deadline back.
     * For example, key presses at 0 s and 2 s hide the bar at 5 s. The WeakReference in obj lets
     * the activity be collected while the message waits.
     */
    private void resetTimer(int msg) {
        Logger.log(TAG, "resetTimer:" + msg);

        cancelTimer(msg);

        Message timeoutMessage = Message.obtain();
        timeoutMessage.obj = new WeakReference(this);
        timeoutMessage.what = msg;
        timerHandler.sendMessageDelayed(timeoutMessage, RESET_DELAY_MS);
    }

    private void cancelTimer(int msg) {
        timerHandler.removeMessages(msg);
    }


    /**
     * When non-null, showSimpleDialog hands this out instead of beginning a new transaction;
     * commitTransaction clears it once it is committed.
     */
    private FragmentTransaction pendingTransaction;

    /**
     * The caller is expected to commit the returned transaction through commitTransaction so that
     * any pending one is cleared.
     */
    public FragmentTransaction showSimpleDialog(FragmentManager fm) {
        FragmentTransaction ft;
        if (pendingTransaction != null) {
            ft = pendingTransaction;
        } else {
            ft = fm.beginTransaction();
        }
        return ft;
    }

    /**
     * Static, so queued messages hold no implicit reference to the activity; the activity is
     * recovered from the WeakReference each message carries. It is created by the field
     * initializer and uses that thread's looper.
     */
    protected static class TimerHandler extends Handler {
        static final int MSG_HIDE_VOLUME = 0;
        /**
         * Used only by progressHandler, never posted to this handler.
         */
        public static final int MSG_PROGRESS = 1;

        public void cancelPending() {
            removeMessages(MSG_HIDE_VOLUME);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message sent here must carry a WeakReference in obj; a collected activity
            // makes the message a no-op.
            WeakReference<AdActivity> weakRef = (WeakReference<AdActivity>) msg.obj;
            final AdActivity activity = weakRef.get();
            if (activity == null) {
                return;
            }

            if (msg.what == MSG_HIDE_VOLUME) {
                hideVolumeBarOf(activity);
            }
        }
    }

    private static void hideVolumeBarOf(AdActivity activity) {
        activity.hideVolumeBar();
    }

    /**
     * Detaches rather than removes the fragment, with a fade-out, so showVolumeBar or
     * toggleVolumeBar can attach the same instance again; it does nothing while the activity is
     * finishing.
     */
    private void hideVolumeBar() {
        if (!isFinishing()) {
            Logger.log(TAG, "hideVolumeBar");
            FragmentManager fm = getSupportFragmentManager();
            Fragment fragment = fm.findFragmentByTag(VolumeBarFragment.CLASS_NAME);
            if (fragment != null) {
                FragmentTransaction ft = showSimpleDialog(fm);
                ft.setCustomAnimations(R.anim.no_anim, R.anim.fadeout);
                ft.detach(fragment);
                commitTransaction(ft);
            }
        }
    }

    /**
     * Sorts one touch sequence into a horizontal scroll, a vertical flick or a single tap, and
     * forwards it to the controller when the controller implements GestureListener.
     */
    private class TouchGestureHandler {
        /**
         * With the density field at 5 times display density, a display density of 2 gives density
         * 10 and a slop of 160 px.
         */
        private static final int SCROLL_SLOP_SCALE = 16;
        private float touchSlop;
        private long downTime;
        private float downX, downY;
        private float lastX, lastY;
        private float totalDx, totalDy;

        /**
         * Set during a move that looks like a fast vertical swipe; only checked when the finger
         * lifts.
         */
        boolean flickPending;
        boolean scrolling;

        /**
         * The direction comes from comparing the lift point with the down point: ending higher is
         * a flick up, ending lower a flick down, and equal Y returns false. A LivePlaybackFragment
         * controller that is not ready for playback blocks flicks.
         */
        private boolean handleFlick(MotionEvent event) {
            if (getController(AdActivity.this) instanceof GestureListener) {
                if (getController(AdActivity.this) != null &&
                        getController(AdActivity.this) instanceof LivePlaybackFragment) {
                    LivePlaybackFragment liveFragment = (LivePlaybackFragment)
                            getController(AdActivity.this);

                    if (!liveFragment.isPlaybackReady()) {
                        return false;
                    }
                }

                if (downY > event.getY()) {
                    Logger.log(getLogTag(), "onFlickUp");
                    return ((GestureListener) getController(AdActivity.this)).onFlickUp();
                } else if (downY < event.getY()) {
                    Logger.log(getLogTag(), "onFlickDown");
                    return ((GestureListener) getController(AdActivity.this)).onFlickDown();
                }
            }
            return false;
        }

        private boolean handleHorizontalScroll(MotionEvent event) {
            Logger.log(getLogTag(), "onHorizontalScroll");

            if (getController(AdActivity.this) instanceof GestureListener) {
                // Measured from the down point, not from the previous move. For example, 200 px
                // with density 10 gives 20.
                float startX = event.getX() - downX;
                return ((GestureListener) getController(AdActivity.this)).onHorizontalScroll(startX / getDensity(AdActivity.this));
            }
            return false;
        }

        private boolean handleSingleTap(MotionEvent event) {
            Logger.log(getLogTag(), "onSingleTapUp");
            if (getController(AdActivity.this) instanceof GestureListener) {
                return ((GestureListener) getController(AdActivity.this)).onSingleTapUp();
            }
            return false;
        }

        private boolean startHorizontalScroll(MotionEvent event) {
            Logger.log(getLogTag(), "onStartHorizontalScroll");

            if (getController(AdActivity.this) instanceof GestureListener) {
                return ((GestureListener) getController(AdActivity.this)).onStartHorizontalScroll();
            }
            return false;
        }

        private boolean stopHorizontalScroll(MotionEvent event) {
            Logger.log(getLogTag(), "onStopHorizontalScroll");

            if (getController(AdActivity.this) instanceof GestureListener) {
                return ((GestureListener) getController(AdActivity.this)).onStopHorizontalScroll();
            }
            return false;
        }

        /**
         * Reads density, so onCreate must set density before constructing this.
         */
        TouchGestureHandler() {
            touchSlop = getDensity(AdActivity.this) * SCROLL_SLOP_SCALE;
        }

        public boolean onTouchEvent(MotionEvent event) {

            Logger.log(getLogTag(), "called onTouchEvent()-event : " + event.getAction());

            boolean handled;
            // Masking removes the pointer index bits, so secondary-pointer actions fall to the
            // default case and return false.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    flickPending = false;
                    scrolling = false;
                    totalDx = totalDy = 0;

                    // The down time uses the server clock; the move handler measures elapsed time
                    // against the same clock.
                    downTime = ServerClock.getInstance().currentServerMillis();
                    lastX = event.getX();
                    lastY = event.getY();
                    downX = lastX;
                    downY = lastY;
                    break;
                case MotionEvent.ACTION_UP:
                    // The checks run in this order: a pending flick first, then the end of a
                    // scroll, then a tap. A flick the controller declines can still end a scroll.
                    if (flickPending) {
                        handled = handleFlick(event);
                        if (handled) {
                            return handled;
                        }
                    }
                    if (scrolling) {
                        handled = stopHorizontalScroll(event);
                        return handled;
                    }
                    // The tap test uses the summed absolute travel. With slop 160, totals of 100
                    // px across and 50 px down give a hypot of about 112, which is under 320, so
                    // this counts as a tap.
                    if (touchSlop * 2.0f > Math.hypot(totalDx, totalDy)) {
                        return handleSingleTap(event);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // These are deltas since the previous event, positive when the finger moves
                    // left or up. The totals add their absolute values, so moving back and forth
                    // still adds up.
                    float dx = lastX - event.getX();
                    float dy = lastY - event.getY();
                    totalDx += Math.abs(dx);
                    totalDy += Math.abs(dy);

                    long interval = ServerClock.getInstance().currentServerMillis() - downTime;
                    // Speed is this move's length in density units divided by milliseconds since
                    // touch-down, not since the last event. The arithmetic is in double, so an
                    // interval of 0 gives infinity or NaN rather than an exception.
                    double flickV = Math.hypot(dx, dy) / getDensity(AdActivity.this) / interval;

                    if (!scrolling) {
                        // Scrolling starts once horizontal travel exceeds 10 times density and
                        // also exceeds vertical travel. With density 10, totals of 120 px across
                        // and 40 px down start it. It stays on until the next ACTION_DOWN.
                        scrolling = totalDx > getDensity(AdActivity.this) * 10.0f
                                && totalDx > totalDy;

                        if (scrolling) {
                            handled = startHorizontalScroll(event);
                            // This early return skips the later update, so the last position is
                            // recorded here as well.
                            lastX = event.getX();
                            lastY = event.getY();
                            return handled;
                        }
                    }
                    handled = false;
                    if (scrolling) {
                        handled = handleHorizontalScroll(event);
                    }

                    lastX = event.getX();
                    lastY = event.getY();

                    // A flick needs a vertical-dominant move that the scroll did not consume, and
                    // flickV above 0.05. For example, a 30 px move at density 10 is 3 units; 40 ms
                    // after touch-down that gives 0.075, and times 5 is 0.375, above 0.25.
                    if (!handled && Math.abs(dy) > Math.abs(dx) && flickV * 5 > 0.25) {
                        flickPending = true;
                    }
                    return handled;
            }

            return false;
        }
    }

    /**
     * Stops the per-second progress broadcasts by dropping the queued MSG_PROGRESS; it can be
     * called before any ad is prepared.
     */
    public void resetPlaybackState() {
        Logger.log(TAG, "called endTimer()");
        if (progressHandler != null) {
            progressHandler.removeMessages(TimerHandler.MSG_PROGRESS);
        }
    }


    private float getDensity(AdActivity adActivity) {
        return adActivity.density;
    }

    private Fragment getController(AdActivity adActivity) {
        return adActivity.controllerFragment;
    }

    private static LocalBroadcastManager getBroadcastManager(AdActivity adActivity) {
        return adActivity.adBroadcastManager;
    }

    private static Placement[] getPlacements(AdActivity adActivity) {
        return adActivity.placements;
    }

    private static MediaPlayer getMediaPlayer(AdActivity adActivity) {
        return adActivity.mediaPlayer;
    }

    private static void trackEventOf(AdActivity adActivity, boolean isAsync, String url) {
        adActivity.trackEvent(isAsync, url);
    }

    /**
     * Post-increment returns the old index; callers use it only for the side effect.
     */
    private static int nextPlacementIndex() {
        return placementIndex++;
    }

    /**
     * If the bar is showing and resumed, it is detached with a fade. Otherwise it is added (first
     * time) or reattached, and its automatic hide is scheduled.
     */
    public void toggleVolumeBar() {
        String volumeTag = VolumeBarFragment.CLASS_NAME;
        if (!isFinishing()) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();

            Fragment fragment = fm.findFragmentByTag(volumeTag);
            if (fragment != null && fragment.isResumed()) {
                fm.beginTransaction()
                        .setCustomAnimations(R.anim.no_anim, R.anim.fadeout)
                        .detach(fragment).commitAllowingStateLoss();
            } else {
                if (fragment == null) {
                    fragment = Fragment.instantiate(this, volumeTag);
                    ft.add(R.id.volume_bar, fragment, volumeTag).commitAllowingStateLoss();
                } else {
                    ft.attach(fragment).commitAllowingStateLoss();
                }
                resetTimer(TimerHandler.MSG_HIDE_VOLUME);
            }
        }
    }

    /**
     * Returns the placement at the shared index, or null when onCreate found no pre-roll decision.
     */
    public Placement getCurrentPlacement() {

        if (placements == null) {
            return null;
        } else {
            return placements[placementIndex];
        }

    }


    /**
     * Order matters here: density is set before TouchGestureHandler reads it, and the MediaPlayer
     * exists before the surface callback can call surfaceCreated.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.log(getLogTag(), "called onCreate()");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.temp);

        adBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(VolumeBarFragment.ACTION_CHANGE_START);
        intentFilter.addAction(VolumeBarFragment.ACTION_CHANGE_STOP);
        adBroadcastManager.registerReceiver(actionReceiver, intentFilter);

        sharedHelper = FullscreenHelper.create(this);
        // FLAG_SECURE keeps the window's content out of screenshots and non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        density = getResources().getDisplayMetrics().density * 5.0f;
        gestureHandler = new TouchGestureHandler();

        surfaceView = findViewById(R.id.playback);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        mediaPlayer = new MediaPlayer();

        Ad ad = getIntent().getParcelableExtra(Ad.class.getName());

        requestId = getIntent().getStringExtra(DeepLinkState.REQUEST_ID_KEY);
        streamHost = getIntent().getStringExtra(DeepLinkState.GLB_ADDRESS_KEY);

        progressView = this.findViewById(android.R.id.progress);
        logoView = this.findViewById(R.id.logo_view);
        // The logo bitmap is shown only when caching is enabled and the session already holds one.
        if (AppConfig.cacheEnabled
                && logoView instanceof ImageView) {
            if (AppSession.getInstance().getLogoBitmap() != null) {
                ((ImageView) logoView).setImageBitmap(AppSession.getInstance().getLogoBitmap());
            }
        }

        if (ad != null) {
            // An Ad carrying an unsuccessful result ends the activity at once; an Ad with no
            // result continues.
            if (ad.getResult() != null && !ad.getResult().isSuccess()) {
                finish();
                return;
            }

            PlacementDecision[] decisions = ad.getPlacementDecision();
            // Opportunity types are compared in upper case, other types are ignored, and if
            // several PRE-ROLL decisions exist the last one wins.
            for (int i = 0; i < decisions.length; i++) {
                PlacementDecision decision = decisions[i];
                if (decision.getOpportunityType().toUpperCase().equals("PRE-ROLL")) {
                    preRollId = decision.getId();
                    placements = decision.getPlacement();
                    playControlEnabled = decision.getEnablePlayControl();
                }
            }
        }

        // finish runs here with skipRequested false, so it never indexes the missing placements.
        if (placements == null || placements.length == 0) {
            finish();
            return;
        }

        audioFocusHelper = new AudioFocusHelper(AdActivity.this,
                new MusicFocusable() {
                    @Override
                    public void onFocusGained() {
                        Logger.log(getLogTag(), "called onGainedAudioFocus");
                    }

                    @Override
                    public void onFocusChanged(boolean playing) {
                        Logger.log(getLogTag(), "called onLostAudioFocus");

                    }

                });

        // Starts the first ad before adding the controller fragment.
        syncCastPosition();
        showController();

    }

    /**
     * Replaces anything in the controller frame with a new AdFragment carrying the intent's
     * VodInfo. controllerFragment is set at once, even though the commit itself is asynchronous.
     */
    private void showController() {
        Logger.log(TAG, "called showController()");
        if (isFinishing()) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();

        FragmentTransaction ft = fm.beginTransaction();

        Bundle args = new Bundle();
        args.putParcelable(VodInfo.class.getName(), getIntent().getParcelableExtra(VodInfo.class.getName()));
        Fragment fragment = Fragment.instantiate(this, AdFragment.CLASS_NAME, args);
        args.putBoolean("PLAY_CONTROL_TYPE", playControlEnabled);

        ft.replace(R.id.controller_frame, fragment, AdFragment.CLASS_NAME)
                .commitAllowingStateLoss();
        controllerFragment = fragment;
    }

    protected String getLogTag() {
        return TAG;
    }

    /**
     * Returns the player's position in milliseconds while it is playing; a paused or missing
     * player gives 0.
     */
    public int reloadFrontEndData() {
        int position = 0;

        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            position = mediaPlayer.getCurrentPosition();
        }

        return position;
    }

    /**
     * Like reloadFrontEndData, this reports the duration only while playing, and 0 otherwise.
     */
    public int initCastListeners() {

        int duration = 0;

        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            duration = mediaPlayer.getDuration();
        }

        return duration;
    }

    @Override
    public void showProgress() {

        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideProgress() {
        // The logo is made invisible rather than gone, so it keeps its layout space.
        progressView.setVisibility(View.GONE);
        logoView.setVisibility(View.INVISIBLE);

    }

    /**
     * Each ad's end callback increments the index and calls this again. With 2 placements, index 0
     * plays, then 1, then index 2 is not less than 2, so finish runs. showAdVideo returns after
     * starting a thread, so the chain never deepens the stack.
     */
    public void syncCastPosition() {

        int size = placements.length;
        if (placementIndex < size) {
            String streamUrl = buildStreamUrl(placements[placementIndex].getAdContentUrl(), requestId);
            showAdVideo(streamUrl, new EndAdVideoCallback() {
                @Override
                public void onEnd() {
                    nextPlacementIndex();
                    syncCastPosition();
                }
            });
        } else {
            finish();
        }
    }

    /**
     * Only records the request. finish later reports it in the result and sends the close tracking
     * event for the current placement.
     */
    public void requestSkip() {
        skipRequested = true;
    }

    private String buildStreamUrl(String url, String requestId) {
        String type = "HLS";
        return "http://" + streamHost + "/" + url + "?VOD_RequestID=" + requestId + "&AdaptiveType=" + type;
    }

    /**
     * args reach the fragment only when it is first created; an existing bar is just reattached.
     * Either way the hide timer restarts.
     */
    public void showVolumeBar(Bundle args) {
        String volumeTag = VolumeBarFragment.CLASS_NAME;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (!isFinishing()) {
            Fragment fragment = fm.findFragmentByTag(volumeTag);
            if (fragment == null) {
                fragment = Fragment.instantiate(this, volumeTag, args);
                ft.add(R.id.volume_bar, fragment, volumeTag).commitAllowingStateLoss();
            } else {
                ft.attach(fragment).commitAllowingStateLoss();
            }
            resetTimer(TimerHandler.MSG_HIDE_VOLUME);
        }
    }

    @Override
    public void onBackPressed() {
        // The controller may consume the back key; otherwise the default handling runs.
        if (controllerFragment instanceof BackKeyHandler) {
            if (((BackKeyHandler) controllerFragment).handleBackKey()) {
                return;
            }
        }
        super.onBackPressed();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys are consumed here. A VOLUME_ACTION broadcast carrying +1 or -1 goes out and
        // the bar is shown; returning true skips the superclass key handling.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            Intent intent = new Intent("VOLUME_ACTION");
            intent.putExtra("VOLUME_ACTION", 1);
            adBroadcastManager.sendBroadcast(intent);
            showVolumeBar(intent.getExtras());
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            Intent intent = new Intent("VOLUME_ACTION");
            intent.putExtra("VOLUME_ACTION", -1);
            adBroadcastManager.sendBroadcast(intent);
            showVolumeBar(intent.getExtras());
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();

        Logger.log(getLogTag(), "called onPause()");
        // The position is saved before pausing so it reflects where the ad stopped.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            resumePosition = mediaPlayer.getCurrentPosition();
            mediaPlayer.pause();

        }
    }

    @Override
    public void onResume() {
        Logger.log(getLogTag(), "called onResume()");
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops both timers before the player is released, so no queued message runs against a
        // released player.
        timerHandler.cancelPending();
        resetPlaybackState();

        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (adBroadcastManager != null) {
            adBroadcastManager.unregisterReceiver(actionReceiver);
        }

    }

    private boolean skipRequested = false;

    /**
     * The result is always RESULT_OK, with the skip flag as an extra. The static index returns to
     * 0 after super.finish. audioFocusHelper is null-checked because onCreate can finish before
     * creating it.
     */
    @Override
    public void finish() {
        Logger.log(getLogTag(), "called finish()");

        Intent intent = new Intent();
        intent.putExtra(EVENT_CLOSE_KEY, skipRequested);
        if (skipRequested) {
            trackEvent(false, placements[placementIndex].getTrackingUrl("close"));
        }
        setResult(RESULT_OK, intent);

        super.finish();
        if (audioFocusHelper != null) {
            audioFocusHelper.abandonFocus();
        }
        placementIndex = 0;
    }

    /**
     * This method starts recurrent tasks done on a timed interval
     */
    public void startProgressTimer() {

        // Each call replaces progressHandler. The first broadcast goes out immediately, then one
        // every 1000 ms, because each message re-posts itself until resetPlaybackState removes
        // MSG_PROGRESS.
        progressHandler = new Handler() {
            @Override
            public void handleMessage(final Message msg) {
                super.handleMessage(msg);

                Intent broadcastIntent = new Intent(PROGRESS_ACTION);
                getBroadcastManager(AdActivity.this).sendBroadcast(broadcastIntent);
                sendEmptyMessageDelayed(TimerHandler.MSG_PROGRESS,
                        1000);
            }
        };
        progressHandler.sendEmptyMessage(TimerHandler.MSG_PROGRESS);
    }

    /**
     * Listeners are set on the shared player for every ad and before the download thread starts,
     * so the callbacks for this ad are in place when it is prepared. The spinner stays until
     * onPrepared.
     */
    public void showAdVideo(String uri, EndAdVideoCallback callback) {
        Logger.log(TAG, "called showAdVideo() uri: " + uri);

        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        this.showProgress();

        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                Logger.log(getLogTag(), "######################called onPrepared()");

                hideProgress();

                mp.start();

                Intent broadcastIntent = new Intent(AD_PREPARED_ACTION);
                getBroadcastManager(AdActivity.this).sendBroadcast(broadcastIntent);

                startProgressTimer();

                // The impression is tracked for the placement at the shared index, which still
                // points at the ad that just started.
                trackEventOf(AdActivity.this, true, getPlacements(AdActivity.this)[getPlacementIndex()].getImpression());
            }
        });

        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Logger.log(getLogTag(), "###################called onError() " + what + " : " + extra);

                // When the media server dies, the player is stopped before moving on; any other
                // error goes straight to the next ad.
                if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
                    getMediaPlayer(AdActivity.this).stop();
                }

                callback.onEnd();
                resetPlaybackState();

                // Returning true reports the error as handled, so MediaPlayer does not also call
                // OnCompletion and advance the index a second time.
                return true;
            }
        });

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Logger.log(getLogTag(), "######################called onCompletion()");
                resetPlaybackState();
                callback.onEnd();
            }
        });
        Thread playerThread = new MediaDownloadThread(uri, new PlayDownloadListener() {
            @Override
            public void onResult(FileDescriptor fd) {
                try {
                    Logger.log(getLogTag(), "called PlayerThread :: onResult");
                    // setDataSource needs an idle player. The first ad uses the fresh player, and
                    // later ones reuse a completed or errored player, so it is reset first. This
                    // runs on the download thread.
                    if (getPlacementIndex() != 0) {
                        getMediaPlayer(AdActivity.this).reset();
                    }
                    getMediaPlayer(AdActivity.this).setDataSource(fd);
                    getMediaPlayer(AdActivity.this).prepareAsync();

                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed setDataSource or prepareAsync skips to the next ad, called from the
                    // download thread.
                    callback.onEnd();
                    resetPlaybackState();
                }
            }

            @Override
            public void onFailed() {
                // An ad that could not be downloaded ends on the main thread, so the next one plays.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onEnd();
                        resetPlaybackState();
                    }
                });
            }
        });

        // Set before the download thread starts, so it applies before setDataSource and
        // prepareAsync.
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        surfaceView.requestFocus();

        playerThread.start();


    }

    private static int getPlacementIndex() {
        return placementIndex;
    }

    /**
     * Pausing saves the position and broadcasts a paused action; otherwise the player starts and a
     * resumed action is broadcast.
     */
    public void toggleResumePause() {
        Logger.log(TAG, "called toggleResumePause()");

        if (mediaPlayer == null) {
            return;
        }

        if (mediaPlayer.isPlaying()) {
            resumePosition = mediaPlayer.getCurrentPosition();
            mediaPlayer.pause();

            Intent intent = new Intent("GlobalActivity.ACTION_MEDIA_PAUSED");
            adBroadcastManager.sendBroadcast(intent);
        } else {
            mediaPlayer.start();

            Intent intent = new Intent("GlobalActivity.ACTION_MEDIA_RESUMED");
            adBroadcastManager.sendBroadcast(intent);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // All activity touches go to the gesture handler, and its result is returned unchanged.
        return gestureHandler.onTouchEvent(event);
    }


    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        Logger.log(TAG, "called surfaceCreated()");
        // Routes the ad's video to the surface; this relies on onCreate having created the player
        // before the callback was registered.
        mediaPlayer.setSurface(surfaceHolder.getSurface());
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        Logger.log(TAG, "called surfaceChanged()");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        Logger.log(TAG, "called surfaceDestroyed()");
    }


    /**
     * A null transaction is ignored. Committing with allowed state loss avoids an exception when
     * called after the state is saved.
     */
    public void commitTransaction(FragmentTransaction ft) {
        if (ft == null) {
            return;
        }
        ft.commitAllowingStateLoss();
        pendingTransaction = null;
    }


    private void trackEvent(boolean isAsync, String url) {

    }
}
