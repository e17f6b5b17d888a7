package com.belretra.viettelottcommons.serviceMethod.acms.account;

import com.belretra.viettelottcommons.resource.AccessToken;
import com.belretra.viettelottcommons.resource.AuthCodeRes;
import com.belretra.viettelottcommons.resource.Login;
import com.belretra.viettelottcommons.resource.ResultRes;
import com.belretra.viettelottcommons.resource.response.VerifyCodeRes;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

public interface AccountMethod {

    public static final String ACCESS_TOKEN = "access_token";

    // Sign in with id and password
    @POST("/api1/users/login")
    Call<Login> login(
            @Query("id") String id,
            @Query("password") String password,
            @Query("client_id") String clientId);

    // Sign in with a phone number and the OTP sent to it
    @POST("/api1/users/login/otp")
    Call<Login> loginWithCode(
            @Query("phone") String phone,
            @Query("code") String code,
            @Query("client_id") String clientId);

    // Sign in again with the token of the stored session, over the network named (mobile, wifi)
    @POST("/api1/users/login/auto")
    Call<Login> autoLogin(
            @Query(ACCESS_TOKEN) String accessToken,
            @Query("client_id") String clientId,
            @Query("network") String network);

    @POST("/api1/users/logout")
    Call<Void> logout(
            @Query(ACCESS_TOKEN) String accessToken);

    // The signed-in account (its front end)
    @GET("/api1/users/me")
    Call<Login> getAccount(
            @Query(ACCESS_TOKEN) String accessToken);

    // Whether an account with this id (phone number) exists: result true when it does
    @GET("/api1/users/exists")
    Call<ResultRes> checkAccount(
            @Query("id") String id);

    // Whether the id (phone number) may hold an account: result true when it may
    @GET("/api1/users/validate")
    Call<ResultRes> validateAccount(
            @Query("id") String id);

    // Send an OTP to the phone
    @POST("/api1/users/otp")
    Call<AuthCodeRes> requestAuthCode(
            @Query("phone") String phone);

    // Check an OTP: the answer holds a verification token (code)
    @POST("/api1/users/otp/verify")
    Call<VerifyCodeRes> verifyAuthCode(
            @Query("phone") String phone,
            @Query("code") String code);

    // Create an account with the OTP sent to its phone
    @POST("/api1/users")
    Call<ResultRes> createAccount(
            @Query("id") String id,
            @Query("password") String password,
            @Query("code") String code);

    // Set a new password with the verification token (or OTP) of the phone
    @PUT("/api1/users/password/reset")
    Call<ResultRes> resetPassword(
            @Query("id") String id,
            @Query("password") String password,
            @Query("token") String token);

    @PUT("/api1/users/password")
    Call<ResultRes> changePassword(
            @Query(ACCESS_TOKEN) String accessToken,
            @Query("id") String id,
            @Query("current_password") String currentPassword,
            @Query("new_password") String newPassword);

    // Check the password of the signed-in account
    @POST("/api1/users/password/verify")
    Call<ResultRes> verifyPassword(
            @Query(ACCESS_TOKEN) String accessToken,
            @Query("id") String id,
            @Query("password") String password);

    // Pay purchases by the phone bill ("MB") or the wallet
    @PUT("/api1/users/me/charge_account")
    Call<ResultRes> setChargeAccount(
            @Query(ACCESS_TOKEN) String accessToken,
            @Query("charge_account") String chargeAccount);

    @POST("/api1/users/me/employee_code")
    Call<ResultRes> registerEmployeeCode(
            @Query(ACCESS_TOKEN) String accessToken,
            @Query("code") String code);

    // Pair the set-top box that shows code: the answer is the token of the paired box
    @POST("/api1/users/pairing")
    Call<AccessToken> pair(
            @Query(ACCESS_TOKEN) String accessToken,
            @Query("code") String code);

    @DELETE("/api1/users/pairing")
    Call<Void> unpair(
            @Query(ACCESS_TOKEN) String accessToken);
}
