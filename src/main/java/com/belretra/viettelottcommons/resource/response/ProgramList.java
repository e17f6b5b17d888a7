package com.belretra.viettelottcommons.resource.response;

import com.belretra.viettelottcommons.resource.Vod;

import java.util.ArrayList;

/**
 * A page of VODs; categoryId is the category the page was loaded for.
 */
public class ProgramList {

    public int total = 0;
    public ArrayList<Vod> data = null;
    public String categoryId = null;

    /**
     * Appends another page; a null page adds nothing.
     */
    public void addData(ArrayList<Vod> more) {
        if (more == null) {
            return;
        }
        if (data == null) {
            data = new ArrayList<>();
        }
        data.addAll(more);
    }

    public String getCategoryId() {
        return categoryId;
    }

    public ArrayList<Vod> getData() {
        return data;
    }

    public int getTotal() {
        return total;
    }
}
