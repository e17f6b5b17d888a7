package com.spotxchange.v4.datamodel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the ad SDK's SPXConfig (the ad network's SDK is not rebuilt): the SDK settings that
 * the ad server answers for an API key. A missing config reads as all features off.
 */
public class SPXConfig {
    public final JSONObject json;

    public SPXConfig(JSONObject json) throws JSONException {
        this.json = json != null ? json : new JSONObject();
    }

    public boolean featureMOATEnabled() {
        return json.optBoolean("moat_enabled", false);
    }

    public String getMoatPartnerCode() {
        return json.isNull("moat_partner_code") ? null : json.optString("moat_partner_code");
    }
}
