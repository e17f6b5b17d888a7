// Stand-in for ExoPlayer 1's DefaultBandwidthMeter (not served here): no media is loaded, so no
// bandwidth is measured.
package com.google.android.exoplayer.upstream;

public final class DefaultBandwidthMeter {
}
