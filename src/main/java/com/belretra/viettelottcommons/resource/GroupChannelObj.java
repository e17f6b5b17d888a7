/*
 * Holds a named genre group with its list of listData items, which starts as an empty list.
 */
package com.belretra.viettelottcommons.resource;

import java.util.ArrayList;

public class GroupChannelObj {

    public String genre;
    public String name;
    /**
     * Starts empty rather than null, but the setter can replace it with null.
     */
    public ArrayList<listData> listData = new ArrayList<listData>();

    public String getGenre() {
        return genre;
    }

    public ArrayList<listData> getListDataArrayList() {
        return listData;
    }

    public String getName() {
        return name;
    }

    /**
     * False for both a null list and an empty one, so callers need not check for null first.
     */
    public boolean isHasData() {
        return listData != null && !listData.isEmpty();
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public void setListDataArrayList(ArrayList<listData> listData) {
        this.listData = listData;
    }

    public void setName(String name) {
        this.name = name;
    }
}
