// Stand-in for ExoPlayer 1's Eia608TrackRenderer (not served here): decodes no CEA-608 captions.
package com.google.android.exoplayer.text.eia608;

import android.os.Looper;

import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.SampleSourceTrackRenderer;
import com.google.android.exoplayer.text.TextRenderer;

public final class Eia608TrackRenderer extends SampleSourceTrackRenderer {

    public Eia608TrackRenderer(SampleSource source, TextRenderer textRenderer, Looper textRendererLooper) {
        super(source);
    }
}
