package com.belretra.viettelottcommons.serviceMethod.acms.schedule;

import com.belretra.viettelottcommons.resource.response.ReservationRes;
import com.belretra.viettelottcommons.resource.response.ScheduleListRes;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ScheduleMethod {

    public static final String ACCESS_TOKEN = "access_token";

    // Get the schedules of a channel between two times (epoch millis)
    @GET("/api1/contents/channels/{channelId}/schedules")
    Call<ScheduleListRes> getSchedules(
            @Path("channelId") String channelId,
            @Query(ACCESS_TOKEN) String accessToken,
            @Query("since") long since,
            @Query("until") long until,
            @Query("limit") int limit);

    // Get the user's reservations (gzip + Base64 JSON in "data")
    @GET("/api1/users/reservations")
    Call<ReservationRes> getReservations(
            @Query(ACCESS_TOKEN) String accessToken);

    // Replace the user's reservations
    @FormUrlEncoded
    @PUT("/api1/users/reservations")
    Call<Void> saveReservations(
            @Query(ACCESS_TOKEN) String accessToken,
            @Field("data") String data);
}
