// Stand-in for Moat's MoatFactory (com.moat.analytics.mobile.spotx, not served here): makes
// trackers that measure nothing.
package com.moat.analytics.mobile.spotx;

public final class MoatFactory {

    private MoatFactory() {
    }

    public static MoatFactory create() {
        return new MoatFactory();
    }

    public ReactiveVideoTracker createCustomTracker(ReactiveVideoTrackerPlugin plugin) {
        return new ReactiveVideoTracker(plugin.partnerCode);
    }
}
