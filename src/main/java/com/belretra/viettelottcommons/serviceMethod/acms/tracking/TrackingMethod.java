package com.belretra.viettelottcommons.serviceMethod.acms.tracking;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface TrackingMethod {

    // Call a tracking or impression URL; the answer is not read
    @GET
    Call<ResponseBody> request(@Url String url);

    // Record an app event (a tracked key or a reported item) for the user
    @POST("/api1/tracking/events")
    Call<Void> sendEvent(
            @Query("access_token") String accessToken,
            @Query("id") String id);
}
