/*
 * Models a programme reminder and converts its titles to and from the JSON shape the server
 * stores. getTitle() writes the titles as a JSONArray of {lang, text} objects. The static
 * getTitles(JSONObject) reads them back and accepts either that array or one plain string. Between
 * components the whole object travels as one Gson JSON string through writeToParcel and the
 * GsonCreator in CREATOR.
 */
package com.belretra.viettelottcommons.resource;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A reminder for a programme (eventId) on a channel; times are epoch milliseconds. It is stored on
 * the server as JSON whose "title" is a list of {lang, text}.
 */
public class Reservation implements Parcelable {

    public String channelId;
    public String eventId;
    public int serviceId;
    public int rating;
    public ArrayList<MultiLingualText> titles;
    public String resolution;
    public long startTime;
    public long endTime;

    public Reservation(String channelId, String eventId, int serviceId, int rating,
                       ArrayList<MultiLingualText> titles, String resolution, long startTime, long endTime) {
        this.channelId = channelId;
        this.eventId = eventId;
        this.serviceId = serviceId;
        this.rating = rating;
        this.titles = titles;
        this.resolution = resolution;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    /**
     * A reservation titled in one text of no particular language.
     */
    public Reservation(String channelId, String eventId, int serviceId, int rating, String title,
                       String resolution, long startTime, long endTime) {
        // Delegates with a fresh empty list, so titles is not null before the single text is
        // added.
        this(channelId, eventId, serviceId, rating, new ArrayList<MultiLingualText>(), resolution,
                startTime, endTime);
        titles.add(new MultiLingualText(null, title));
    }

    /**
     * The titles of a stored reservation: a list of {lang, text}, or one plain text.
     */
    public static ArrayList<MultiLingualText> getTitles(JSONObject json) throws JSONException {
        ArrayList<MultiLingualText> result = new ArrayList<>();
        // optJSONArray returns null both when "title" is missing and when it holds a non-array
        // value such as a plain string, so both cases take the single-text branch.
        JSONArray array = json.optJSONArray("title");
        if (array == null) {
            // When "title" is absent, the null fallback gives one entry with null text, so the
            // result is never empty on this path.
            result.add(new MultiLingualText(null, json.optString("title", null)));
            return result;
        }
        for (int i = 0; i < array.length(); i++) {
            // getJSONObject throws JSONException when an element isn't an object; that exception
            // reaches the caller instead of the element being skipped.
            JSONObject item = array.getJSONObject(i);
            result.add(new MultiLingualText(item.optString("lang", null), item.optString("text", null)));
        }
        return result;
    }

    /**
     * The titles as stored on the server.
     */
    public JSONArray getTitle() {
        JSONArray array = new JSONArray();
        if (titles != null) {
            for (MultiLingualText text : titles) {
                JSONObject item = new JSONObject();
                try {
                    // A title from the plain-text constructor has a null lang, and put with a null
                    // value leaves the key out, so the item is just {"text": ...}. getTitles reads
                    // the missing key back as null, which keeps the null language across the round
                    // trip.
                    item.put("lang", text.getLang());
                    item.put("text", text.getText());
                } catch (JSONException e) {
                }
                // Added even if a put failed, so the array keeps one entry per title in the list's
                // order.
                array.put(item);
            }
        }
        return array;
    }

    public String getTitle(String lang) {
        return MultiLingualText.getText(titles, lang);
    }

    public String getChannelId() {
        return channelId;
    }

    public String getEventId() {
        return eventId;
    }

    public int getServiceId() {
        return serviceId;
    }

    public int getRating() {
        return rating;
    }

    public String getResolution() {
        return resolution;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This single string is everything CREATOR reads, so nothing else may be written to the
        // parcel here.
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<Reservation> CREATOR = new GsonCreator<>(Reservation.class);
}
