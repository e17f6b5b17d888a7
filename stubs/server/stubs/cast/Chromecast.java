package stubs.cast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.mediarouter.media.MediaControlIntent;
import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.cast.internal.zzas;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for a Chromecast (a device, not rebuilt), reached through the real cast framework's
 * CastSession and RemoteMediaClient: without Play services no session ever connects under
 * Robolectric, so this is a connected session whose remote player keeps a plain state (the media
 * loaded, playing, paused or idle, its position on the clock while playing), answers each request
 * at once and tells the client's listeners of each change: every second the progress listeners hear
 * the position while media is loaded, and at the media's end it goes idle (reason finished); a
 * stop goes idle (reason cancelled) with the media still there for the listeners, then drops it.
 * It records every request it gets. As the cast framework does, the session ends when its route
 * is left in the media router.
 */
public class Chromecast extends CastSession {
    public final Player player = new Player();
    /** Held: the media router keeps its routers (and their callbacks) only weakly. */
    private final MediaRouter router;

    public Chromecast(Context context) {
        super(context, "CHROMECAST", "cast-session-1", new CastOptions.Builder().build(), null, null);
        router = MediaRouter.getInstance(context);
    }

    /** The session started for the app's session listener, which hears its end when a remote route is left. */
    public void start(final SessionManagerListener<CastSession> listener) {
        MediaRouteSelector remote = new MediaRouteSelector.Builder().addControlCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK).build();
        router.addCallback(remote, new MediaRouter.Callback() {
            @Override
            public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route, int reason) {
                router.removeCallback(this);
                listener.onSessionEnding(Chromecast.this);
                listener.onSessionEnded(Chromecast.this, 0);
            }
        });
        listener.onSessionStarted(this, "cast-session-1");
    }

    @Override
    public boolean isConnected() {
        return true;
    }

    @Override
    public RemoteMediaClient getRemoteMediaClient() {
        return player;
    }

    /** The receiver's media player. */
    public static class Player extends RemoteMediaClient {
        public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
        final List<Listener> listeners = new ArrayList<>();
        final List<ProgressListener> progressListeners = new ArrayList<>();
        MediaInfo media;
        int state = MediaStatus.PLAYER_STATE_IDLE;
        String idleReason;
        long position;
        long since;
        /** The player's clock: each second on the main looper, while a progress listener is there. */
        final Handler handler = new Handler(Looper.getMainLooper());
        final Runnable tick = new Runnable() {
            public void run() {
                if (progressListeners.isEmpty()) return;
                long duration = media == null ? 0 : media.getStreamDuration();
                if (isPlaying() && duration > 0 && getApproximateStreamPosition() >= duration) {
                    idleReason = "FINISHED";
                    change(MediaStatus.PLAYER_STATE_IDLE, duration);
                }
                if (media != null) for (ProgressListener listener : new ArrayList<>(progressListeners))
                    listener.onProgressUpdated(getApproximateStreamPosition(), duration);
                handler.postDelayed(this, 1000);
            }
        };

        Player() {
            super(new zzas(null));
        }

        @Override
        public PendingResult<MediaChannelResult> load(MediaInfo media, boolean autoPlay, long position) {
            requests.add("load " + media.getContentId() + " at " + position);
            this.media = media;
            idleReason = null;
            return change(autoPlay ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED, position);
        }

        @Override
        public PendingResult<MediaChannelResult> pause() {
            requests.add("pause");
            return change(media == null ? state : MediaStatus.PLAYER_STATE_PAUSED, getApproximateStreamPosition());
        }

        @Override
        public PendingResult<MediaChannelResult> play() {
            requests.add("play");
            return change(media == null ? state : MediaStatus.PLAYER_STATE_PLAYING, getApproximateStreamPosition());
        }

        @Override
        public PendingResult<MediaChannelResult> seek(long position) {
            requests.add("seek " + position);
            return change(state, position);
        }

        @Override
        public PendingResult<MediaChannelResult> stop() {
            requests.add("stop");
            idleReason = "CANCELLED";
            PendingResult<MediaChannelResult> result = change(MediaStatus.PLAYER_STATE_IDLE, 0);
            media = null;
            return result;
        }

        private PendingResult<MediaChannelResult> change(int state, long position) {
            this.state = state;
            this.position = position;
            since = System.currentTimeMillis();
            for (Listener listener : new ArrayList<>(listeners)) listener.onStatusUpdated();
            final Status status = new Status(media == null ? 2100 : 0);
            return PendingResults.immediatePendingResult((MediaChannelResult) new MediaChannelResult() {
                public Status getStatus() { return status; }
                public com.google.android.gms.cast.MediaError getMediaError() { return null; }
                public JSONObject getCustomData() { return null; }
            });
        }

        public MediaInfo getMediaInfo() { return media; }
        public int getPlayerState() { return state; }
        public boolean isPlaying() { return state == MediaStatus.PLAYER_STATE_PLAYING; }
        public boolean hasMediaSession() { return media != null; }

        public long getApproximateStreamPosition() {
            return isPlaying() ? position + System.currentTimeMillis() - since : position;
        }

        public MediaStatus getMediaStatus() {
            if (media == null) return null;
            try {
                String[] names = {"", "IDLE", "PLAYING", "PAUSED"};
                JSONObject status = new JSONObject().put("mediaSessionId", 1).put("playerState", names[state])
                        .put("currentTime", getApproximateStreamPosition() / 1000.0).put("playbackRate", 1);
                return new MediaStatus(state == MediaStatus.PLAYER_STATE_IDLE ? status.put("idleReason", idleReason) : status);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        public void addListener(Listener listener) { listeners.add(listener); }
        public void removeListener(Listener listener) { listeners.remove(listener); }

        public boolean addProgressListener(ProgressListener listener, long periodMs) {
            handler.removeCallbacks(tick);
            handler.postDelayed(tick, 1000);
            progressListeners.add(listener);
            return true;
        }

        public void removeProgressListener(ProgressListener listener) { progressListeners.remove(listener); }
    }
}
