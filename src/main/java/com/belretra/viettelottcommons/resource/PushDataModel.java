package com.belretra.viettelottcommons.resource;

/**
 * The payload of a push message: what to open (key) and its id.
 */
public class PushDataModel {

    public String key = null;
    public String id = null;

    public String getId() {
        return id;
    }

    public String getKey() {
        return key;
    }
}
