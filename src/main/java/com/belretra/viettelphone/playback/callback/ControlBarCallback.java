/*
 * Contract a control bar uses to read playback state from its host and to pass user actions back.
 * The state covers live, timeshift, catchup, playing, loading, position, duration and miniscreen,
 * plus the channel, schedules and VOD info the bar shows. The actions cover seeking, play/pause,
 * mute, lock, aspect, settings, retry and next/previous.
 */
package com.belretra.viettelphone.playback.callback;

import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelottcommons.resource.VodInfo;

public interface ControlBarCallback {

    boolean isTimeshift();

    int getDuration();

    boolean isCatchup();

    int getCurrentPosition();

    ChannelProduct getChannelProduct();

    Schedule getNextSchedule();

    VodInfo getVodInfo();

    void showControls();

    void onNextClicked();

    void onLockClicked();

    boolean isLive();

    boolean isPlaying();

    void hideControls();

    Schedule getPreviousSchedule();

    void onAspectClicked();

    void seekForward();

    void onRetryClicked();

    void seekTo(int position);

    void onPrevClicked();

    void seekBackward();

    boolean isLoading();

    void stopPlayback();

    Schedule getCurrentSchedule();

    void onBackPressed2();

    void onMuteClicked();

    void pausePlayback();

    boolean isControlsVisible();

    void onSettingsClicked();

    void onProgressUpdate();

    long getSeekPosition();

    void togglePlayPause();

    boolean isMiniscreen();
}
