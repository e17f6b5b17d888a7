/*
 * A page of VODs: total as the answer gives it, and data, which stays null when the answer carries
 * no list.
 */
package com.belretra.viettelottcommons.resource.response;

import com.belretra.viettelottcommons.resource.Vod;

import java.util.ArrayList;

/**
 * The VODs that a product sells.
 */
public class ProgramProductRes {

    public int total = 0;
    public ArrayList<Vod> data = null;

    public ArrayList<Vod> getData() {
        return data;
    }
}
