/*
 * Retrofit interface that fetches a fixed text path as a list of channel id strings.
 */
package com.belretra.viettelottcommons.serviceMethod;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

public interface GetChannelIdsMethod {
    @GET("/listChannelOnMe1.txt")
    Call<List<String>> getChannelIds();
}
