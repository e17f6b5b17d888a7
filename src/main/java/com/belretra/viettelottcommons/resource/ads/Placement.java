package com.belretra.viettelottcommons.resource.ads;

import android.os.Parcel;
import android.os.Parcelable;

import com.belretra.viettelottcommons.resource.GsonCreator;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * One ad or banner: what it shows (adContentUrl or contentId), where a click goes
 * (clickThrough, of clickThroughType) and the URLs to call on its events.
 */
public class Placement implements Parcelable {

    public String contentId = null;
    public String adContentUrl = null;
    public String description = null;
    public String clickThrough = null;
    public String clickThroughType = null;
    public String impression = null;
    public int skipOffset = 0;
    public ArrayList<TrackingEvent> trackingEvents = null;

    /**
     * The URL to call on an event such as "click" or "close".
     */
    public static class TrackingEvent {
        public String event = null;
        public String url = null;
    }

    public String getAdContentUrl() {
        return adContentUrl;
    }

    public String getClickThrough() {
        return clickThrough;
    }

    public String getClickThroughType() {
        return clickThroughType;
    }

    public String getContentId() {
        return contentId;
    }

    public String getDescription() {
        return description;
    }

    /**
     * The image of adContentUrl sized to width x height.
     */
    public String getImageUrl(int width, int height) {
        return adContentUrl == null ? null : adContentUrl + "?width=" + width + "&height=" + height;
    }

    /**
     * The spot-light form of the image, sized to width x height.
     */
    public String getImageUrlSpotLight(int width, int height) {
        String url = getImageUrl(width, height);
        return url == null ? null : url + "&type=spotlight";
    }

    public String getImpression() {
        return impression;
    }

    /**
     * Seconds before the ad may be skipped.
     */
    public int getSkipOffset() {
        return skipOffset;
    }

    /**
     * The URL of the first tracking event of that name, or null.
     */
    public String getTrackingUrl(String event) {
        if (trackingEvents != null) {
            for (TrackingEvent tracking : trackingEvents) {
                if (tracking.event != null && tracking.event.equalsIgnoreCase(event)) {
                    return tracking.url;
                }
            }
        }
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

    public static final Creator<Placement> CREATOR = new GsonCreator<>(Placement.class);
}
