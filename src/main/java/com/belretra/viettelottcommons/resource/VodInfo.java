package com.belretra.viettelottcommons.resource;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/**
 * What the player plays on demand: a VOD (ProgramVodInfo) or a past schedule (CatchupVodInfo).
 */
public abstract class VodInfo implements Parcelable {

    public abstract String getId();

    public abstract String getTitle();

    /**
     * The stream path under the address that the prepare call gives.
     */
    public abstract String getLocator();

    /**
     * The stream path a cast device plays when the content is encrypted.
     */
    public String getLocatorChromeCast() {
        return getLocator();
    }

    public Vod getVod() {
        return null;
    }

    public Schedule getSchedule() {
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }
}
