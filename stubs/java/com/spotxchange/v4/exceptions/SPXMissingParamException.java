package com.spotxchange.v4.exceptions;

/**
 * Stand-in for the ad SDK's SPXMissingParamException (the ad network's SDK is not rebuilt).
 * No observer handed the player an ad request.
 */
public class SPXMissingParamException extends SPXException {

    public SPXMissingParamException() {
        super("Missing ad request");
    }
}
