/*
 * Plays a past Schedule from catch-up: its id, title, locator and schedule all come from that one
 * Schedule. It is parceled through GsonCreator.
 */
package com.belretra.viettelottcommons.resource;

import android.os.Parcel;

import com.google.gson.Gson;

/**
 * A past schedule to play from catch-up; its stream is named by the schedule id.
 */
public class CatchupVodInfo extends VodInfo {

    public Schedule mSchedule;

    /**
     * The schedule must not be null, because the getters below call it without a check.
     */
    public CatchupVodInfo(Schedule schedule) {
        this.mSchedule = schedule;
    }

    @Override
    public String getId() {
        return mSchedule.getId();
    }

    @Override
    public String getTitle() {
        return mSchedule.getTitle();
    }

    /**
     * The stream locator is the schedule id plus ".m3u8"; for example, id "abc" gives "abc.m3u8".
     */
    @Override
    public String getLocator() {
        return mSchedule.getId() + ".m3u8";
    }

    @Override
    public Schedule getSchedule() {
        return mSchedule;
    }

    public Schedule getmSchedule() {
        return mSchedule;
    }

    public static final Creator<CatchupVodInfo> CREATOR = new GsonCreator<>(CatchupVodInfo.class);
}
