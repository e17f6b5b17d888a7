// Stand-in for ExoPlayer 1's DefaultAllocator (not served here): nothing is buffered, so nothing
// is allocated.
package com.google.android.exoplayer.upstream;

public final class DefaultAllocator {

    public DefaultAllocator(int individualAllocationSize) {
    }
}
