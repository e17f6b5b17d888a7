// Stand-in for ExoPlayer 1's HlsPlaylist (not served here): a parsed playlist, master or media.
package com.google.android.exoplayer.hls;

public abstract class HlsPlaylist {
}
