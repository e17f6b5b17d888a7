/*
 * Callback that reports a finished search by passing its result size as an int.
 */
package com.belretra.viettelphone.listener;

public interface GetSearchResultListener {


    void onSearchResult(int size);
}
