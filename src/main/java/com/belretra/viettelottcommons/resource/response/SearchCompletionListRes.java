/*
 * Pairs a total with the completion suggestions for a typed prefix; data starts null, so check it
 * before iterating.
 */
package com.belretra.viettelottcommons.resource.response;

import com.belretra.viettelottcommons.resource.SearchCompleteSuggestion;

import java.util.ArrayList;

public class SearchCompletionListRes {

    public int total = 0;
    public ArrayList<SearchCompleteSuggestion> data = null;

    public ArrayList<SearchCompleteSuggestion> getData() {
        return data;
    }
}
