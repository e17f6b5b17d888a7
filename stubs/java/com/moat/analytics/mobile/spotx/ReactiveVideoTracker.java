// Stand-in for Moat's ReactiveVideoTracker (com.moat.analytics.mobile.spotx, not served here): keeps
// whether it tracks an ad and reports nothing anywhere.
package com.moat.analytics.mobile.spotx;

import android.view.View;

import java.util.Map;

public final class ReactiveVideoTracker {

    private final String partnerCode;
    private boolean tracking;

    ReactiveVideoTracker(String partnerCode) {
        this.partnerCode = partnerCode;
    }

    public void trackVideoAd(Map<String, String> adIds, Integer duration, View view) {
        tracking = true;
    }

    public void dispatchEvent(MoatAdEvent event) {
    }

    public void stopTracking() {
        tracking = false;
    }
}
