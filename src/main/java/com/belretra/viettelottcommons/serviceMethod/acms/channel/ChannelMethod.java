package com.belretra.viettelottcommons.serviceMethod.acms.channel;

import com.belretra.viettelottcommons.resource.response.ChannelRes;
import com.belretra.viettelottcommons.resource.response.ScheduleListRes;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ChannelMethod {

    public static final String ACCESS_TOKEN = "access_token";

    // The channels (channel products) the app lists, in channel-number order
    @GET("/api1/contents/channels")
    Call<ChannelRes> getChannels(
            @Query(ACCESS_TOKEN) String accessToken,
            @Query("device_type") String deviceType,
            @Query("offset") int offset,
            @Query("limit") int limit);

    // The schedule on air now on each channel
    @GET("/api1/contents/channels/schedules/current")
    Call<ScheduleListRes> getCurrentSchedules(
            @Query(ACCESS_TOKEN) String accessToken);
}
