/*
 * Read-only accessors over a public type and id, both null until assigned.
 */
package com.belretra.viettelottcommons.resource;

public class Action {
    public String type = null;
    public String id = null;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }
}
