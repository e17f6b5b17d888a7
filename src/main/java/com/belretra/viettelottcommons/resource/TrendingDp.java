/*
 * Recommended items sit inside an inner itemList object, so callers reach them through
 * getItemList().getItems(), and either level may be null.
 */
package com.belretra.viettelottcommons.resource;

import java.util.ArrayList;

/**
 * The recommendations of a TrendingRes.
 */
public class TrendingDp {

    public ItemList itemList = null;

    public static class ItemList {
        public ArrayList<TrendingItem> items = null;

        public ArrayList<TrendingItem> getItems() {
            return items;
        }
    }

    public ItemList getItemList() {
        return itemList;
    }
}
