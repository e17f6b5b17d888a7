// Stand-in for ExoPlayer 1's SampleSourceTrackRenderer (not served here): a renderer over sample
// sources; its duration is the longest one they know.
package com.google.android.exoplayer;

public abstract class SampleSourceTrackRenderer extends TrackRenderer {

    private final SampleSource[] sources;

    public SampleSourceTrackRenderer(SampleSource... sources) {
        this.sources = sources.clone();
    }

    @Override
    long getDurationUs() {
        long durationUs = UNKNOWN_TIME_US;
        for (SampleSource source : sources) {
            durationUs = Math.max(durationUs, source.getDurationUs());
        }
        return durationUs;
    }
}
