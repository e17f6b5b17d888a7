/*
 * Declares one Retrofit call that tops up the wallet with a scratch card code. The caller passes
 * the URL itself, which Retrofit resolves against its base URL when it is relative.
 */
package com.belretra.viettelottcommons.serviceMethod.acms.prePayment;

import com.belretra.viettelottcommons.resource.ChargedResult;

import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface ScratchCardMethod {

    // Top up the wallet with a scratch card
    @POST
    Call<ChargedResult> requestTopupByScratchCard(
            @Url String url,
            @Query("code") String code,
            @Query("phone") String phone,
            @Query("channel") String channelName);
}
