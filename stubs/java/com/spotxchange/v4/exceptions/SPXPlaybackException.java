package com.spotxchange.v4.exceptions;

/**
 * Stand-in for the ad SDK's SPXPlaybackException (the ad network's SDK is not rebuilt).
 * The ad could not be played.
 */
public class SPXPlaybackException extends SPXException {

    public SPXPlaybackException(String message) {
        super(message);
    }
}
