package com.spotxchange.v4.datamodel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ad SDK's SpotXAdGroup (the ad network's SDK is not rebuilt): the ads answered
 * for one request, in play order.
 */
public class SpotXAdGroup {
    public final List<SpotXAd> ads = new ArrayList<>();

    public SpotXAdGroup(JSONObject json) throws JSONException {
        JSONArray list = json.optJSONArray("ads");
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                ads.add(new SpotXAd(list.getJSONObject(i)));
            }
        }
    }
}
