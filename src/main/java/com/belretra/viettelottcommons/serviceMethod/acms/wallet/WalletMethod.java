package com.belretra.viettelottcommons.serviceMethod.acms.wallet;

import com.belretra.viettelottcommons.resource.ChargedResult;

import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface WalletMethod {

    public static final String ACCESS_TOKEN = "access_token";

    // Charge the wallet by a method, paid by the phone with the OTP sent to it
    @POST("/api1/wallet/charges")
    Call<ChargedResult> charge(
            @Query(ACCESS_TOKEN) String accessToken,
            @Query("method") String method,
            @Query("amount") int amount,
            @Query("phone") String phone,
            @Query("otp") String otp);
}
