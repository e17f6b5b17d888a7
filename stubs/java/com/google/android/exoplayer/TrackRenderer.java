// Stand-in for ExoPlayer 1's TrackRenderer (not served here): a renderer that decodes nothing and
// tells the player how long its media is, when it knows; it takes no messages.
package com.google.android.exoplayer;

public abstract class TrackRenderer implements ExoPlayer.ExoPlayerComponent {

    public static final long UNKNOWN_TIME_US = -1;

    long getDurationUs() {
        return UNKNOWN_TIME_US;
    }

    @Override
    public void handleMessage(int messageType, Object message) {
    }
}
