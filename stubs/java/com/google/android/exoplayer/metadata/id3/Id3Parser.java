// Stand-in for ExoPlayer 1's Id3Parser (not served here): reads no ID3 data.
package com.google.android.exoplayer.metadata.id3;

import com.google.android.exoplayer.metadata.MetadataParser;

import java.util.List;

public final class Id3Parser implements MetadataParser<List<Id3Frame>> {
}
