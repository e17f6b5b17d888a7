/*
 * Retrofit interface with one GET that sends an access token, a device id, a service and a game
 * flag as query parameters. It returns a call for a GameClientInfoRes; the flag is passed as a
 * string, not a boolean.
 */
package com.belretra.viettelottcommons.serviceMethod.acms.game;

import com.belretra.viettelottcommons.resource.response.GameClientInfoRes;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface GameMethod {

    // Get Game client info
    @GET("/ott/accounts/telecom/products/onme/get_client_info")
    Call<GameClientInfoRes> getGameClientInfo(
            @Query("access_token") String accessToken,
            @Query("deviceUId") String deviceUId,
            @Query("service") String service,
            @Query("is_game_tet") String isGameTet);

}
