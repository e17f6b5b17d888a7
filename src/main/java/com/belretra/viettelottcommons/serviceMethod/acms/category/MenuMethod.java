package com.belretra.viettelottcommons.serviceMethod.acms.category;

import com.belretra.viettelottcommons.resource.response.ChannelRes;
import com.belretra.viettelottcommons.resource.response.MenuListRes;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface MenuMethod {

    public static final String ACCESS_TOKEN = "access_token";

    // Get every menu (flat, each naming its parent by parentOrgId)
    @GET("/api1/contents/menus")
    Call<MenuListRes> getMenus(
            @Query(ACCESS_TOKEN) String accessToken,
            @Query("device_type") String deviceType);

    // Get the channels of a menu, "/api1/contents/menus/{menuId}/channels"; tabs repeats per name
    @GET
    Call<ChannelRes> getMenuChannels(
            @Url String url,
            @Query(ACCESS_TOKEN) String accessToken,
            @Query("limit") int limit,
            @Query("offset") int offset,
            @Query("tabs") List<String> tabs,
            @Query("format") String format);
}
