/*
 * A page of trailers: total as the answer gives it, and the trailers in data.
 */
package com.belretra.viettelottcommons.resource;

import java.util.ArrayList;

public class TrailerRes {

    public int total = 0;
    public ArrayList<Trailer> data = null;

    public ArrayList<Trailer> getData() {
        return data;
    }
}
