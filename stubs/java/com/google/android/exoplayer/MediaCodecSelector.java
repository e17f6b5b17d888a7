// Stand-in for ExoPlayer 1's MediaCodecSelector (not served here): no codec is ever chosen.
package com.google.android.exoplayer;

public final class MediaCodecSelector {

    public static final MediaCodecSelector DEFAULT = new MediaCodecSelector();

    private MediaCodecSelector() {
    }
}
