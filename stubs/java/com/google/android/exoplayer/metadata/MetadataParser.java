// Stand-in for ExoPlayer 1's MetadataParser (not served here): nothing is decoded, so nothing is
// parsed.
package com.google.android.exoplayer.metadata;

public interface MetadataParser<T> {
}
