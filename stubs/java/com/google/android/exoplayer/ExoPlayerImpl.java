// Stand-in for ExoPlayer 1's player (not served here): prepares its renderers, takes the longest
// duration they know, runs its position on the clock while playing and ends at the duration.
// Listeners hear each change of state or play-when-ready on the creating thread's looper.
package com.google.android.exoplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.concurrent.CopyOnWriteArraySet;

final class ExoPlayerImpl implements ExoPlayer {

    private final Handler handler;
    private final CopyOnWriteArraySet<Listener> listeners = new CopyOnWriteArraySet<>();
    private final Runnable prepared = new Runnable() {
        @Override
        public void run() {
            long durationUs = TrackRenderer.UNKNOWN_TIME_US;
            for (TrackRenderer renderer : renderers) {
                durationUs = Math.max(durationUs, renderer.getDurationUs());
            }
            durationMs = durationUs < 0 ? UNKNOWN_TIME : durationUs / 1000;
            update(STATE_READY, playWhenReady);
        }
    };
    private final Runnable ended = new Runnable() {
        @Override
        public void run() {
            update(STATE_ENDED, playWhenReady);
        }
    };

    private TrackRenderer[] renderers = new TrackRenderer[0];
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private long durationMs = UNKNOWN_TIME;
    private long positionMs;
    // SystemClock.elapsedRealtime() when playing last started; -1 while not playing
    private long playingSinceMs = -1;

    ExoPlayerImpl() {
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    @Override
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public int getPlaybackState() {
        return state;
    }

    @Override
    public void prepare(TrackRenderer... renderers) {
        this.renderers = renderers.clone();
        update(STATE_PREPARING, playWhenReady);
        handler.post(prepared);
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        update(state, playWhenReady);
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void seekTo(long positionMs) {
        this.positionMs = durationMs == UNKNOWN_TIME ? positionMs : Math.min(positionMs, durationMs);
        playingSinceMs = -1;
        update(state == STATE_ENDED ? STATE_READY : state, playWhenReady);
    }

    @Override
    public void release() {
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
        positionMs = getCurrentPosition();
        playingSinceMs = -1;
        state = STATE_IDLE;
    }

    @Override
    public long getDuration() {
        return durationMs;
    }

    @Override
    public long getCurrentPosition() {
        long position = positionMs;
        if (playingSinceMs >= 0) {
            position += SystemClock.elapsedRealtime() - playingSinceMs;
        }
        return durationMs == UNKNOWN_TIME ? position : Math.min(position, durationMs);
    }

    private void update(final int newState, final boolean newPlayWhenReady) {
        boolean changed = newState != state || newPlayWhenReady != playWhenReady;
        positionMs = getCurrentPosition();
        state = newState;
        playWhenReady = newPlayWhenReady;
        boolean playing = playWhenReady && state == STATE_READY;
        playingSinceMs = playing ? SystemClock.elapsedRealtime() : -1;
        handler.removeCallbacks(ended);
        if (playing && durationMs != UNKNOWN_TIME) {
            // Ends on a timer set to the duration, whereas ExoPlayer 1 ends only when every
            // renderer reports that it has finished.
            handler.postDelayed(ended, durationMs - positionMs);
        }
        if (changed) {
            for (final Listener listener : listeners) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPlayerStateChanged(newPlayWhenReady, newState);
                    }
                });
            }
        }
    }

    @Override
    public void sendMessage(final ExoPlayerComponent target, final int messageType, final Object message) {
        // Posts to the creating thread's looper, whereas ExoPlayer 1 delivers the message on the
        // player's own playback thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                target.handleMessage(messageType, message);
            }
        });
    }

    @Override
    public void blockingSendMessage(ExoPlayerComponent target, int messageType, Object message) {
        // Handles the message at once on the calling thread, whereas ExoPlayer 1 hands it to its
        // playback thread and blocks until it has been handled there.
        target.handleMessage(messageType, message);
    }
}
