/*
 * Page of photos: data holds the returned entries, and total is an integer count that defaults to
 * zero.
 */
package com.belretra.viettelottcommons.resource;

import java.util.ArrayList;

public class PhotoRes {

    public int total = 0;
    public ArrayList<Photo> data = null;

    public ArrayList<Photo> getData() {
        return data;
    }

    public int getTotal() {
        return total;
    }
}
