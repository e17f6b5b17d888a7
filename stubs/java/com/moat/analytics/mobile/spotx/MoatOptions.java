// Stand-in for Moat's MoatOptions (com.moat.analytics.mobile.spotx, not served here): no options
// are read.
package com.moat.analytics.mobile.spotx;

public final class MoatOptions {
}
