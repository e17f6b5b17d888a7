/*
 * Groups a title with a list of channel products; the constructor stores both as given, and the
 * setters replace them later.
 */
package com.belretra.viettelottcommons.resource.wallet;

import com.belretra.viettelottcommons.resource.ChannelProduct;

import java.util.ArrayList;

public class GroupChannel {
    public String title;
    public ArrayList<ChannelProduct> productArrayList;

    /**
     * Keeps the caller's list itself, so later edits to that list show through
     * getProductArrayList.
     */
    public GroupChannel(String title, ArrayList<ChannelProduct> productArrayList){
        this.title = title;
        this.productArrayList = productArrayList;
    }

    public ArrayList<ChannelProduct> getProductArrayList() {
        return productArrayList;
    }

    public String getTitle() {
        return title;
    }

    public void setProductArrayList(ArrayList<ChannelProduct> productArrayList) {
        this.productArrayList = productArrayList;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
