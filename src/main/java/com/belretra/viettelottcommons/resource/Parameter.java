/*
 * Name/value string pair; both stay null until assigned.
 */
package com.belretra.viettelottcommons.resource;

public class Parameter {

    public String name = null;
    public String value = null;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
