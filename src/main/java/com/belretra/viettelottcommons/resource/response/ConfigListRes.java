/*
 * Carries a total count and a list of Platform entries. Total starts at 0 and data at null, and
 * only getters exist.
 */
package com.belretra.viettelottcommons.resource.response;

import com.belretra.viettelottcommons.resource.Platform;

import java.util.ArrayList;

public class ConfigListRes {

    public int total = 0;
    public ArrayList<Platform> data = null;

    public ConfigListRes() {}

    public ArrayList<Platform> getData() {
        return data;
    }

    public int getTotal() {
        return total;
    }

}
