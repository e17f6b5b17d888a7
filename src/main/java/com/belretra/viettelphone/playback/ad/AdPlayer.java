/*
 * Wraps an ExoPlayer with four renderer slots and adds a build phase: prepare asks the
 * RendererBuilder for renderers, and while it works getPlaybackState reports PREPARING instead of
 * the player's own state. The builder ends that phase by calling onRenderersReady, which gives the
 * video renderer the stored surface and prepares the player, or by calling reportError. State
 * changes from the player and from the build phase both go through maybeReportPlayerState, which
 * tells listeners only when the pair of play-when-ready and state has changed.
 */
package com.belretra.viettelphone.playback.ad;

import android.os.Handler;
import android.view.Surface;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.hls.HlsSampleSource;
import com.google.android.exoplayer.metadata.MetadataTrackRenderer;
import com.google.android.exoplayer.metadata.id3.Id3Frame;
import com.google.android.exoplayer.text.TextRenderer;
import com.google.android.exoplayer.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer.util.PlayerControl;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays one ad stream. A RendererBuilder makes the track renderers (for HLS, after loading the
 * playlist) and hands them back through onRenderersReady or reportError; listeners hear each change
 * of play-when-ready or state, with PREPARING while the renderers are being built.
 */
public class AdPlayer implements ExoPlayer.Listener, HlsSampleSource.EventListener,
        MediaCodecVideoTrackRenderer.EventListener, MediaCodecAudioTrackRenderer.EventListener,
        MetadataTrackRenderer.MetadataRenderer<List<Id3Frame>>, TextRenderer {

    /**
     * Builds the renderers for a player and calls its onRenderersReady or reportError.
     */
    public interface RendererBuilder {
        void build(AdPlayer player);

        /**
         * Called before every build and on release, so an unfinished build is abandoned before a
         * new one starts.
         */
        void cancel();
    }

    public interface Listener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onError(Exception e);

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
    }

    public interface Id3MetadataListener {
        void onId3Metadata(List<Id3Frame> id3Frames);
    }

    // Renderer slots, as the builders fill them: video, audio, text, metadata.
    public static final int RENDERER_COUNT = 4;

    public final RendererBuilder rendererBuilder;
    public final ExoPlayer player;
    public final PlayerControl playerControl;
    public final Handler mainHandler;
    /**
     * Copy-on-write, so listeners can be added while a report is looping over them.
     */
    public final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();

    public boolean buildingRenderers = false;
    /**
     * Starts at IDLE and false, so the first prepare with play-when-ready off reports (false,
     * PREPARING).
     */
    public int lastReportedPlaybackState = ExoPlayer.STATE_IDLE;
    public boolean lastReportedPlayWhenReady = false;
    public boolean backgrounded = false;
    public Surface surface;
    private TrackRenderer videoRenderer;

    public AdPlayer(RendererBuilder rendererBuilder) {
        this.rendererBuilder = rendererBuilder;
        // Playback needs 1000 ms buffered to start and 5000 ms to resume after a rebuffer.
        player = ExoPlayer.Factory.newInstance(RENDERER_COUNT, 1000, 5000);
        player.addListener(this);
        playerControl = new PlayerControl(player);
        // Bound to the looper of the thread that constructs the player.
        mainHandler = new Handler();
    }

    public PlayerControl getPlayerControl() {
        return playerControl;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
        pushSurface(false);
    }

    public void clearSurface() {
        surface = null;
        pushSurface(true);
    }

    private void pushSurface(boolean blockForSurfacePush) {
        // Before the renderers exist the surface is only stored; onRenderersReady pushes it later.
        if (videoRenderer == null) {
            return;
        }
        if (blockForSurfacePush) {
            // This blocks until the playback thread has applied the change, so once clearSurface
            // returns the renderer no longer draws to the old surface.
            player.blockingSendMessage(videoRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, surface);
        } else {
            player.sendMessage(videoRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, surface);
        }
    }

    public boolean getBackgrounded() {
        return backgrounded;
    }

    public void setBackgrounded(boolean backgrounded) {
        this.backgrounded = backgrounded;
    }

    /**
     * Cancels any build under way and builds the renderers again.
     */
    public void prepare() {
        rendererBuilder.cancel();
        // Set before the report so that listeners see PREPARING rather than the player's idle
        // state.
        buildingRenderers = true;
        maybeReportPlayerState();
        rendererBuilder.build(this);
    }

    public void onRenderersReady(TrackRenderer[] renderers, DefaultBandwidthMeter bandwidthMeter) {
        videoRenderer = renderers[0];
        // Sent before player.prepare so the stored surface reaches the new video renderer.
        pushSurface(false);
        player.prepare(renderers);
        // Cleared without a report; listeners hear the new state at the next onPlayerStateChanged.
        buildingRenderers = false;
    }

    /**
     * The renderers could not be built: listeners hear the error, then the player's own state.
     */
    public void reportError(Exception e) {
        for (Listener listener : listeners) {
            listener.onError(e);
        }
        // Cleared first so that the report below gives the player's own state instead of
        // PREPARING.
        buildingRenderers = false;
        maybeReportPlayerState();
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        player.setPlayWhenReady(playWhenReady);
    }

    public boolean getPlayWhenReady() {
        return player.getPlayWhenReady();
    }

    public void seekTo(long positionMs) {
        player.seekTo(positionMs);
    }

    public void release() {
        rendererBuilder.cancel();
        buildingRenderers = false;
        surface = null;
        player.release();
    }

    public int getPlaybackState() {
        return buildingRenderers ? ExoPlayer.STATE_PREPARING : player.getPlaybackState();
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public long getDuration() {
        return player.getDuration();
    }

    public Handler getHandler() {
        return mainHandler;
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int state) {
        // The arguments are ignored and the state is read again, so the build phase can override
        // it.
        maybeReportPlayerState();
    }

    private void maybeReportPlayerState() {
        boolean playWhenReady = player.getPlayWhenReady();
        int playbackState = getPlaybackState();
        // Repeated callbacks with the same pair report nothing: READY followed by READY again,
        // with play-when-ready unchanged, gives one report.
        if (lastReportedPlayWhenReady != playWhenReady || lastReportedPlaybackState != playbackState) {
            for (Listener listener : listeners) {
                listener.onPlayerStateChanged(playWhenReady, playbackState);
            }
            lastReportedPlayWhenReady = playWhenReady;
            lastReportedPlaybackState = playbackState;
        }
    }
}
