/*
 * Carries a promotion banner's id, action, action_url and localized title and description. The
 * text getters pick one entry from the MultiLingualText lists through MultiLingualText.getText.
 */
package com.belretra.viettelottcommons.resource;

import java.util.ArrayList;

/**
 * A promotion banner; action says what opening it does with action_url.
 */
public class Campaigns {

    public String id = null;
    public ArrayList<MultiLingualText> title = null;
    public ArrayList<MultiLingualText> description = null;
    public String action = null;
    public String action_url = null;

    public String getAction() {
        return action;
    }

    public String getAction_url() {
        return action_url;
    }

    /**
     * Hands description and lang to MultiLingualText.getText unchanged, even while the list is
     * still null.
     */
    public String getDescription(String lang) {
        return MultiLingualText.getText(description, lang);
    }

    public String getId() {
        return id;
    }

    public String getTitle(String lang) {
        return MultiLingualText.getText(title, lang);
    }
}
