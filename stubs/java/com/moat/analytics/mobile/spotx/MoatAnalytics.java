// Stand-in for Moat's analytics SDK (com.moat.analytics.mobile.spotx, not served here): ad
// measurement is a service that is not rebuilt; start only records that it was started.
package com.moat.analytics.mobile.spotx;

import android.app.Application;

public final class MoatAnalytics {

    private static final MoatAnalytics INSTANCE = new MoatAnalytics();

    private boolean started;

    private MoatAnalytics() {
    }

    public static MoatAnalytics getInstance() {
        return INSTANCE;
    }

    public void start(MoatOptions options, Application application) {
        started = true;
    }
}
