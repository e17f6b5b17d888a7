/*
 * Declares one Retrofit call that buys a channel named by its id in the path. The boolean single
 * is always sent: true buys the channel alone and false its package. The answer is the resulting
 * Purchase.
 */
package com.belretra.viettelottcommons.serviceMethod.acms.purchase;

import com.belretra.viettelottcommons.resource.Purchase;

import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ChannelPurchaseMethod {

    public static final String ACCESS_TOKEN = "access_token";

    // Subscribe to (purchase) a channel, a single channel or its package
    @POST("/api1/purchases/channels/{channelId}")
    Call<Purchase> subscribeChannel(
            @Path("channelId") String channelId,
            @Query(ACCESS_TOKEN) String accessToken,
            @Query("single") boolean single);
}
