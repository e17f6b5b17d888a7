/*
 * start registers a receiver for HeartbeatMessage on the message bus and arms a timeout on the
 * player's pool. Each received message is handed to that pool, where pulse cancels and re-arms the
 * timeout. pause cancels the timer and stops re-arming until resume, which clears the flag and
 * calls start again. When the timeout fires, the player gets a heartbeat error and the state is
 * cleared.
 */
package ad.heartbeat;

import ad.api.Message2;
import ad.api.WebViewRuntime;
import app.util.Logger;

import com.spotxchange.internal.runtime.SPXRuntime;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Listens for the player's HeartbeatMessage and reports a heartbeat error to the player when no
 * message arrives for 5 seconds.
 */

public class Heartbeat {
    public static final String TAG = "a";

    public static final long TIMEOUT_MS = 5000L;
    public final BaseAdPlayer player;
    public final WebViewRuntime messageBus;
    public ScheduledFuture<?> timeoutTask;

    public boolean paused = false;

    public Heartbeat(final BaseAdPlayer player, final WebViewRuntime messageBus) {
        this.player = player;
        this.messageBus = messageBus;
    }

    public boolean isPaused() {
        return paused;
    }

    public void pause() {
        Logger.debug(TAG, "pause");
        paused = true;
        cancelTimeout();
    }

    public void resume() {
        // Does nothing unless paused, so resume on a running heartbeat registers no further
        // receiver.
        if (paused) {
            Logger.debug(TAG, "resume");
            cancelTimeout();
            paused = false;
            start();
        }
    }

    public void start() {
        if (paused) {
            return;
        }

        Logger.debug(TAG, "start");

        messageBus.addReceiver("HeartbeatMessage", new SPXRuntime.MessageReceiver() {
            @Override
            public void a(final Message2 message) {
                player.pool.execute(new Runnable() {
                    @Override
                    public void run() {
                        pulse(message);
                    }
                });
            }
        });
        scheduleTimeout();
    }

    private void pulse(final Message2 message) {
        Logger.debug(TAG, "pulse");

        cancelTimeout();

        // A pulse arriving while paused cancels the timer without re-arming it.
        if (!paused) {
            scheduleTimeout();
        }
    }

    public void clear() {
        Logger.debug(TAG, "clear");
        cancelTimeout();
        paused = false;
    }

    private void shutdown(String error) {

        Logger.debug(TAG, "shutdown");

        cancelTimeout();
        paused = false;

        if (error == null) {
            error = "Heartbeat Shutdown";
        }
        player.onPlaybackError(error);
    }

    private void cancelTimeout() {
        if (timeoutTask != null) {
            // Cancelled without interrupting, so a timeout task already running still completes.
            timeoutTask.cancel(false);
            timeoutTask = null;
        }
    }

    private void scheduleTimeout() {
        timeoutTask = player.pool.schedule(new Runnable() {
            @Override
            public void run() {
                player.onHeartbeatError("Player not responding (arrhythmia).");
                // clear drops the task reference and resets paused, so a later start can arm a
                // fresh timeout.
                clear();
            }
        }, TIMEOUT_MS, TimeUnit.MILLISECONDS);
    }
}
