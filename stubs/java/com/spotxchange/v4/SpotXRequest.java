package com.spotxchange.v4;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the ad SDK's SpotXRequest (the ad network's SDK is not rebuilt): what an ad request
 * carries. Each get*JSON() returns a new object that the caller may add to.
 */
public class SpotXRequest {
    public String apiKey;
    public String language;
    public String placementType;
    public int playerWidth;
    public int playerHeight;

    public final Map<String, Object> params = new LinkedHashMap<>();
    public final Map<String, Object> custom = new LinkedHashMap<>();
    public final Map<String, Object> playback = new LinkedHashMap<>();

    public SpotXRequest(String apiKey) {
        this.apiKey = apiKey;
    }

    public JSONObject getParamJSON() throws JSONException {
        return toJson(params);
    }

    public JSONObject getCustomJSON() throws JSONException {
        return toJson(custom);
    }

    public JSONObject getPlaybackJSON() throws JSONException {
        return toJson(playback);
    }

    /**
     * The supply chain of the request: none is set by this app, so null (left out of the request).
     */
    public JSONObject getSChain() {
        return null;
    }

    static JSONObject toJson(Map<String, Object> values) throws JSONException {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, Object> e : values.entrySet()) {
            Object v = e.getValue();
            json.put(e.getKey(), v instanceof Collection ? new JSONArray((Collection<?>) v) : v);
        }
        return json;
    }
}
