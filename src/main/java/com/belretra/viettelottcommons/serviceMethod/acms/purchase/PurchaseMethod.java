package com.belretra.viettelottcommons.serviceMethod.acms.purchase;

import com.belretra.viettelottcommons.resource.Purchase;
import com.belretra.viettelottcommons.resource.response.AdditionalRes;
import com.belretra.viettelottcommons.resource.response.PurchaseListRes;
import com.belretra.viettelottcommons.resource.response.WalletRes;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface PurchaseMethod {

    public static final String ACCESS_TOKEN = "access_token";

    // The user's purchases, VOD ones (type "vod") or packages (type "package")
    @GET("/api1/purchases")
    Call<PurchaseListRes> getPurchaseList(
            @Query(ACCESS_TOKEN) String accessToken,
            @Query("type") String type,
            @Query("offset") int offset,
            @Query("limit") int limit);

    // The user's wallets (accounts that pay for purchases)
    @GET("/api1/purchases/wallets")
    Call<WalletRes> getWallet(
            @Query(ACCESS_TOKEN) String accessToken);

    // Packages that can be added to the user's subscription
    @GET("/api1/purchases/additional")
    Call<AdditionalRes> getAdditionalPackages(
            @Query(ACCESS_TOKEN) String accessToken);

    // Buy a product for a rental period
    @POST("/api1/purchases")
    Call<Purchase> requestPurchase(
            @Query(ACCESS_TOKEN) String accessToken,
            @Query("product_id") String productId,
            @Query("period") int period,
            @Query("unit") String unit,
            @Query("coupon") String coupon,
            @Query("password") String password);

    // Change the status of a purchase (e.g. stop or resume the automatic renewal)
    @PUT("/api1/purchases/{purchaseId}/status")
    Call<Purchase> changePurchaseStatus(
            @Path("purchaseId") String purchaseId,
            @Query(ACCESS_TOKEN) String accessToken,
            @Query("status") String status,
            @Query("password") String password);
}
