/*
 * Pairs a total with the user's past search keywords; data starts null, so check it before
 * iterating.
 */
package com.belretra.viettelottcommons.resource.response;

import com.belretra.viettelottcommons.resource.SearchHistoryWord;

import java.util.ArrayList;

public class SearchKeywordHistoryListRes {

    public int total = 0;
    public ArrayList<SearchHistoryWord> data = null;

    public ArrayList<SearchHistoryWord> getData() {
        return data;
    }
}
