// Stand-in for ExoPlayer 1's HlsMediaPlaylist (not served here): a playlist of segments, whose
// duration is known once it is complete (#EXT-X-ENDLIST).
package com.google.android.exoplayer.hls;

public final class HlsMediaPlaylist extends HlsPlaylist {

    /** The segments' total duration in microseconds; TrackRenderer.UNKNOWN_TIME_US for a live playlist. */
    public final long durationUs;

    HlsMediaPlaylist(long durationUs) {
        this.durationUs = durationUs;
    }
}
