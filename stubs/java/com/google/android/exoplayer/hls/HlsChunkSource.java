// Stand-in for ExoPlayer 1's HlsChunkSource (not served here): loads no chunks; it holds the
// playlist, whose duration a media playlist knows.
package com.google.android.exoplayer.hls;

import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;

public class HlsChunkSource {

    public static final int ADAPTIVE_MODE_SPLICE = 3;

    private final HlsPlaylist playlist;

    public HlsChunkSource(boolean isMaster, DefaultUriDataSource dataSource, HlsPlaylist playlist,
            DefaultHlsTrackSelector trackSelector, DefaultBandwidthMeter bandwidthMeter,
            PtsTimestampAdjusterProvider timestampAdjusterProvider, int adaptiveMode) {
        this.playlist = playlist;
    }

    long getDurationUs() {
        return playlist instanceof HlsMediaPlaylist ? ((HlsMediaPlaylist) playlist).durationUs
                : TrackRenderer.UNKNOWN_TIME_US;
    }
}
