// Stand-in for ExoPlayer 1's TextTrackRenderer (not served here): decodes no subtitles.
package com.google.android.exoplayer.text;

import android.os.Looper;

import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.SampleSourceTrackRenderer;

public final class TextTrackRenderer extends SampleSourceTrackRenderer {

    public TextTrackRenderer(SampleSource source, TextRenderer textRenderer, Looper textRendererLooper) {
        super(source);
    }
}
