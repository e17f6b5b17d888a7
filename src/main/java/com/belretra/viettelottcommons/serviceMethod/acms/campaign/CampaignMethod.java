package com.belretra.viettelottcommons.serviceMethod.acms.campaign;

import com.belretra.viettelottcommons.resource.ads.Ad;
import com.belretra.viettelottcommons.resource.response.AdDecisionRes;
import com.belretra.viettelottcommons.resource.response.CampaignGroupRes;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface CampaignMethod {

    // Display ad decision (the promotion banners) from the ad server's full URL
    @GET
    Call<AdDecisionRes> getPromotionBanner(
            @Url String url,
            @Query("transId") String transId,
            @Query("phone") String phone,
            @Query("deviceType") String deviceType,
            @Query("serviceId") String serviceId,
            @Query("userId") String userId);

    // Video ad decision (the ad breaks of a content and its stream request) from the ad server's
    // full URL
    @GET
    Call<Ad> getAdDecision(
            @Url String url,
            @Query("transId") String transId,
            @Query("contentId") String contentId,
            @Query("requestId") String requestId,
            @Query("deviceType") String deviceType,
            @Query("serviceId") String serviceId,
            @Query("userId") String userId);

    // The campaign groups with the given ids (comma-separated): the rows of the home screen
    @GET("/api1/contents/campaigns/groups")
    Call<CampaignGroupRes> getCampaignGroups(
            @Query("access_token") String accessToken,
            @Query("ids") String ids);
}
