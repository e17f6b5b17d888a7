// Stand-in for ExoPlayer 1's TextRenderer (not served here): no text is decoded, so it is never
// called.
package com.google.android.exoplayer.text;

public interface TextRenderer {
}
