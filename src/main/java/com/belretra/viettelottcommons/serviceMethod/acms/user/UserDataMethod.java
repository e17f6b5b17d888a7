package com.belretra.viettelottcommons.serviceMethod.acms.user;

import com.belretra.viettelottcommons.resource.Resume;
import com.belretra.viettelottcommons.resource.response.ProgramList;
import com.belretra.viettelottcommons.resource.response.STBInfo;
import com.belretra.viettelottcommons.resource.response.ScheduleListRes;
import com.belretra.viettelottcommons.resource.response.UserDataListRes;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface UserDataMethod {

    public static final String ACCESS_TOKEN = "access_token";

    // The user's favourite VODs, newest or oldest first, within a category when given
    @GET("/api1/users/favorites/vods")
    Call<ProgramList> getFavoriteVods(
            @Query(ACCESS_TOKEN) String accessToken,
            @Query("offset") int offset,
            @Query("category") String category,
            @Query("sort") String sort);

    // The user's favourite channels (user data entries naming the channels)
    @GET("/api1/users/favorites/channels")
    Call<UserDataListRes> getFavoriteChannels(
            @Query(ACCESS_TOKEN) String accessToken,
            @Query("offset") int offset);

    // The schedules of the user's favourite channels
    @GET("/api1/users/favorites/schedules")
    Call<ScheduleListRes> getFavoriteSchedules(
            @Query(ACCESS_TOKEN) String accessToken,
            @Query("offset") int offset);

    // The user's resume points (the programs left unfinished), most recent first
    @GET("/api1/users/resumes")
    Call<ArrayList<Resume>> getResumes(
            @Query(ACCESS_TOKEN) String accessToken,
            @Query("limit") int limit);

    // The programs the user left unfinished
    @GET("/api1/users/resumes/programs")
    Call<ProgramList> getResumePrograms(
            @Query(ACCESS_TOKEN) String accessToken,
            @Query("offset") int offset,
            @Query("limit") int limit);

    // Leave a resume point: where the user stopped the program, time_offset in seconds
    @PUT("/api1/users/resumes/{programId}")
    Call<Void> putResume(
            @Path("programId") String programId,
            @Query(ACCESS_TOKEN) String accessToken,
            @Query("time_offset") int timeOffset);

    @DELETE("/api1/users/resumes/{programId}")
    Call<Void> deleteResume(
            @Path("programId") String programId,
            @Query(ACCESS_TOKEN) String accessToken);

    // Add programs (ids comma-separated) to the user's favourite VODs
    @POST("/api1/users/favorites/vods")
    Call<Void> addFavoriteVods(
            @Query(ACCESS_TOKEN) String accessToken,
            @Query("ids") String ids);

    // Remove programs (ids comma-separated) from the user's favourite VODs
    @DELETE("/api1/users/favorites/vods")
    Call<Void> deleteFavoriteVods(
            @Query(ACCESS_TOKEN) String accessToken,
            @Query("ids") String ids);

    // Remove an entry from the phone user's watch history
    @DELETE("/api1/users/watched/{watchedId}")
    Call<Void> deleteWatched(
            @Path("watchedId") String watchedId,
            @Query(ACCESS_TOKEN) String accessToken);

    // Remove an entry from the watch history of the paired set-top box
    @DELETE("/api1/users/stb/watched/{watchedId}")
    Call<Void> deleteStbWatched(
            @Path("watchedId") String watchedId,
            @Query(ACCESS_TOKEN) String accessToken);

    // The programs of the user's playlist, within a category when given
    @GET("/api1/users/playlists")
    Call<ProgramList> getPlaylist(
            @Query(ACCESS_TOKEN) String accessToken,
            @Query("offset") int offset,
            @Query("category") String category,
            @Query("sort") String sort);

    // The set-top box of a user (its device and address)
    @GET("/api1/users/{userId}/stb")
    Call<STBInfo> getStbInfo(
            @Path("userId") String userId,
            @Query(ACCESS_TOKEN) String accessToken);
}
