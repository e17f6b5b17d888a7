/*
 * Declares a Retrofit pair that likes and unlikes a program. Both hit the same path with the token
 * in the query, and only POST versus DELETE chooses the action. Both return Call<Void>, so a
 * caller sees only success or failure.
 */
package com.belretra.viettelottcommons.serviceMethod.acms.program;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface LikeMethod {

    public static final String ACCESS_TOKEN = "access_token";

    // Like a program
    @POST("/api1/contents/programs/{programId}/likes")
    Call<Void> like(
            @Path("programId") String programId,
            @Query(ACCESS_TOKEN) String accessToken);

    // Take the like back
    @DELETE("/api1/contents/programs/{programId}/likes")
    Call<Void> unlike(
            @Path("programId") String programId,
            @Query(ACCESS_TOKEN) String accessToken);
}
