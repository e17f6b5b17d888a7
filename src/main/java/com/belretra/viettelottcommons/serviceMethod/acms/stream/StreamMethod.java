/*
 * Declares the two Retrofit calls that prepare playback: one for a live channel, optionally
 * time-shifted, and one for a VOD or catch-up item. Both POST every argument in the query string,
 * with the token under access_token. The primitive numbers and flags (timeshift, encrypted,
 * original, type, cast) can never be null, so they are always sent.
 */
package com.belretra.viettelottcommons.serviceMethod.acms.stream;

import com.belretra.viettelottcommons.resource.response.PrepareChannelRes;
import com.belretra.viettelottcommons.resource.response.PrepareVodRes;

import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface StreamMethod {

    public static final String ACCESS_TOKEN = "access_token";

    // Prepare a live (or time-shifted) channel stream
    @POST("/api1/streams/channels/prepare")
    Call<PrepareChannelRes> prepareChannel(
            @Query(ACCESS_TOKEN) String accessToken,
            @Query("service_id") String serviceId,
            @Query("network") String network,
            @Query("timeshift") long timeShift,
            @Query("encrypted") boolean encrypted);

    // Prepare a VOD or catch-up stream: ids are [program id, product id] or [catch-up id, channel]
    @POST("/api1/streams/vods/prepare")
    Call<PrepareVodRes> prepareVod(
            @Query(ACCESS_TOKEN) String accessToken,
            @Query("content_id") String contentId,
            @Query("product_id") String productId,
            @Query("network") String network,
            @Query("original") boolean original,
            @Query("type") int type,
            @Query("cast") boolean cast);
}
