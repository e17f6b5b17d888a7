package com.belretra.ietp.exception;

/**
 * Thrown when the set-top box gives no reply within the client's timeout.
 */
public class IetpTimeoutException extends Exception {

    public IetpTimeoutException(String message) {
        super(message);
    }
}
