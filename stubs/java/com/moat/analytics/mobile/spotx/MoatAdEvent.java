// Stand-in for Moat's MoatAdEvent (com.moat.analytics.mobile.spotx, not served here): an ad event
// at a playback position in milliseconds.
package com.moat.analytics.mobile.spotx;

public final class MoatAdEvent {

    private final MoatAdEventType eventType;
    private final Integer adPlayheadMillis;

    public MoatAdEvent(MoatAdEventType eventType, Integer adPlayheadMillis) {
        this.eventType = eventType;
        this.adPlayheadMillis = adPlayheadMillis;
    }
}
