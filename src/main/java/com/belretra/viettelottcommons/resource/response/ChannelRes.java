/*
 * Carries a total count and a list of ChannelProduct entries. Total starts at 0 and data at null,
 * and total is not derived from the list's size.
 */
package com.belretra.viettelottcommons.resource.response;

import com.belretra.viettelottcommons.resource.ChannelProduct;

import java.util.ArrayList;

public class ChannelRes {
    public int total = 0;
    public ArrayList<ChannelProduct> data = null;

    public ChannelRes() {}

    public ArrayList<ChannelProduct> getData() {
        return data;
    }

    public int getTotal() {
        return total;
    }
}
