package com.belretra.media;

/**
 * Events of the AltiPlayer for the source that is open: ready (first frames rendered), seek
 * progress (0 when a seek starts, 100 when it is done), buffering percent, the loaded URL, video
 * size, completion and errors.
 */
public interface AltiPlayerListener {
    void onReady(int contentSourceId, int bitrate);

    void onSeek(int result);

    void onBuffer(int percent);

    void onUrlLoaded(String url);

    void onVideoSize(int width, int height);

    void onError(int what, int extra);

    void onComplete();
}
