package com.belretra.viettelottcommons.resource;

/**
 * A yes/no answer of the account server, e.g. whether a phone number is registered.
 */
public class ResultRes {

    public boolean result = false;

    public boolean isResult() {
        return result;
    }
}
