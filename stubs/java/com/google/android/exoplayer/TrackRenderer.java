// Stand-in for ExoPlayer 1's TrackRenderer (not served here): a renderer that decodes nothing and
// tells the player how long its media is, when it knows.
package com.google.android.exoplayer;

public abstract class TrackRenderer {

    public static final long UNKNOWN_TIME_US = -1;

    long getDurationUs() {
        return UNKNOWN_TIME_US;
    }
}
