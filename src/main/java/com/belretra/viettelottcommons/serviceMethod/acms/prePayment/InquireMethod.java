package com.belretra.viettelottcommons.serviceMethod.acms.prePayment;

import com.belretra.viettelottcommons.resource.ChargingMethod;
import com.belretra.viettelottcommons.resource.TopupHistory;
import com.belretra.viettelottcommons.resource.Wallet;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * The inquiries of the prepaid wallet. Each call names the URL of its resource (InquireApi), e.g.
 * "/api1/wallet/topups".
 */
public interface InquireMethod {

    // The ways the wallet can be topped up
    @GET
    Call<ChargingMethod> getInquireTopupMethod(
            @Url String url);

    // The balance of the wallet
    @GET
    Call<Wallet> getMyWalletBalance(
            @Url String url);

    // The top-ups between since and until (epoch millis), a page of limit entries from offset
    @GET
    Call<TopupHistory> getTopupHistory(
            @Url String url,
            @Query("since") long since,
            @Query("until") long until,
            @Query("offset") int offset,
            @Query("limit") int limit);
}
