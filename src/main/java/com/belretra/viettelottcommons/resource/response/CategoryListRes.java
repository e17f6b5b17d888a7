/*
 * Carries a total count and a list of Category entries. Total starts at 0 and data at null, and
 * the two are never checked against each other.
 */
package com.belretra.viettelottcommons.resource.response;

import com.belretra.viettelottcommons.resource.Category;

import java.util.ArrayList;

public class CategoryListRes {
    public int total = 0;
    public ArrayList<Category> data = null;

    public CategoryListRes() {}

    public ArrayList<Category> getData() {
        return data;
    }

    public int getTotal() {
        return total;
    }
}
