package com.spotxchange.v4;

/**
 * Stand-in for the ad SDK's global settings (com.spotxchange.v4.SpotX). The ad network's SDK is not
 * rebuilt: only the settings the app reads are kept.
 */
public class SpotX {

    /**
     * Logging of the SDK's classes (app.util.Logger) is on only in debug mode.
     */
    public static boolean debugMode = false;

    /**
     * Measurement vendors that the OMID session may load; null allows the SDK's default.
     */
    public static String[] omidVendorWhitelist = null;
}
