package com.belretra.viettelottcommons.resource;

import java.util.ArrayList;

/**
 * A set of named settings of the platform, e.g. "regional.phone" or "ott.onme.watch.trial".
 */
public class Platform {

    public String id = null;
    public String pid = null;
    public ArrayList<Config> properties = null;

    /**
     * The value of a setting, or null.
     */
    public String getValue(String name) {
        if (properties != null) {
            for (Config property : properties) {
                if (property.getName() != null && property.getName().equals(name)) {
                    return property.getValue();
                }
            }
        }
        return null;
    }
}
