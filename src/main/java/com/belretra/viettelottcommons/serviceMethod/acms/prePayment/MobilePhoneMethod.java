package com.belretra.viettelottcommons.serviceMethod.acms.prePayment;

import com.belretra.viettelottcommons.resource.ChargedResult;

import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Top-up paid by the mobile phone bill: an OTP to the phone, then the top-up with that OTP.
 */
public interface MobilePhoneMethod {

    // Send an OTP to the phone
    @POST
    Call<Void> requestOTP(
            @Url String url,
            @Query("phone") String phone);

    // Top up the wallet, paid by the phone; hash is the keyed hash of phone + otp + amount
    @POST
    Call<ChargedResult> requestTopupByMobilePhone(
            @Url String url,
            @Query("phone") String phone,
            @Query("otp") String otp,
            @Query("amount") int amount,
            @Query("offer_id") int offerId,
            @Query("method_id") int methodId,
            @Query("email") String email,
            @Query("hash") String hash);
}
