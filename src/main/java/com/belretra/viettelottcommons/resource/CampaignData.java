package com.belretra.viettelottcommons.resource;

import java.util.ArrayList;

/**
 * One item of a campaign group; action says what opening it does with action_url (a category,
 * a VOD, a URL, "custom").
 */
public class CampaignData {

    public String id = null;
    public String pid = null;
    public ArrayList<MultiLingualText> title = null;
    public String action = null;
    public String action_url = null;

    public CampaignData() {
    }

    public String getAction() {
        return action;
    }

    public String getAction_url() {
        return action_url;
    }

    public String getPid() {
        return pid;
    }

    public String getTitle() {
        return MultiLingualText.getText(title, null);
    }

    public String getTitle(String lang) {
        return MultiLingualText.getText(title, lang);
    }

    public void setAction_url(String action_url) {
        this.action_url = action_url;
    }

    /**
     * A title in one text of no particular language.
     */
    public void setTitle(String text) {
        title = new ArrayList<>();
        title.add(new MultiLingualText(null, text));
    }
}
