// Stand-in for ExoPlayer 1's HlsMasterPlaylist (not served here): the URIs of its separate audio
// and subtitle renditions.
package com.google.android.exoplayer.hls;

import java.util.List;

public final class HlsMasterPlaylist extends HlsPlaylist {

    public final List<String> audios;
    public final List<String> subtitles;

    HlsMasterPlaylist(List<String> audios, List<String> subtitles) {
        this.audios = audios;
        this.subtitles = subtitles;
    }
}
