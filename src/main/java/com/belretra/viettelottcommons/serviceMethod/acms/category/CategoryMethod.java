/*
 * Declares two Retrofit calls on categories: one category by id, and a page of its sub-categories.
 * The id fills the path segment, while the token and paging go in the query string. Offset and
 * limit are ints, so they are always sent, even as 0.
 */
package com.belretra.viettelottcommons.serviceMethod.acms.category;

import com.belretra.viettelottcommons.resource.response.CategoryInfo;
import com.belretra.viettelottcommons.resource.response.CategoryListRes;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface CategoryMethod {

    public static final String ACCESS_TOKEN = "access_token";

    // One category
    @GET("/api1/contents/categories/{categoryId}")
    Call<CategoryInfo> getCategory(
            @Path("categoryId") String categoryId,
            @Query(ACCESS_TOKEN) String accessToken);

    // The sub-categories of a category, a page of limit from offset
    @GET("/api1/contents/categories/{categoryId}/categories")
    Call<CategoryListRes> getCategories(
            @Path("categoryId") String categoryId,
            @Query(ACCESS_TOKEN) String accessToken,
            @Query("offset") int offset,
            @Query("limit") int limit);
}
