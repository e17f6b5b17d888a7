package com.belretra.viettelottcommons.api;

/**
 * Every method is void, so results arrive only through the given WindmillCallback.
 */
public interface InquireApi {

    /**
     * Fetches a page from the resource at {@code url}.
     * @param url the URL of the resource
     * @param page the page index
     * @param size the number of elements per page
     * @param callback the callback containing result
     * @see WindmillCallback
     */
    public void fetchPagedList(String url, long startTime, long endTime, int page, int size, WindmillCallback callback);

    /**
     * Fetches details from the resource at {@code url}.
     * @param url the URL of the resource
     * @param callback the callback containing result
     * @see WindmillCallback
     */
    public void fetchDetails(String url, WindmillCallback callback);

    /**
     * Fetches a summary from the resource at {@code url}.
     * @param url the URL of the resource
     * @param callback the callback containing result
     * @see WindmillCallback
     */
    public void fetchSummary(String url, WindmillCallback callback);

}
