package com.belretra.viettelottcommons.resource;

/**
 * Where a VOD was opened from, for analytics: the host screen, the entry in it and the item id.
 */
public class Path {

    public String host = null;
    public String entry = null;
    public String id = null;

    public Path(String host, String entry, String id) {
        this.host = host;
        this.entry = entry;
        this.id = id;
    }

    public String getEntry() {
        return entry;
    }

    public String getHost() {
        return host;
    }
}
