/*
 * Builds the ExoPlayer track renderers for an HLS ad stream in two steps. build starts a
 * PlaylistLoader, which fetches the manifest once on the AdPlayer handler's looper. When the
 * manifest arrives, onSingleManifest wires chunk sources, sample sources and renderers for video,
 * audio, text and ID3 metadata and hands them to onRenderersReady. A fetch error goes to
 * reportError instead. cancel flags the loader so that a late result or error is ignored.
 */
package app.ads.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.os.Handler;

import com.belretra.viettelphone.playback.ad.AdPlayer;
import com.google.android.exoplayer.DefaultLoadControl;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.SampleSourceTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.hls.DefaultHlsTrackSelector;
import com.google.android.exoplayer.hls.HlsChunkSource;
import com.google.android.exoplayer.hls.HlsMasterPlaylist;
import com.google.android.exoplayer.hls.HlsPlaylist;
import com.google.android.exoplayer.hls.HlsPlaylistParser;
import com.google.android.exoplayer.hls.HlsSampleSource;
import com.google.android.exoplayer.hls.PtsTimestampAdjusterProvider;
import com.google.android.exoplayer.metadata.MetadataTrackRenderer;
import com.google.android.exoplayer.metadata.id3.Id3Parser;
import com.google.android.exoplayer.text.TextTrackRenderer;
import com.google.android.exoplayer.text.eia608.Eia608TrackRenderer;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;
import com.google.android.exoplayer.util.ManifestFetcher;

import java.io.IOException;

/**
 * A {@link AdPlayer.RendererBuilder} for HLS.
 */
public class HlsRendererBuilder implements AdPlayer.RendererBuilder {

    public final Context context;
    public final String userAgent;
    public final String manifestUrl;

	/**
	 * Buffer limits are counted in 64 KiB allocator segments. The main source gets 254 × 65536 =
	 * 16,646,144 bytes, a separate audio source 54 × 65536 = 3,538,944 bytes, and a separate
	 * subtitle source 2 × 65536 = 131,072 bytes.
	 */
	public static final int TEXT_BUFFER_SEGMENTS = 2;
    public static final int BUFFER_SIZE_BYTES = 64 * 1024;
    public static final int AUDIO_BUFFER_SEGMENTS = 54;
    public static final int MAIN_BUFFER_SEGMENTS = 254;


    /**
     * Holds the loader of the current build and is cleared by cancel.
     */
    public PlaylistLoader loader;

    public HlsRendererBuilder(Context context, String userAgent, String manifestUrl) {
        this.context = context;
        this.userAgent = userAgent;
        this.manifestUrl = manifestUrl;
    }

    @Override
    public void build(AdPlayer player) {
        loader = new PlaylistLoader(context, userAgent,manifestUrl,player);
        loader.start();
    }

    @Override
    public void cancel() {
        // The null check makes a cancel before build, or a second cancel, do nothing.
        if (loader != null) {
            loader.cancel();
            loader = null;
        }
    }

    public static final class PlaylistLoader implements ManifestFetcher.ManifestCallback<HlsPlaylist> {

        public final Context context;
        public final String userAgent;
        public final ManifestFetcher<HlsPlaylist> manifestFetcher;
        public final AdPlayer player;

        /**
         * Both callbacks check this flag, so a result arriving after cancellation builds nothing
         * and reports nothing.
         */
        public boolean canceled;

        public PlaylistLoader(Context context, String userAgent, String manifestUrl, AdPlayer player) {
            this.context = context;
            this.userAgent = userAgent;
            this.player = player;
            HlsPlaylistParser parser = new HlsPlaylistParser();
            // The manifest fetch uses its own data source without the bandwidth meter, which is
            // created only after the manifest arrives.
            manifestFetcher = new ManifestFetcher<HlsPlaylist>(manifestUrl,
                    new DefaultUriDataSource(context, userAgent), parser);
        }

        public void cancel() {
            canceled = true;
        }

        public void start() {
            // singleLoad delivers the callbacks on the given looper, which here belongs to the
            // player's handler.
            manifestFetcher.singleLoad(player.getHandler().getLooper(), this);
        }

        @Override
        public void onSingleManifestError(IOException e) {
            if (canceled) {
                return;
            }
            player.reportError(e);
        }

        @Override
        public void onSingleManifest(HlsPlaylist manifest) {
            if (canceled) {
                return;
            }

            Handler mainHandler = player.getHandler();
            // One load control and allocator are shared by every sample source, so the video,
            // audio and text buffers draw from the same pool of 64 KiB segments.
            DefaultLoadControl loadControl = new DefaultLoadControl(new DefaultAllocator(BUFFER_SIZE_BYTES));
            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            boolean hasSubtitles = false;
            boolean hasAudio = false;
            // Only a master playlist lists separate audio or subtitle renditions. A media playlist
            // leaves both flags false, and everything is read from the main stream.
            if (manifest instanceof HlsMasterPlaylist) {
                HlsMasterPlaylist masterPlaylist = (HlsMasterPlaylist) manifest;
                hasSubtitles = !masterPlaylist.subtitles.isEmpty();
                hasAudio = !masterPlaylist.audios.isEmpty();
            }

            // A single timestamp adjuster provider is shared by all chunk sources so that their
            // timestamps line up.
            PtsTimestampAdjusterProvider timestampAdjusterProvider = new PtsTimestampAdjusterProvider();

            DefaultUriDataSource dataSource = new DefaultUriDataSource(context, bandwidthMeter, userAgent);

            HlsChunkSource chunkSource = new HlsChunkSource(true /* isMaster */, dataSource,
                    manifest, DefaultHlsTrackSelector.newDefaultInstance(context), bandwidthMeter,
                    timestampAdjusterProvider, HlsChunkSource.ADAPTIVE_MODE_SPLICE);
           // The last argument is the event source id reported to the player: 0 for main, 1 for
           // audio and 2 for text.
           HlsSampleSource sampleSourceMain = new HlsSampleSource(chunkSource, loadControl,
                    MAIN_BUFFER_SEGMENTS * BUFFER_SIZE_BYTES, mainHandler, player, 0);
            // The main sample source feeds the video and ID3 renderers, and also feeds audio or
            // captions when no separate rendition exists. In this ExoPlayer signature, 5000 is the
            // allowed joining time in milliseconds and 50 is the dropped-frame count that triggers
            // a report.
            MediaCodecVideoTrackRenderer videoRenderer = new MediaCodecVideoTrackRenderer(context,
                    sampleSourceMain,MediaCodecSelector.DEFAULT,
                    MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT, 5000, mainHandler, player, 50);
            MetadataTrackRenderer id3Renderer = new MetadataTrackRenderer<>(sampleSourceMain,
                    new Id3Parser(), player, mainHandler.getLooper());

            MediaCodecAudioTrackRenderer audioRenderer;
            // With a separate audio rendition, the audio renderer reads from both the main and the
            // audio sample sources.
            if (hasAudio) {
                DefaultUriDataSource audioDataSource = new DefaultUriDataSource(context, bandwidthMeter, userAgent);

                HlsChunkSource audioChunkSource = new HlsChunkSource(false /* isMaster */, audioDataSource,
                        manifest, DefaultHlsTrackSelector.newAudioInstance(), bandwidthMeter,
                        timestampAdjusterProvider, HlsChunkSource.ADAPTIVE_MODE_SPLICE);

                HlsSampleSource sampleSourceAudio = new HlsSampleSource(audioChunkSource, loadControl,
                        AUDIO_BUFFER_SEGMENTS * BUFFER_SIZE_BYTES, mainHandler, player, 1);
                SampleSource[] sampleSources = {sampleSourceMain, sampleSourceAudio};
                audioRenderer = new MediaCodecAudioTrackRenderer(sampleSources,
                        MediaCodecSelector.DEFAULT,null, true, player.getHandler(), player,
                        AudioCapabilities.getCapabilities(context), AudioManager.STREAM_MUSIC);
            } else {
                audioRenderer = new MediaCodecAudioTrackRenderer(sampleSourceMain, MediaCodecSelector.DEFAULT,
                        null, true, player.getHandler(), player, AudioCapabilities.getCapabilities(context),
                        AudioManager.STREAM_MUSIC);
            }

            SampleSourceTrackRenderer textRenderer;
            if (hasSubtitles) {
                DefaultUriDataSource textDataSource = new DefaultUriDataSource(context, bandwidthMeter, userAgent);

                HlsChunkSource textChunkSource = new HlsChunkSource(false /* isMaster */, textDataSource,
                        manifest, DefaultHlsTrackSelector.newSubtitleInstance(), bandwidthMeter,
                        timestampAdjusterProvider, HlsChunkSource.ADAPTIVE_MODE_SPLICE);

                HlsSampleSource sampleSourceText = new HlsSampleSource(textChunkSource, loadControl,
                        TEXT_BUFFER_SEGMENTS * BUFFER_SIZE_BYTES, mainHandler, player, 2);
                textRenderer = new TextTrackRenderer(sampleSourceText, player, mainHandler.getLooper());

            } else {
                // Without subtitle renditions, captions are decoded as EIA-608 from the main
                // stream.
                textRenderer = new Eia608TrackRenderer(sampleSourceMain, player, mainHandler.getLooper());
            }

            // Renderer slots: 0 video, 1 audio, 2 text, 3 metadata.
            TrackRenderer[] renderers = new TrackRenderer[4];
            renderers[0] = videoRenderer;
            renderers[1] = audioRenderer;
            renderers[2] = textRenderer;
            renderers[3] = id3Renderer;
            // The shared bandwidth meter is passed along with the four renderers.
            player.onRenderersReady(renderers, bandwidthMeter);
        }
    }

}
