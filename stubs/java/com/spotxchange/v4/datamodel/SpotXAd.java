package com.spotxchange.v4.datamodel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the ad SDK's SpotXAd (the ad network's SDK is not rebuilt): one ad of an answered
 * group, read from the ad server's JSON.
 */
public class SpotXAd {
    public final String id;
    /**
     * Seconds.
     */
    public final double duration;
    /**
     * The ad's Moat tracking parameters; empty when it has none.
     */
    public final JSONObject moatDictionary;

    public SpotXAd(JSONObject json) throws JSONException {
        id = json.getString("id");
        duration = json.optDouble("duration", 0);
        JSONObject moat = json.optJSONObject("moat");
        moatDictionary = moat != null ? moat : new JSONObject();
    }
}
