// Stand-in for ExoPlayer 1's DefaultLoadControl (not served here): nothing is buffered, so the
// allocator it is given goes unused.
package com.google.android.exoplayer;

import com.google.android.exoplayer.upstream.DefaultAllocator;

public final class DefaultLoadControl {

    public DefaultLoadControl(DefaultAllocator allocator) {
    }
}
