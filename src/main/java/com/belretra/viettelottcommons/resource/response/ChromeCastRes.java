/*
 * Holds a request id, version, result code, error string and a list of addresses, read only
 * through getters.
 */
package com.belretra.viettelottcommons.resource.response;

import java.util.ArrayList;

public class ChromeCastRes {
    public String requestId = null;
    /**
     * Starts as an empty list rather than null, so getGlbAddress returns a usable list even when
     * nothing was added, unless the field is overwritten with null.
     */
    public ArrayList<String> glbAddress = new ArrayList<>();
    public String version = null;
    public String resultCode = null;
    public String errorString = null;

    public ChromeCastRes() {
    }

    public String getErrorString() {
        return errorString;
    }

    public String getVersion() {
        return version;
    }

    public ArrayList<String> getGlbAddress() {
        return glbAddress;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getRequestId() {
        return requestId;
    }
}
