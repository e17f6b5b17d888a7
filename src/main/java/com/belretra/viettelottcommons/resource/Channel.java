/*
 * Holds a channel's ids, localized names, genres and catch-up flag; the names are read through
 * MultiLingualText.getText.
 */
package com.belretra.viettelottcommons.resource;

import java.util.ArrayList;

/**
 * The channel of a ChannelProduct or a Schedule.
 */
public class Channel {

    public String id = null;
    public String pid = null;
    public ArrayList<MultiLingualText> name = null;
    public ArrayList<String> genres = null;
    public boolean catch_up = false;

    /**
     * Returns the catch_up flag, which is false until set.
     */
    public boolean getCatchUpState() {
        return catch_up;
    }

    /**
     * Passes null as the language, while getName passes the caller's lang.
     */
    public String getChannelName() {
        return MultiLingualText.getText(name, null);
    }

    public ArrayList<String> getGenres() {
        return genres;
    }

    public String getId() {
        return id;
    }

    public String getName(String lang) {
        return MultiLingualText.getText(name, lang);
    }

    public String getPid() {
        return pid;
    }
}
