/*
 * Holds a count and a list of UserDataRes entries; the list stays null until something fills it.
 */
package com.belretra.viettelottcommons.resource.response;

import java.util.ArrayList;

public class UserDataListRes {

    public int total = 0;
    public ArrayList<UserDataRes> data = null;

    public ArrayList<UserDataRes> getData() {
        return data;
    }

    public int getTotal() {
        return total;
    }


}
