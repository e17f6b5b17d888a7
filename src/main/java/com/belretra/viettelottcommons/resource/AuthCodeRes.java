/*
 * Holds a timeout and a creation-time string, defaulting to zero and null.
 */
package com.belretra.viettelottcommons.resource;

public class AuthCodeRes {
    public int timeout = 0;
    public String created_time = null;

    public String getCreated_time() {
        return created_time;
    }

    public int getTimeout() {
        return timeout;
    }
}
