package com.belretra.viettelottcommons.resource.response;

import com.belretra.viettelottcommons.resource.Hits;
import com.belretra.viettelottcommons.resource.SearchCatCategory;
import com.belretra.viettelottcommons.resource.SearchCategoryBase;
import com.belretra.viettelottcommons.resource.SearchChannelCategory;
import com.belretra.viettelottcommons.resource.SearchScheduleCategory;
import com.belretra.viettelottcommons.resource.SearchVodCategory;

/**
 * The results of a search, one group per kind: "movie" and "tvshow" (VODs), "vgroup"
 * (categories), "channel", "schedule" and "catchup".
 */
public class SearchResultRes {

    public Params params = null;
    public Hits hits = null;
    public SearchVodCategory movie = null;
    public SearchVodCategory tvshow = null;
    public SearchCatCategory vgroup = null;
    public SearchChannelCategory channel = null;
    public SearchScheduleCategory schedule = null;
    public SearchScheduleCategory catchup = null;

    /**
     * The query (q) and how it was entered (input_route).
     */
    public static class Params {
        public String q = null;
        public String input_route = null;

        public String getInput_route() {
            return input_route;
        }

        public String getQ() {
            return q;
        }
    }

    public Hits getHits() {
        return hits;
    }

    public Params getParams() {
        return params;
    }

    /**
     * The group of a kind, or null for an unknown kind or a missing group.
     */
    public SearchCategoryBase getSearchResult(String type) {
        if (type == null) {
            return null;
        }
        switch (type) {
            case "movie":
                return movie;
            case "tvshow":
                return tvshow;
            case "vgroup":
                return vgroup;
            case "channel":
                return channel;
            case "schedule":
                return schedule;
            case "catchup":
                return catchup;
            default:
                return null;
        }
    }

    public int getSearchResultSize(String type) {
        SearchCategoryBase result = getSearchResult(type);
        return result == null ? 0 : result.getTotal();
    }

    /**
     * Keeps in every group only what the app may show.
     */
    public void filterAllContents() {
        for (String type : new String[]{"movie", "tvshow", "vgroup", "channel", "schedule", "catchup"}) {
            SearchCategoryBase result = getSearchResult(type);
            if (result != null) {
                result.filterContents();
            }
        }
    }
}
