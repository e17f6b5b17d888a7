/*
 * Retrofit interface for platform content: platform properties, a paged mail list, a pairing guide
 * read from the same mail path, and mail content. Mail content is fetched from a full address
 * passed through @Url. Every call sends the access token as a query parameter.
 */
package com.belretra.viettelottcommons.serviceMethod.acms.platform;

import com.belretra.viettelottcommons.resource.Mail;
import com.belretra.viettelottcommons.resource.response.MailListRes;
import com.belretra.viettelottcommons.resource.response.PlatformRes;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface PlatformMethod {

    public static final String ACCESS_TOKEN = "access_token";

    // Get Platform Property
    @GET("/api1/contents/platform")
    Call<PlatformRes> getPlatform(
            @Query(ACCESS_TOKEN) String accessToken);

    // Get Mail List
    @GET("/api1/contents/mails")
    Call<MailListRes> getMailList(
            @Query(ACCESS_TOKEN) String accessToken,
            @Query("type") String type,
            @Query("since") String since,
            @Query("until") String until,
            @Query("offset") int offset,
            @Query("limit") int limit,
            @Query("format") String format,
            @Query("from") String from);

    /**
     * Calls the same mails path as getMailList but sends only type, format and from, with no time
     * range or paging.
     */
    @GET("/api1/contents/mails")
    Call<MailListRes> getPairingGuide(
            @Query(ACCESS_TOKEN) String accessToken,
            @Query("type") String type,
            @Query("format") String format,
            @Query("from") String from);

    // Get Mail Content from a full URL
    @GET
    Call<Mail> getMailContent(@Url String Url, @Query(ACCESS_TOKEN) String accessToken);
}
