// Stand-in for ExoPlayer 1's MediaCodecVideoTrackRenderer (not served here): decodes no video, so
// it raises no events and draws nothing on the surface it is sent; the arguments beside the source
// are taken and unused.
package com.google.android.exoplayer;

import android.content.Context;
import android.os.Handler;

public class MediaCodecVideoTrackRenderer extends SampleSourceTrackRenderer {

    public static final int MSG_SET_SURFACE = 1;

    public interface EventListener {
    }

    public MediaCodecVideoTrackRenderer(Context context, SampleSource source, MediaCodecSelector mediaCodecSelector,
            int videoScalingMode, long allowedJoiningTimeMs, Handler eventHandler, EventListener eventListener,
            int maxDroppedFrameCountToNotify) {
        super(source);
    }

}
