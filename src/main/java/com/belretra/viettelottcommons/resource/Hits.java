/*
 * Holds a total count, defaulting to zero, and a data list that starts null.
 */
package com.belretra.viettelottcommons.resource;

import java.util.ArrayList;

public class Hits {
    public int total = 0;
    public ArrayList<String> data = null;

    public ArrayList<String> getData() {
        return data;
    }

    public int getTotal() {
        return total;
    }
}
