/*
 * Control surface for a player. Playback begins with playVod or with playFromUri, which takes a
 * status, a Uri and a channel id; it can then be started, paused, stopped, seeked in milliseconds,
 * and queried for position, duration, buffered position, buffering and live state. Volume is set
 * as a percentage. runWhenReady takes a Runnable plus resume, start and seek flags, and
 * releasePlayer frees the player.
 */
package com.belretra.viettelphone.listener;

import android.net.Uri;

import com.belretra.viettelottcommons.playback.OnCompleteListener;
import com.belretra.viettelottcommons.resource.VodInfo;

public interface OnPlayBackController {
    void playVod(VodInfo vod);

    void setOnCompleteListener(OnCompleteListener listener);

    void startPlayback();

    void stopPlayback();

    void pausePlayback();

    void seekTo(int milliseconds);

    void setFullScreen(boolean fullScreen);

    int getCurrentPosition();

    void skipForward();

    int getDuration();

    boolean isLive();

    boolean isPlaying();

    void setVolume(int percentage);

    void setSpeed(int speed);

    void setRepeatMode(int index);

    void setMuted(boolean muted);

    void playFromUri(int playerStatus, Uri uri, long channelId);

    void releasePlayer();

    boolean isMuted();

    boolean isFullScreen();

    void setControlsVisible(boolean controlsVisible);

    boolean isBuffering();

    void runWhenReady(Runnable r, boolean resume, boolean startOnPlayer, boolean isSeeker);

    long getBufferedPosition();

    void showControls();

}
