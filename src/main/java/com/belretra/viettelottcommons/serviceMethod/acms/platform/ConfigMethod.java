/*
 * Retrofit interface that fetches the config list for a given pid.
 */
package com.belretra.viettelottcommons.serviceMethod.acms.platform;

import com.belretra.viettelottcommons.resource.response.ConfigListRes;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ConfigMethod {
    /**
     * Query key for the token; PlatformMethod declares the same value separately.
     */
    public static final String ACCESS_TOKEN = "access_token";

    // Get Config
    @GET("/api1/contents/configs")
    Call<ConfigListRes> getConfig(
            @Query(ACCESS_TOKEN) String accessToken,
            @Query("pid") String pid);
}
