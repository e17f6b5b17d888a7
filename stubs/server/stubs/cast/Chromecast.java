package stubs.cast;

import android.content.Context;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.CastSession;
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
 * at once and tells the client's listeners of each change. It records every request it gets.
 */
public class Chromecast extends CastSession {
    public final Player player = new Player();

    public Chromecast(Context context) {
        super(context, "CHROMECAST", "cast-session-1", new CastOptions.Builder().build(), null, null);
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
        MediaInfo media;
        int state = MediaStatus.PLAYER_STATE_IDLE;
        long position;
        long since;

        Player() {
            super(new zzas(null));
        }

        @Override
        public PendingResult<MediaChannelResult> load(MediaInfo media, boolean autoPlay, long position) {
            requests.add("load " + media.getContentId() + " at " + position);
            this.media = media;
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
            media = null;
            return change(MediaStatus.PLAYER_STATE_IDLE, 0);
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
                return new MediaStatus(new JSONObject().put("mediaSessionId", 1).put("playerState", names[state])
                        .put("currentTime", getApproximateStreamPosition() / 1000.0).put("playbackRate", 1));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        public void addListener(Listener listener) { listeners.add(listener); }
        public void removeListener(Listener listener) { listeners.remove(listener); }
        public boolean addProgressListener(ProgressListener listener, long periodMs) { return true; }
        public void removeProgressListener(ProgressListener listener) { }
    }
}
