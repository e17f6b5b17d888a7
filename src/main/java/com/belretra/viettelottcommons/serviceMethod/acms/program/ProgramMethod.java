package com.belretra.viettelottcommons.serviceMethod.acms.program;

import com.belretra.viettelottcommons.resource.PhotoRes;
import com.belretra.viettelottcommons.resource.Series;
import com.belretra.viettelottcommons.resource.TrailerRes;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.resource.response.ProgramList;
import com.belretra.viettelottcommons.resource.response.ProgramProductRes;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ProgramMethod {

    public static final String ACCESS_TOKEN = "access_token";

    // The programs of a category, a page of limit from offset; sort is recent, pop or abc
    @GET("/api1/contents/categories/{categoryId}/programs")
    Call<ProgramList> getCategoryPrograms(
            @Path("categoryId") String categoryId,
            @Query(ACCESS_TOKEN) String accessToken,
            @Query("offset") int offset,
            @Query("limit") int limit,
            @Query("sort") String sort);

    // The programs with the given ids (comma-separated), in that order
    @GET("/api1/contents/programs")
    Call<ProgramList> getPrograms(
            @Query(ACCESS_TOKEN) String accessToken,
            @Query("ids") String ids);

    // One program (a VOD with its products)
    @GET("/api1/contents/programs/{programId}")
    Call<Vod> getProgram(
            @Path("programId") String programId,
            @Query(ACCESS_TOKEN) String accessToken);

    // The programs a product sells
    @GET("/api1/contents/products/{productId}/programs")
    Call<ProgramProductRes> getProductPrograms(
            @Path("productId") String productId,
            @Query(ACCESS_TOKEN) String accessToken);

    // The series a program belongs to
    @GET("/api1/contents/programs/{programId}/series")
    Call<Series> getSeries(
            @Path("programId") String programId,
            @Query(ACCESS_TOKEN) String accessToken);

    // The episodes of the series a program belongs to, a page of limit from offset
    @GET("/api1/contents/programs/{programId}/episodes")
    Call<ProgramList> getEpisodes(
            @Path("programId") String programId,
            @Query(ACCESS_TOKEN) String accessToken,
            @Query("offset") int offset,
            @Query("limit") int limit);

    // Programs related to a program
    @GET("/api1/contents/programs/{programId}/related")
    Call<ProgramList> getRelatedPrograms(
            @Path("programId") String programId,
            @Query(ACCESS_TOKEN) String accessToken,
            @Query("limit") int limit);

    @GET("/api1/contents/programs/{programId}/photos")
    Call<PhotoRes> getPhotos(
            @Path("programId") String programId,
            @Query(ACCESS_TOKEN) String accessToken);

    @GET("/api1/contents/programs/{programId}/trailers")
    Call<TrailerRes> getTrailers(
            @Path("programId") String programId,
            @Query(ACCESS_TOKEN) String accessToken);
}
