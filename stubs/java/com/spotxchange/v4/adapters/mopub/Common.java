package com.spotxchange.v4.adapters.mopub;

import com.spotxchange.v4.SpotXAdRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the ad SDK's MoPub adapter helpers (com.spotxchange.v4.adapters.mopub.Common); the ad
 * network's SDK is not rebuilt.
 */
public class Common {

    /**
     * The local extras with the server's extras over them, as strings.
     */
    public static Map<String, String> mergeSettings(Map<String, Object> serverExtras, Map<String, String> localExtras) {
        Map<String, String> all = new HashMap<>();
        if (localExtras != null) {
            all.putAll(localExtras);
        }
        if (serverExtras != null) {
            for (Map.Entry<String, Object> e : serverExtras.entrySet()) {
                all.put(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        return all;
    }

    /**
     * Extras named "param.x", "custom.x" and "playback.x" become the request's param, custom or
     * playback value x.
     */
    public static void insertParams(SpotXAdRequest request, Map<String, String> extras) {
        for (Map.Entry<String, String> e : extras.entrySet()) {
            String key = e.getKey();
            if (key.startsWith("param.")) {
                request.putParam(key.substring(6), e.getValue());
            } else if (key.startsWith("custom.")) {
                request.putCustom(key.substring(7), e.getValue());
            } else if (key.startsWith("playback.")) {
                request.putPlayback(key.substring(9), e.getValue());
            }
        }
    }
}
