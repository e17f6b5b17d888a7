/*
 * One key and value pair, used for a recommendation's properties and its basis list.
 */
package com.belretra.viettelottcommons.resource;

public class TrendingParam {

    public String key = null;
    public String value = null;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
