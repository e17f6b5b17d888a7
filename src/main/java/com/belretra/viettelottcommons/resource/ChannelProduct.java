package com.belretra.viettelottcommons.resource;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/**
 * A live channel as sold: its channel, number and stream service id, and how it plays (encrypted,
 * time shift, live recording, catch-up days).
 */
public class ChannelProduct extends OnMeContent implements Parcelable {

    public String id = null;
    public Channel channel = null;
    public String service_id = null;
    public int number = 0;
    public int type = 0;
    public boolean encryption = false;
    public boolean time_shift = false;
    public boolean isLiveRecord = false;
    public int catch_up_duration = 0;

    public String getId() {
        return id;
    }

    public Channel getChannel() {
        return channel;
    }

    public String getService_id() {
        return service_id;
    }

    public int getNumber() {
        return number;
    }

    public String getChannelNumber() {
        return String.valueOf(number);
    }

    /**
     * The channel type that the set-top box knows.
     */
    public int getType() {
        return type;
    }

    public boolean isEncryption() {
        return encryption;
    }

    public boolean isTimeShift() {
        return time_shift;
    }

    public boolean isIsLiveRecord() {
        return isLiveRecord;
    }

    /**
     * How many days back catch-up reaches; 0 without catch-up.
     */
    public int getCatchUpDuration() {
        return catch_up_duration;
    }

    /**
     * Watchable without buying: configured free, or a free ONME package sells it.
     */
    public boolean isFree() {
        return isFreeProduct();
    }

    public boolean isSame(ChannelProduct other) {
        return other != null && id != null && id.equals(other.id);
    }

    @Override
    public String getContenId() {
        return id;
    }

    @Override
    public String getContenName() {
        return channel != null ? channel.getChannelName() : null;
    }

    @Override
    public String getSharingAction() {
        return ACTION_FB_CHANNEL;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<ChannelProduct> CREATOR = new GsonCreator<>(ChannelProduct.class);
}
