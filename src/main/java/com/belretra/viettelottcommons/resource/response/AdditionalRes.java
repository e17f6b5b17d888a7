/*
 * Holds a total count and a list of AdditionalObject entries, read only through getters. The list
 * stays null unless assigned through the public field, and total is not tied to its size.
 */
package com.belretra.viettelottcommons.resource.response;

import com.belretra.viettelottcommons.resource.AdditionalObject;

import java.util.ArrayList;

public class AdditionalRes {

    public int total;
    public ArrayList<AdditionalObject> data;

    public AdditionalRes() {
    }

    public ArrayList<AdditionalObject> getData() {
        return data;
    }

    public int getTotal() {
        return total;
    }
}
