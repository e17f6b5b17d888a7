/*
 * Name/value pair whose public fields start null; the getters return them unchanged.
 */
package com.belretra.viettelottcommons.resource;

public class Config {
    public String name = null;
    public String value = null;

    public Config() {
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
