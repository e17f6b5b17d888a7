/*
 * Declares the Retrofit calls of search: the content search itself, completions for a prefix, the
 * user's keyword history (read, add, clear) and the popular keywords. Each call sends the token as
 * a query parameter, and search also sends its query, kinds and paging. Retrofit omits a query
 * parameter whose value is null, so a null category or input_route is simply not sent. The
 * answer's getSearchResult returns null for any group it lacks, and getSearchResultSize counts
 * such a group as 0.
 */
package com.belretra.viettelottcommons.serviceMethod.acms.search;

import com.belretra.viettelottcommons.resource.response.SearchCompletionListRes;
import com.belretra.viettelottcommons.resource.response.SearchKeywordHistoryListRes;
import com.belretra.viettelottcommons.resource.response.SearchKeywordListRes;
import com.belretra.viettelottcommons.resource.response.SearchResultRes;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface SearchMethod {

    /**
     * Names the query parameter that carries the session token in every call here; AccountMethod
     * uses the same key.
     */
    public static final String ACCESS_TOKEN = "access_token";

    // Search contents: type is a comma-separated list (movie,vgroup,tvshow,channel,catchup ...)
    @GET("/api1/search/contents")
    Call<SearchResultRes> search(
            @Query(ACCESS_TOKEN) String accessToken,
            @Query("q") String query,
            @Query("type") String type,
            @Query("category") String category,
            @Query("input_route") String inputRoute,
            @Query("offset") int offset,
            @Query("limit") int limit);

    // Complete a typed prefix
    @GET("/api1/search/completions")
    Call<SearchCompletionListRes> getCompletions(
            @Query(ACCESS_TOKEN) String accessToken,
            @Query("q") String query);

    // The user's search history
    @GET("/api1/search/keywords/history")
    Call<SearchKeywordHistoryListRes> getHistory(
            @Query(ACCESS_TOKEN) String accessToken);

    // Add a keyword to the user's search history
    @POST("/api1/search/keywords/history")
    Call<Void> addHistory(
            @Query(ACCESS_TOKEN) String accessToken,
            @Query("q") String keyword);

    // Clear the user's search history
    @DELETE("/api1/search/keywords/history")
    Call<Void> clearHistory(
            @Query(ACCESS_TOKEN) String accessToken);

    // The most searched keywords
    @GET("/api1/search/keywords/popular")
    Call<SearchKeywordListRes> getPopular(
            @Query(ACCESS_TOKEN) String accessToken);
}
