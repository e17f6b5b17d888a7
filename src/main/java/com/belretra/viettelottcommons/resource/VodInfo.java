package com.belretra.viettelottcommons.resource;

import android.os.Parcel;
import android.os.Parcelable;

import com.belretra.viettelottcommons.manager.AuthManager;
import com.belretra.viettelottcommons.serviceMethod.acms.user.UserDataMethod;
import com.google.gson.Gson;

import java.io.IOException;

import app.constants.CacheCleaner;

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

    /**
     * Leaves the resume point of contentId at position (ms). Blocks: callers run it off the main
     * thread.
     */
    public void leaveCheckPoint(String contentId, int position, int duration) {
        try {
            service().putResume(contentId, AuthManager.getActiveToken(), position / 1000).execute();
        } catch (IOException e) {
        }
    }

    /**
     * Removes the resume point of contentId once it is watched to the end. Blocks like
     * leaveCheckPoint.
     */
    public void removeCheckPoint(String contentId, int duration) {
        try {
            service().deleteResume(contentId, AuthManager.getActiveToken()).execute();
        } catch (IOException e) {
        }
    }

    private static UserDataMethod service() {
        return CacheCleaner.getRetrofitClient().createService(UserDataMethod.class);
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
