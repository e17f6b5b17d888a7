/*
 * Carries a total count and a list of Menu entries, starting at 0 and null. Only getters exist, so
 * the fields must be filled directly.
 */
package com.belretra.viettelottcommons.resource.response;

import com.belretra.viettelottcommons.resource.Menu;

import java.util.ArrayList;

public class MenuListRes {
    public int total = 0;
    public ArrayList<Menu> data = null;

    public MenuListRes() {
    }

    public ArrayList<Menu> getData() {
        return data;
    }

    public int getTotal() {
        return total;
    }
}
