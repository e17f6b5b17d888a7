/*
 * Holds a comma-separated id list and a day range, filled through public fields. genServiceIds
 * must run before isRestricted, since isRestricted only reads the split array and returns false
 * while it is unset.
 */
package com.belretra.viettelottcommons.resource;

import java.util.regex.Pattern;

public class ChannelRestrictObj {
    public String pids;
    public String range;
    public String[] serviceIds;

    public ChannelRestrictObj() {

    }

    public void genServiceIds() {
        if (pids == null || pids.isEmpty()) {
            return;
        }
        serviceIds = pids.split(Pattern.quote(","));
    }

    public String getPids() {
        return pids;
    }

    public String getRange() {
        return range;
    }

    /**
     * Falls back to 1 on empty or non-numeric input: "7" gives 7, "abc" gives 1.
     */
    public int getRangeDay() {
        if (range == null || range.isEmpty()) {
            return 1;
        }
        try {
            return Integer.parseInt(range);
        } catch (Exception e) {
            return 1;
        }
    }

    public String[] getServiceIds() {
        return serviceIds;
    }

    public boolean isRestricted(String serviceId) {
        if (serviceIds == null || serviceIds.length == 0) {
            return false;
        }

        for (String id : serviceIds) {
            if (id == null) {
                continue;
            }
            // Exact, case-sensitive match against the split entries.
            if (id.equals(serviceId)) {
                return true;
            }
        }
        return false;
    }
}
