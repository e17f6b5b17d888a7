/*
 * Holds one programme of a channel's schedule, or a day-header row in a schedule list, and the
 * type field tells the two apart. Times stay as text and become epoch milliseconds only when
 * getStart or getEnd is called. The object crosses Android parcels as a single Gson JSON string.
 */
package com.belretra.viettelottcommons.resource;

import android.os.Parcel;
import android.os.Parcelable;

import app.core.common.AppConfig;
import app.datetime.DateUtils2;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * A programme airing on a channel, from start_time to end_time ("yyyy-MM-dd'T'HH:mm:ssZ"). In a
 * schedule list a SECTION row carries only the day header ("yyyy-MM-dd") of the ITEM rows after it.
 */
public class Schedule implements Parcelable {

    /**
     * Values of type. A new Schedule is an ITEM, and the header constructor leaves it one too, so
     * callers must call setType(SECTION) on header rows themselves.
     */
    public static final int ITEM = 0;
    public static final int SECTION = 1;
    /**
     * One pattern parses both start_time and end_time. The trailing Z takes an offset such as
     * +0700.
     */
    public static final String TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";

    public String id = null;
    public String pid = null;
    public Channel channel = null;
    public ArrayList<MultiLingualText> title = null;
    public String start_time = null;
    public String end_time = null;
    public boolean hd = false;
    public int rating = 0;
    public int type = ITEM;
    public String header = null;
    public boolean playingItem = false;
    public boolean purchased = false;

    public Schedule() {
    }

    public Schedule(String header) {
        this.header = header;
    }

    public Channel getChannel() {
        return channel;
    }

    /**
     * The start in epoch milliseconds; 0 when start_time is missing or malformed.
     */
    public long getStart() {
        return DateUtils2.parseMillis(start_time, TIME_FORMAT);
    }

    /**
     * Parsed the same way as getStart, so a missing or malformed end_time also gives 0.
     */
    public long getEnd() {
        return DateUtils2.parseMillis(end_time, TIME_FORMAT);
    }

    public String getStart_time() {
        return start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public String getHeader() {
        return header;
    }

    public String getId() {
        return id;
    }

    public String getPid() {
        return pid;
    }

    /**
     * The programme's picture (by pid) from the server's picture endpoint, sized to width x height.
     */
    public String getPosterUrl(int width, int height) {
        // Built from pid and the base URL. For example, width 320 and height 180 end the URL in
        // "&width=320&height=180".
        return AppConfig.getBaseUrl() + "api1/contents/pictures/" + pid + "?type=original&width=" + width + "&height=" + height;
    }

    public int getRating() {
        return rating;
    }

    public String getTitle() {
        return MultiLingualText.getText(title, null);
    }

    public String getTitle(String lang) {
        return MultiLingualText.getText(title, lang);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isHd() {
        return hd;
    }

    public boolean isPlayingItem() {
        return playingItem;
    }

    public void setPlayingItem(boolean playingItem) {
        this.playingItem = playingItem;
    }

    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Gson writes every non-transient field, including playingItem, purchased and the nested
        // channel, into one JSON string.
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<Schedule> CREATOR = new GsonCreator<>(Schedule.class);
}
