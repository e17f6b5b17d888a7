package com.belretra.viettelottcommons.resource;

import java.util.ArrayList;

/**
 * A campaign group and its items.
 */
public class CampaignGroupData {

    public int total = 0;
    public String pid = null;
    public ArrayList<CampaignData> data = null;

    public ArrayList<CampaignData> getData() {
        return data;
    }

    public String getPid() {
        return pid;
    }

    /**
     * Empties the group (the resume row once no one is signed in).
     */
    public void removeResume() {
        data = new ArrayList<>();
        total = 0;
    }
}
