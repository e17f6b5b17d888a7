package com.belretra.viettelottcommons.serviceMethod.acms.recommend;

import com.belretra.viettelottcommons.resource.response.ProgramList;
import com.belretra.viettelottcommons.resource.response.TrendingRes;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface RecommendMethod {

    public static final String ACCESS_TOKEN = "access_token";

    // The recommendations of a scenario (type), within a category when one is given
    @GET("/api1/recommendations")
    Call<TrendingRes> getRecommendation(
            @Query(ACCESS_TOKEN) String accessToken,
            @Query("type") String type,
            @Query("category") String category);

    // The programs recommended to the user
    @GET("/api1/recommendations/programs")
    Call<ProgramList> getRecommendPrograms(
            @Query(ACCESS_TOKEN) String accessToken);
}
