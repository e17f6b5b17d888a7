package com.spotxchange.v4.exceptions;

/**
 * Stand-in for the ad SDK's SPXHeartbeatException (the ad network's SDK is not rebuilt).
 * The ad player stopped sending its heartbeat.
 */
public class SPXHeartbeatException extends SPXException {

    public SPXHeartbeatException(String message) {
        super(message);
    }
}
