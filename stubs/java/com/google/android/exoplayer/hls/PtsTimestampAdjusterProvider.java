// Stand-in for ExoPlayer 1's PtsTimestampAdjusterProvider (not served here): no timestamps are
// read, so there is nothing to adjust.
package com.google.android.exoplayer.hls;

public final class PtsTimestampAdjusterProvider {
}
