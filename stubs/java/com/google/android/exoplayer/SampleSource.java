// Stand-in for ExoPlayer 1's SampleSource (not served here): a source of media whose length it
// may know.
package com.google.android.exoplayer;

public interface SampleSource {

    /** The media's duration in microseconds, or TrackRenderer.UNKNOWN_TIME_US. */
    long getDurationUs();
}
