/*
 * Pairs a total with popular search keywords; total starts at 0 and data at null until filled.
 */
package com.belretra.viettelottcommons.resource.response;

import com.belretra.viettelottcommons.resource.SearchPopularWord;

import java.util.ArrayList;

public class SearchKeywordListRes {

    public int total = 0;
    public ArrayList<SearchPopularWord> data = null;

    public ArrayList<SearchPopularWord> getData() {
        return data;
    }
}
