/*
 * Holds a total count and a list of CampaignGroupData, along with a lookup by pid and a copy
 * constructor.
 */
package com.belretra.viettelottcommons.resource.response;

import com.belretra.viettelottcommons.resource.CampaignGroupData;

import java.util.ArrayList;

public class CampaignGroupRes {
    public int total = 0;
    public ArrayList<CampaignGroupData> data = null;

    public CampaignGroupRes() {}

    public ArrayList<CampaignGroupData> getData() {
        return data;
    }

    public int getTotal() {
        return total;
    }

    /**
     * Scans the list in order and returns the first entry whose getPid() equals cgId, or null if
     * none matches. It throws NullPointerException when data is null or when an entry's getPid()
     * returns null.
     */
    public CampaignGroupData getData(String cgId) {
        int size = data.size();
        for (int i = 0; i < size; i++) {
            if (data.get(i).getPid().equals(cgId)) {
                return data.get(i);
            }
        }
        return null;
    }

    /**
     * Copies total and builds a new list with the same entries. Adding or removing on one list
     * leaves the other alone, but the entries themselves are shared. Null data stays null.
     */
    public CampaignGroupRes(CampaignGroupRes rhs) {
        total = rhs.total;
        if (rhs.getData() != null) {
            data = new ArrayList<>();
            data.addAll(rhs.getData());
        }
    }
}
