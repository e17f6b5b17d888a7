/*
 * Contract between a title bar and its host. The bar reads visibility, height, text size, channel,
 * schedule and VOD info from the host. It reports back, share, info and title clicks to the host,
 * and uses findSchedule to look up a schedule from a time string.
 */
package com.belretra.viettelphone.playback.callback;

import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelottcommons.resource.VodInfo;

public interface TitleBarCallback {
    boolean isTitleVisible();
    int getTitleHeight();
    void onTitleBack();
    ChannelProduct getChannelProduct();
    void onTitleClick();
    boolean isLive();
    Schedule getCurrentSchedule();
    VodInfo getVodInfo();
    void onShare();
    void setSchedule(Schedule schedule);
    void showSchedule(Schedule schedule);
    int getTitleTextSize();
    void onInfoClick();
    Schedule findSchedule(String time);

    void togglePlayPause();
}
