package com.belretra.viettelottcommons.resource;

import java.util.ArrayList;

/**
 * The series of an episode; episode is its number as text.
 */
public class Series {

    public String id = null;
    public String episode = null;
    public ArrayList<MultiLingualText> title = null;

    public String getEpisode() {
        return episode;
    }

    public String getId() {
        return id;
    }

    public String getTitle(String lang) {
        return MultiLingualText.getText(title, lang);
    }
}
