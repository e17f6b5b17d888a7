package com.spotxchange.v4;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the ad SDK's SpotXAdRequest (the ad network's SDK is not rebuilt): an ad request for
 * one channel of the ad server, with the parameters, custom values and playback values the caller
 * puts (strings, string lists, booleans and numbers).
 */
public class SpotXAdRequest extends SpotXRequest {
    public String channel;

    public SpotXAdRequest(String apiKey) {
        super(apiKey);
    }

    public void putParam(String key, Object value) {
        params.put(key, value);
    }

    public void putCustom(String key, Object value) {
        custom.put(key, value);
    }

    public void putPlayback(String key, Object value) {
        playback.put(key, value);
    }

    /**
     * The parameters, with the channel under "channel_id".
     */
    @Override
    public JSONObject getParamJSON() throws JSONException {
        JSONObject json = super.getParamJSON();
        json.put("channel_id", channel);
        return json;
    }
}
