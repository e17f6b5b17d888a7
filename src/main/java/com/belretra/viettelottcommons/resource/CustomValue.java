/*
 * Name/value pair; both public fields default to null until assigned directly.
 */
package com.belretra.viettelottcommons.resource;

public class CustomValue {
    public String name = null;
    public String value = null;

    public CustomValue() {

    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
