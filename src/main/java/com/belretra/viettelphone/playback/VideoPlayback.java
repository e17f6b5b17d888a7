/*
 * A SurfaceView that plays an HLS stream through a PlayerWrapper and reports to a
 * PlaybackCallback. playFrom() builds a source URI and starts a PrepareThread, which stops the
 * player, opens the source and reads the video size, then posts back to the UI thread to size and
 * attach the surface and mark the view prepared. Pause, resume, seekResume and start, and stop
 * through setOnCompleteListener, are all queued on PlayerHandler. View changes go through
 * SurfaceHandler. Both run in order on the looper thread that built the view. Resume, pause and
 * start messages are dropped until the prepared flag is true, and a ProgressHandler loop reports
 * the position about once a second while playing.
 */
package com.belretra.viettelphone.playback;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import app.datetime.Logger;
import app.player.PlayerConfig;
import app.player.PlayerWrapper;

import com.belretra.media.AltiPlayer;
import com.belretra.media.AltiPlayerListener;
import com.belretra.viettelottcommons.playback.OnCompleteListener;
import com.belretra.viettelphone.playback.callback.PlaybackCallback;
import com.belretra.viettelphone.ui.fragment.PlayBackFragment;

/**
 * The view is its own listener for both MediaPlayer and player-library events and its own
 * SurfaceHolder callback, so surface lifetime and player events all arrive at this one object.
 */
public class VideoPlayback extends SurfaceView implements MediaPlayer.OnPreparedListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnVideoSizeChangedListener, AltiPlayerListener, SurfaceHolder.Callback {

    public static final String TAG = VideoPlayback.class.getSimpleName();
    /**
     * Codes 0 to 5 here go only to PlayerHandler; the screen codes below reuse 0 to 6 but go only
     * to SurfaceHandler, so the shared values never meet in one handler.
     */
    private static final int MSG_PREPARE = 0;
    private static final int MSG_RESUME_SEEK = 1;
    private static final int MSG_RESUME = 2;
    private static final int MSG_PAUSE = 3;
    private static final int MSG_STOP = 4;
    private static final int MSG_START = 5;
    private static final int MSG_SCREEN_ON = 0;
    private static final int MSG_SCREEN_OFF = 1;
    private static final int MSG_BG_TRANSPARENT = 2;
    private static final int MSG_BG_BLACK = 3;
    private static final int MSG_SHOW = 4;
    private static final int MSG_HIDE = 5;
    private static final int MSG_FIXED_SIZE = 6;

    public OnCompleteListener completeListener;
    /**
     * Sent as the srcdata_timeout query parameter in both URI forms, so a change only affects
     * sources built by a later play() or playFrom() call.
     */
    public String srcDataTimeout = String.valueOf(54);
    /**
     * Starts as a no-op so callback calls need no null check; setCallback() keeps it non-null.
     */
    public PlaybackCallback callback = new EmptyCallback();
    /**
     * Drives the once-a-second position loop; scheduleUpdate() posts to it and
     * cancelPendingUpdate() clears it.
     */
    public ProgressHandler progressHandler = new ProgressHandler();
    /**
     * Held between surfaceCreated() and surfaceDestroyed(); null means there is nothing to render
     * into, which the prepare runnables treat as a reason to stop.
     */
    public Surface surface;
    public boolean errored;

    /**
     * Static, so the first view size captured by onVideoSize() is shared by every instance and
     * never captured again.
     */
    public static int defaultWidth = -1, defaultHeight = -1;

    /* Player */
    public boolean prepared = false;
    /**
     * Tracks whether PlayerHandler last paused the player, so a repeated pause does not pause or
     * notify twice.
     */
    public boolean paused = false;
    /**
     * Rebuilt by each playFrom() call and read by the player when the source is opened.
     */
    public Uri sourceUri;
    public SurfaceHandler surfaceHandler = null;
    public PlayerHandler playerHandler = null;
    /**
     * The latest preparation thread; startPlayback() interrupts it before starting a new one.
     */
    public PrepareThread playbackThread;
    public PlayerWrapper player;

    /**
     * Constructor when this view is inflated from xml
     *
     * @param context : Context
     * @param attrs   : AttributeSet
     */
    public VideoPlayback(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    /**
     * Constructor when this view is inflated from xml
     *
     * @param context  : Context
     * @param attrs    : AttributeSet
     * @param defStyle : style
     */
    public VideoPlayback(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    /**
     * Regular constructor of this view
     *
     * @param context : Context
     */
    public VideoPlayback(Context context) {
        super(context);
        initialize();
    }

    /**
     * The Handler instances made here bind to the current thread's Looper, so the view must be
     * constructed on a looper thread such as the UI thread during inflation.
     */
    private void initialize() {
        Logger.log(TAG, "called initialize()");
        surfaceHandler = new SurfaceHandler();
        getHolder().addCallback(this);

        player = new PlayerWrapper(getContext().getApplicationContext());
        playerHandler = new PlayerHandler();
        AltiPlayer.register(this);
    }

    public boolean isSourceReady() {
        return player.isReady();
    }

    public boolean isPrepared() {
        return prepared;
    }

    public void hideVideo() {
        surfaceHandler.sendEmptyMessage(MSG_HIDE);
    }

    public void pause() {
        playerHandler.sendEmptyMessage(MSG_PAUSE);
    }

    public void start() {
        playerHandler.sendEmptyMessage(MSG_START);
    }

    public void resume() {
        Logger.log(TAG, "resume");
        playerHandler.sendEmptyMessage(MSG_RESUME);
    }

    public void seekResume() {
        playerHandler.sendEmptyMessage(MSG_RESUME_SEEK);
    }

    public boolean isErrored() {
        return errored;
    }

    /**
     * Seeks made before preparation finishes are dropped, not deferred.
     */
    public void seekTo(int msec) {
        if (prepared == false)
            return;

        player.seekTo(msec);
    }


    /**
     * prepare() sets a black background before opening; clearing it here, when the first frame is
     * ready, is what makes the video visible.
     */
    @Override
    public void onReady(int contentSourceId, int bitrate) {
        callback.onRenderingStarted();
        surfaceHandler.sendEmptyMessage(MSG_BG_TRANSPARENT);
    }

    @Override
    public void onSeek(int result) {
        callback.onSeek(result);
    }

    /**
     * Reports 0 rather than querying the player while no source is prepared.
     */
    public int getCurrentPosition() {
        if (prepared)
            return player.getPosition();
        else
            return 0;
    }

    /**
     * Unlike getCurrentPosition(), this asks the player even when nothing is prepared.
     */
    public int getDuration() {
        return player.getDuration();
    }

    @Override
    public void onUrlLoaded(String url) {
        Logger.log("devlog", "dev data:  recvFingerprint VideoPlayBack" + url);
        callback.onUrlLoaded(url);
    }

    /**
     * A value of 1 selects the hlsvod source with a start offset; any other value builds a plain
     * hls source.
     */
    public int playbackType;

    public VideoPlayback play(Uri uri, int playbackType) {
        return playFrom(uri, playbackType, 0);
    }

    /**
     * The whole input URI becomes the encoded authority of the new URI. For example, playFrom(uri,
     * 1, 30000) yields an hlsvod URI with start_file_offset=30000; play() is the same call with
     * offset 0.
     */
    public VideoPlayback playFrom(Uri uri, int playbackType, int offset) {
        PlayBackFragment.setPlayStartTime(0);
        if(playbackType == 1) {
            Uri.Builder builder = new Uri.Builder();
            builder.scheme("hlsvod")
                    .encodedAuthority(uri.toString())
                    .appendQueryParameter("content_id", "0")
                    .appendQueryParameter("start_file_offset", String.valueOf(offset))
                    .appendQueryParameter("duration", "100000")
                    .appendQueryParameter("settlement_type", "1")
                    .appendQueryParameter("ad", "0")
                    .appendQueryParameter("user_pin", "0")
                    .appendQueryParameter("payment_type", "0")
                    .appendQueryParameter("hls_max_bw", "0")
                    .appendQueryParameter("hls_default_bw", "0")
                    .appendQueryParameter("srcdata_timeout", srcDataTimeout)
                    .appendQueryParameter("video_start_frame_count", "45");
            sourceUri = builder.build();
        }else {
            // This branch always sends a start offset of 0, so the offset argument has no effect
            // on non-1 playback types.
            Uri.Builder builder = new Uri.Builder();
            builder.scheme("hls")
                    .encodedAuthority(uri.toString())
                    .appendQueryParameter("content_id", "0")
                    .appendQueryParameter("start_file_offset", "0")
                    .appendQueryParameter("duration", "0")
                    .appendQueryParameter("settlement_type", "1")
                    .appendQueryParameter("ad", "0")
                    .appendQueryParameter("user_pin", "0")
                    .appendQueryParameter("payment_type", "0")
                    .appendQueryParameter("hls_max_bw", "0")
                    .appendQueryParameter("hls_default_bw", "0")
                    .appendQueryParameter("srcdata_timeout", srcDataTimeout);
            sourceUri = builder.build();
        }
        // reportProgress() and player.start() read this later, so it must be set before
        // startPlayback().
        this.playbackType = playbackType;

        startPlayback();
        return this;
    }

    /**
     * The new thread is handed the prepared flag as it stood before this call, and only after it
     * starts is the flag cleared, so control messages are dropped until onPrepared() sets it
     * again.
     */
    private void startPlayback() {
        if (playbackThread != null) {
            playbackThread.interrupt();
        }

        playbackThread = new PrepareThread(prepared); // prepared: from previous state
        playbackThread.start();
        setPrepared(false);
    }

    /**
     * Runs on the PrepareThread, so a failed open calls callback.onError() off the UI thread. The
     * view stays unprepared, and playback only starts when a caller later sends resume or
     * seekResume.
     */
    private void prepare(boolean playWhenReady) {
        surfaceHandler.sendEmptyMessage(MSG_BG_BLACK);
        // Stopping first closes any source still open from an earlier play call before the new one
        // is opened.
        player.stop();
        player.setListener(this);

        int result = player.open(sourceUri.toString());
        if (result < 0) {
            callback.onError(result);
            return;
        }

        final int width = player.getVideoWidth();
        final int height = player.getVideoHeight();

        // Surface and view work is posted to the UI thread. The surface is read there, at run
        // time, so a surface destroyed while opening is seen as null.
        post(new Runnable() {
            @Override
            public void run() {
                onVideoSize(width, height);

                if (surface == null) {
                    // This queues MSG_STOP with no listener, which closes the source just opened.
                    setOnCompleteListener(null);
                    if (callback != null) {
                        callback.onError(-1);
                    }
                    return;
                }
                player.setSurface(surface);
                onPrepared(null);
            }
        });
    }

    /**
     * Message.obtain() leaves what at 0, which is the code cancelPendingUpdate() removes; msg.obj
     * carries the view because ProgressHandler is static.
     */
    private void scheduleUpdate(long delay) {
        Message msg = Message.obtain();
        msg.obj = this;
        progressHandler.sendMessageDelayed(msg, delay);
    }

    private void cancelPendingUpdate() {
        progressHandler.removeMessages(0);
    }

    /**
     * Each tick schedules the next one at the coming whole second. For example, a position of 2350
     * gives a delay of 1000 - 350 = 650, so the next report lands near 3000.
     */
    private void reportProgress() {
        if (playbackType == 1) {
            int current = getCurrentPosition();

            // no further updates once the position is within the end margin
            if (getCurrentPosition() < getDuration() - PlayerConfig.delay) {
                // For type 1, once the position reaches duration minus PlayerConfig.delay, no
                // further tick is scheduled and the loop ends until a resume restarts it.
                int delay = 1000 - (current % 1000);
                scheduleUpdate(delay);
                callback.onBuffer(current);
            }
        } else {
            int current = getCurrentPosition();
            int delay = 1000 - (current % 1000);
            scheduleUpdate(delay);
            callback.onBuffer(current);
        }
    }

    /**
     * Static, so a pending message holds the view only through msg.obj and not through an implicit
     * outer reference.
     */
    public static class ProgressHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ((VideoPlayback) msg.obj).reportProgress();
        }
    }

    /**
     * Called with null from the prepare runnables; the flag is set before the callback, so a
     * callback that resumes at once is not dropped.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        setPrepared(true);
        callback.onPrepared();
    }

    /**
     * Clearing prepared makes later pause, resume and start messages no-ops until the next play
     * call.
     */
    @Override
    public void onComplete() {
        setPrepared(false);
        callback.onCompleted();

    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

    }

    @Override
    public void onBuffer(int percent) {

    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        onComplete();
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        onVideoSize(width, height);
    }

    /**
     * Returning false tells MediaPlayer the error was not handled, which on the platform leads to
     * onCompletion() and so to onComplete().
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        onError(what, extra);
        return false;
    }

    /**
     * The first call captures the current view size as the shared default. If the view was not yet
     * laid out then, the captured 0 makes every later call return before resizing.
     */
    @Override
    public void onVideoSize(int width, int height) {
        int hostWidth = getWidth();
        int hostHeight = getHeight();

        if (defaultWidth == -1) {
            defaultWidth = getWidth();
            defaultHeight = getHeight();
        }

        // With a zero height these float divisions give Infinity or NaN rather than throwing.
        float hostRatio = (float) hostWidth / hostHeight;
        float videoRatio = (float) width / height;

        if (hostRatio <= videoRatio) {
            switch (scaleMode) {
                case SCALE_WITH_CROPPING: {
                    break;
                }
                case SCALE_TO_FIT: {
                    break;
                }
            }
        } else {
            switch (scaleMode) {
                case SCALE_WITH_CROPPING: {
                    break;
                }
                case SCALE_TO_FIT: {
                    break;
                }
            }
        }
        // resize only while the player is not playing and the view size is known
        if (player.isPlaying() || defaultWidth <= 0) {
            return;
        }

        // Hiding, showing and then fixing the size are queued in that order on one handler, so the
        // buffer resize happens after the view has been hidden and shown again.
        surfaceHandler.sendEmptyMessage(MSG_HIDE);
        surfaceHandler.sendEmptyMessage(MSG_SHOW);

        Message msg = surfaceHandler.obtainMessage();
        msg.what = MSG_FIXED_SIZE;
        msg.arg1 = width;
        msg.arg2 = height;
        surfaceHandler.sendMessage(msg);
    }

    /**
     * Only the extra code reaches the callback; what is logged nowhere and dropped.
     */
    @Override
    public void onError(int what, int extra) {
        callback.onError(extra);
    }

    public boolean isPlaying() {
        return prepared && player.isPaused();
    }

    /**
     * Passing null installs a fresh EmptyCallback so callback is never null after this call.
     */
    public VideoPlayback setCallback(PlaybackCallback callback) {
        this.callback = callback != null ? callback : new EmptyCallback();

        return this;
    }

    /**
     * The default receiver used when no callback is set; every event is ignored.
     */
    public static class EmptyCallback implements PlaybackCallback {
        @Override
        public void onCompleted() {

        }

        @Override
        public void onBuffer(int millis) {

        }

        @Override
        public void onError(int code) {

        }

        @Override
        public void onUrlLoaded(String url) {

        }

        @Override
        public void onSeek(int result) {

        }

        @Override
        public void onRenderingStarted() {

        }

        @Override
        public void onPause() {

        }

        @Override
        public void onResume() {

        }

        @Override
        public void onPrepared() {

        }
    }

    private void setPrepared(boolean isPrepared) {
        this.prepared = isPrepared;
    }

    public void setErrored(boolean e) {
        errored = e;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Logger.log(TAG, "WORK_RUNTIME_SURFACE_RESET_LOG: surfaceChanged: width=" + width + ", height=" + height);
    }

    /**
     * If the surface comes back while a source is still prepared, it is reattached to the player
     * here. Before preparation, the prepare runnable picks the surface up from the field instead.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Logger.log(TAG, "WORK_RUNTIME_SURFACE_RESET_LOG: surfaceCreated start.");

        surface =  holder.getSurface();
        Logger.log(TAG, "surfaceCreated()-isPrepared() : " + isPrepared());
        if(isPrepared() && !errored) {
            if (surface != null) {
                Logger.log(TAG, "WORK_RUNTIME_SURFACE_RESET_LOG: surfaceCreated - [1] mAltiPlayer.setVideoSurface(mSurface).");
                player.setSurface(surface);
                Logger.log(TAG, "WORK_RUNTIME_SURFACE_RESET_LOG: surfaceCreated - [2] mAltiPlayer.setVideoSurface(mSurface).");
            }
        }
        Logger.log(TAG, "WORK_RUNTIME_SURFACE_RESET_LOG: surfaceCreated done.");

    }

    /**
     * Only the field is cleared; the player is not detached here, and the next surfaceCreated()
     * reattaches a new surface.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Logger.log(TAG, "WORK_RUNTIME_SURFACE_RESET_LOG: surfaceDestroyed start.");
        surface =  null;
        Logger.log(TAG, "WORK_RUNTIME_SURFACE_RESET_LOG: surfaceDestroyed done.");
    }

    /**
     * Moves the blocking open call off the UI thread; each play call makes a new instance.
     */
    public class PrepareThread extends Thread {
        public boolean playWhenReady;

        public PrepareThread(boolean playWhenReady) {
            this.playWhenReady = playWhenReady;
        }

        @Override
        public void run() {
            prepare(playWhenReady);
        }
    }

    /**
     * Applies view changes on the handler's looper thread, so prepare() can request them from the
     * PrepareThread.
     */
    public class SurfaceHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_SCREEN_ON:
                    VideoPlayback.this.setKeepScreenOn(true);
                    break;
                case MSG_SCREEN_OFF:
                    VideoPlayback.this.setKeepScreenOn(false);
                    break;
                case MSG_BG_TRANSPARENT:
                    VideoPlayback.this.setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));
                    break;
                case MSG_BG_BLACK:
                    VideoPlayback.this.setBackgroundColor(getContext().getResources().getColor(android.R.color.black));
                    break;
                case MSG_SHOW:
                    VideoPlayback.this.setVisibility(SurfaceView.VISIBLE);
                    break;
                case MSG_HIDE:
                    VideoPlayback.this.setVisibility(SurfaceView.INVISIBLE);
                    break;

                case MSG_FIXED_SIZE:
                    VideoPlayback.this.getHolder().setFixedSize(msg.arg1, msg.arg2);
                    break;
            }
        }
    }

    /**
     * On a permanent loss the focus request is given up and a pause is queued; gain and other
     * focus changes leave playback as it is.
     */
    public AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    // Stop your audio here because of loss of focus.
                    ((AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(this);
                    pause();
                    break;
            }
        }
    };

    public enum ScaleMode {
        SCALE_WITH_CROPPING,
        SCALE_TO_FIT;
    }

    /**
     * Read by onVideoSize(); either mode currently leaves the resize path unchanged.
     */
    public ScaleMode scaleMode = ScaleMode.SCALE_TO_FIT;

    /**
     * Every player control runs here in queue order, so a stop queued after a resume always runs
     * after it.
     */
    public class PlayerHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);

            switch (message.what) {
                case MSG_PREPARE:
                    // The sender must put a non-null Boolean in obj; a null would throw when
                    // unboxed.
                    boolean preparingAfterException = (Boolean) message.obj;
                    if (preparingAfterException) {
                        setBackgroundColor(getContext().getResources().getColor(android.R.color.black));
                        player.stop();
                    }

                    player.setListener(VideoPlayback.this);
                    final int result = player.open(sourceUri.toString());
                    if (result < 0) {
                        callback.onError(result);
                        return;
                    }
                    final int width = player.getVideoWidth();
                    final int height = player.getVideoHeight();
                    post(new Runnable() {
                        @Override
                        public void run() {
                            onVideoSize(width, height);

                            if (surface == null) {
                                setOnCompleteListener(null);
                                return;
                            }
                            player.setSurface(surface);
                            onPrepared(null);
                            // Unlike prepare(), this path queues seekResume, so playback starts on
                            // its own once the surface is attached.
                            seekResume();
                        }
                    });
                    break;
                // Starts playback with the stored playbackType, restarts the progress loop after
                // one second, takes audio focus and keeps the screen on.
                case MSG_RESUME_SEEK:
                    if (prepared == false)
                        return;
                    paused = false;
                    player.start(playbackType);
                    callback.onResume();
                    scheduleUpdate(1000);
                    ((AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE)).
                            requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                    setKeepScreenOn(true);
                    break;
                // Same as MSG_RESUME_SEEK except that it continues with player.resume() rather
                // than starting with the playback type.
                case MSG_RESUME:
                    if (prepared == false) {
                        return;
                    }
                    paused = false;
                    player.resume();
                    callback.onResume();
                    scheduleUpdate(1000);
                    ((AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE)).
                            requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                    setKeepScreenOn(true);
                    break;
                case MSG_PAUSE:
                    if (prepared == false)
                        return;

                    // The paused check keeps onPause() from firing twice for back-to-back pause
                    // calls.
                    if (!paused) {
                        paused = true;
                        player.pause();
                        callback.onPause();
                        // Stopping the progress loop here means no onBuffer() reports arrive while
                        // paused.
                        cancelPendingUpdate();
                        ((AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(audioFocusListener);
                        setKeepScreenOn(false);
                    }
                    break;
                // Pauses the player and releases focus like MSG_PAUSE, but keeps the screen on,
                // sends no onPause() and leaves the progress loop running.
                case MSG_START:
                    if (prepared == false) {
                        return;
                    }
                    if (paused == false) {
                        paused = true;
                        player.pause();
                        ((AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(audioFocusListener);
                        setKeepScreenOn(true);
                    }
                    break;
                case MSG_STOP:
                    // prepared is cleared first, so resume, pause and start messages queued after
                    // this one are dropped. The listener this stop was queued with is notified
                    // last, after teardown. MSG_STOP runs even when nothing was prepared.
                    setPrepared(false);
                    player.stop();
                    surfaceHandler.sendEmptyMessage(MSG_BG_BLACK);
                    player.setListener(null);

                    cancelPendingUpdate();
                    if (message.obj != null) {
                        ((OnCompleteListener) message.obj).onComplete();
                    }
                    break;
            }
        }
    }

    /**
     * Every call also queues MSG_STOP, so setting a listener stops playback. The stop tells the
     * listener it was queued with, so null stops playback with no notification, and a later stop
     * doesn't take an earlier one's listener.
     */
    public void setOnCompleteListener(OnCompleteListener l) {
        this.completeListener = l;
        playerHandler.obtainMessage(MSG_STOP, l).sendToTarget();
    }

    /**
     * Queued behind any hide already sent to SurfaceHandler, so the two calls take effect in the
     * order they were made.
     */
    public void showVideo() {
        surfaceHandler.sendEmptyMessage(MSG_SHOW);
    }

}
