/*
 * String constants naming search routes: user, history, pop, autocomplete, and the VOD genre,
 * director and actor lookups.
 */
package com.belretra.viettelphone.manager;

public interface SearchRoute {
    public static final String USER = "user";
    public static final String HISTORY = "history";
    public static final String POP = "pop";
    public static final String AUTOCOMPLETE = "autocomplete";
    public static final String VOD_GENRE = "vod_genre";
    public static final String VOD_DIRECTOR = "vod_director";
    public static final String VOD_ACTOR = "vod_actor";

}
