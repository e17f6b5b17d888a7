/*
 * Player events pushed to a listener: buffering percent, pause and resume, preparation, loaded
 * URL, completion, first render, error codes and seeks.
 */
package com.belretra.viettelphone.playback.callback;

public interface PlaybackCallback {
    void onBuffer(int percent);
    void onResume();
    void onPause();
    void onPrepared();
    void onUrlLoaded(String url);
    void onCompleted();

    void onRenderingStarted();

    void onError(int errorCode);

    void onSeek(int rewindInterval);
}
