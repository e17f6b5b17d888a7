package com.belretra.viettelphone.util;

import com.belretra.viettelottcommons.resource.Vod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

import app.base.common.tracking.analytics.AnalyticsTracker;
import app.core.common.AppConfig;
import app.datetime.DateUtils2;

/**
 * What the VOD detail screens share: picture addresses on the server, the year, running time and
 * genres as the screens show them, the VODs already opened, the related-VOD and episode lists
 * fetched for each VOD (so going back does not fetch them again), and the VODs the detail screen
 * showed before the current one. clear drops all of it.
 */
public class DetailUtil {

    public static final HashMap<String, Vod> vodCache = new HashMap<>();
    public static final HashMap<String, ArrayList<Vod>> relatedCache = new HashMap<>();
    public static final HashMap<String, ArrayList<Vod>> episodeCache = new HashMap<>();
    public static final Stack<Vod> detailHistory = new Stack<>();

    // Pictures

    /** The picture of the content, channel or campaign with this id, of type "poster", "logo" ... */
    public static String getImageUrl(String id, String type) {
        return AppConfig.getBaseUrl() + "api1/contents/pictures/" + id + "?type=" + type;
    }

    /** The same picture scaled to width x height pixels. */
    public static String getImageUrl(String id, String type, int width, int height) {
        return getImageUrl(id, type) + "&width=" + width + "&height=" + height;
    }

    // Text

    /** The year of a date that starts with it ("2019-05-01..." gives "2019"); "" otherwise. */
    public static String formatYear(String date) {
        if (date == null || date.length() < 4 || !date.substring(0, 4).matches("[0-9]{4}")) return "";
        return date.substring(0, 4);
    }

    /** An "HH:MM:SS" running time in whole minutes, rounded down: "01:35:20" gives "95 min". */
    public static String formatRuntime(String runtime) {
        if (runtime == null || !runtime.matches("[0-9]+:[0-9]+:[0-9]+")) return "";
        return (DateUtils2.parseHmsToMillis(runtime) / 60000) + " min";
    }

    /** The genres joined by ", ". */
    public static String formatGenres(String[] genres) {
        if (genres == null) return "";
        StringBuilder text = new StringBuilder();
        for (String genre : genres) {
            if (genre == null || genre.length() == 0) continue;
            if (text.length() != 0) text.append(", ");
            text.append(genre);
        }
        return text.toString();
    }

    // Caches

    public static void cacheVod(String id, Vod vod) {
        vodCache.put(id, vod);
    }

    public static Vod getCachedVod(String id) {
        return vodCache.get(id);
    }

    public static void putRelatedVods(String id, ArrayList<Vod> vods) {
        relatedCache.put(id, vods);
    }

    public static ArrayList<Vod> getRelatedVods(String id) {
        return relatedCache.get(id);
    }

    public static void cacheEpisodes(String id, ArrayList<Vod> episodes) {
        episodeCache.put(id, episodes);
    }

    public static ArrayList<Vod> getCachedEpisodes(String id) {
        return episodeCache.get(id);
    }

    public static void clearRelatedCache() {
        relatedCache.clear();
    }

    public static void clear() {
        vodCache.clear();
        relatedCache.clear();
        episodeCache.clear();
        detailHistory.clear();
    }

    // History

    public static void pushDetailHistory(Vod vod) {
        if (vod != null) detailHistory.push(vod);
    }

    public static Vod popDetailHistory() {
        return detailHistory.isEmpty() ? null : detailHistory.pop();
    }

    /** Detail screens report to analytics only while the tracker is on (no player in front). */
    public static boolean isTrackingEnabled() {
        return AnalyticsTracker.getInstance().isEnabled();
    }
}
