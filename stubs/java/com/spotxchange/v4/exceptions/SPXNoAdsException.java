package com.spotxchange.v4.exceptions;

/**
 * Stand-in for the ad SDK's SPXNoAdsException (the ad network's SDK is not rebuilt).
 * The ad server answered with no ads.
 */
public class SPXNoAdsException extends SPXException {

    public SPXNoAdsException() {
        super("No ads");
    }
}
