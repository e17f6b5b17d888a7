// Stand-in for Moat's ReactiveVideoTrackerPlugin (com.moat.analytics.mobile.spotx, not served
// here): names the partner whose tracker is made.
package com.moat.analytics.mobile.spotx;

public final class ReactiveVideoTrackerPlugin {

    final String partnerCode;

    public ReactiveVideoTrackerPlugin(String partnerCode) {
        this.partnerCode = partnerCode;
    }
}
