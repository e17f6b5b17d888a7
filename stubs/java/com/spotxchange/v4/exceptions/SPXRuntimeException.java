package com.spotxchange.v4.exceptions;

/**
 * Stand-in for the ad SDK's SPXRuntimeException (the ad network's SDK is not rebuilt).
 * The SDK's runtime failed to answer a request.
 */
public class SPXRuntimeException extends SPXException {

    public SPXRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
