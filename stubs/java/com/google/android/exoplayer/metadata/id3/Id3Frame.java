// Stand-in for ExoPlayer 1's Id3Frame (not served here): an ID3 frame; none is ever read.
package com.google.android.exoplayer.metadata.id3;

public abstract class Id3Frame {
}
