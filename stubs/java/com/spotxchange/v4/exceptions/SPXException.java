package com.spotxchange.v4.exceptions;

/**
 * Stand-in for the ad SDK's SPXException (the ad network's SDK is not rebuilt).
 * Base of the SDK's errors.
 */
public class SPXException extends Exception {

    public SPXException(String message) {
        super(message);
    }

    public SPXException(String message, Throwable cause) {
        super(message, cause);
    }
}
