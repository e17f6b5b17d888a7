// Stand-in for Pushwoosh's PushMessage (the SDK the code calls is not served here): a push message
// made from the bundle it arrived in ("header", "message", "ticker", "vibration", "small_icon" and
// the payload's own keys).
package com.pushwoosh.notification;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessage {

    private final Bundle bundle;

    public PushMessage(Bundle bundle) {
        this.bundle = new Bundle(bundle);
    }

    public String getHeader() {
        return bundle.getString("header");
    }

    public String getMessage() {
        return bundle.getString("message");
    }

    public String getTicker() {
        return bundle.getString("ticker");
    }

    public boolean getVibration() {
        return bundle.getBoolean("vibration");
    }

    public int getSmallIcon() {
        return bundle.getInt("small_icon", android.R.drawable.stat_notify_chat);
    }

    public Bundle toBundle() {
        return new Bundle(bundle);
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        for (String key : bundle.keySet()) {
            try {
                json.put(key, JSONObject.wrap(bundle.get(key)));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return json;
    }
}
