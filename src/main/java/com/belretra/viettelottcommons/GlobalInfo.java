/*
 * Holds app-wide static state that is loaded from JSON strings and then queried by the rest of the
 * app. Each setter parses its input with Gson and stores the result either in a static field here
 * or in AppConfig values. Null, empty or unparseable input clears the stored value to null or
 * resets it to defaults, so stale data never survives a failed load. The query methods return
 * empty strings, false or empty lists until the matching setter has stored data, so the setters
 * must run first. All fields are plain statics with no synchronization.
 */
package com.belretra.viettelottcommons;

import app.core.common.AppConfig;

import com.belretra.viettelottcommons.resource.GameObj;
import com.belretra.viettelottcommons.resource.HomeEventBanner;
import com.belretra.viettelottcommons.resource.HomeLimitObj;
import com.belretra.viettelottcommons.resource.LiveGameEsport;
import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelottcommons.resource.SpotLightObject;
import com.belretra.viettelottcommons.resource.SpotXObj;
import com.belretra.viettelottcommons.resource.WelcomeObj;
import com.belretra.viettelottcommons.resource.ads.Placement;
import com.belretra.viettelottcommons.resource.response.HomeEventsBannerDataRes;
import com.belretra.viettelottcommons.resource.response.ListLiveGameEsportRes;
import com.google.gson.Gson;

import java.util.ArrayList;

public class GlobalInfo {

    public static final String serviceCode = "191";
    public static final String apiKey = "apikey-1234";

    /**
     * Starts with a built-in id and is replaced only by setSpotX, and only when the parsed object
     * carries a non-null id.
     */
    public static String spotXId = "246192";
    /**
     * Holds the raw input string, kept only when parsing and filtering both succeeded.
     */
    public static String spotLightJson;
    public static WelcomeObj welcomeObj;
    public static GameObj primaryGame;
    public static GameObj secondaryGame;
    public static ListLiveGameEsportRes liveGameEsportRes;
    public static HomeEventsBannerDataRes homeEventsBannerData;

    /**
     * Constants to interact with AIQ.
     */
    public interface AIQConfig {
        String primaryToken = "AIQ_PRIMARY_TOKEN_PLACEHOLDER";
        String secondaryToken = "AIQ_SECONDARY_TOKEN_PLACEHOLDER";
    }

    public static ArrayList<Schedule> schedules;

    public static ArrayList<Placement> placements;

    public static boolean hasSchedules() {
        return schedules != null && !schedules.isEmpty();
    }

    /**
     * Scans the list in order and returns the first match's link, so later duplicates are ignored.
     * A null serviceId never equals a stored ID and yields "".
     */
    public static String getLinkByServiceId(String serviceId) {
        if (liveGameEsportRes == null || liveGameEsportRes.isEmpty()) {
            return "";
        } else {
            for (LiveGameEsport esportObj : liveGameEsportRes) {
                if (esportObj.getServiceID().equals(serviceId)) {
                    return esportObj.getLink();
                }
            }

            return "";
        }
    }

    public static ArrayList<Schedule> getSchedules() {
        return schedules;
    }

    /**-----------------------------------------------------------------Load Data----------------------------------------------------------------- */
    public static void setPrimaryGame(String data) {
        // Clearing on empty input means a reload with no data removes the previously loaded game.
        if (data == null || data.isEmpty()) {
            GlobalInfo.primaryGame = null;
            return;
        }

        // Any parse exception is swallowed and leaves the field null instead of propagating to the
        // caller.
        try {
            GlobalInfo.primaryGame = new Gson().fromJson(data, GameObj.class);
        } catch (Exception e) {
            GlobalInfo.primaryGame = null;
        }
    }

    public static void setSecondaryGame(String data) {
        if (data == null || data.isEmpty()) {
            GlobalInfo.secondaryGame = null;
            return;
        }

        try {
            GlobalInfo.secondaryGame = new Gson().fromJson(data, GameObj.class);
        } catch (Exception e) {
            GlobalInfo.secondaryGame = null;
        }
    }

    // Falls back to the default limits when the data is missing or invalid
    public static void setHomeLimit(String data) {
        // The default pair 24 and 5 is written in three branches, so changing a default means
        // editing all three.
        if (data == null || data.isEmpty()) {
            AppConfig.horizontalLimit = 24;
            AppConfig.verticalLimit = 5;
            return;
        }

        try {
            HomeLimitObj limits = new Gson().fromJson(data, HomeLimitObj.class);
            if (limits != null) {
                // Parsed limits are applied as given, with no range check.
                AppConfig.horizontalLimit = limits.getHorizontalLimit();
                AppConfig.verticalLimit = limits.getVerticalLimit();
            } else {
                AppConfig.horizontalLimit = 24;
                AppConfig.verticalLimit = 5;
            }
        } catch (Exception e) {
            AppConfig.horizontalLimit = 24;
            AppConfig.verticalLimit = 5;
        }
    }

    public static void setHomeEventsBannerData(String data) {
        if (data == null || data.isEmpty()) {
            GlobalInfo.homeEventsBannerData = null;
            return;
        }
        Gson gson = new Gson();
        try {
            GlobalInfo.homeEventsBannerData = gson.fromJson(data, HomeEventsBannerDataRes.class);
        } catch (Exception e) {
            GlobalInfo.homeEventsBannerData = null;
        }
    }

    public static void setLiveGameEsport(String data) {
        if (data == null || data.isEmpty()) {
            GlobalInfo.liveGameEsportRes = null;
            return;
        }

        Gson gson = new Gson();
        try {
            // Writes the same static field as the qualified assignments, just without the class
            // prefix.
            liveGameEsportRes = gson.fromJson(data, ListLiveGameEsportRes.class);
        } catch (Exception e) {
            GlobalInfo.liveGameEsportRes = null;
        }
    }

    public static void setSpotLight(String data) {
        if (data == null || data.isEmpty()) {
            GlobalInfo.spotLightJson = null;
            GlobalInfo.placements = null;
            return;
        }

        try {
            // If fromJson returns null, the filterData call throws and the catch clears both
            // fields. Fields are only set after filterData completes.
            SpotLightObject spotLight = new Gson().fromJson(data, SpotLightObject.class);
            spotLight.filterData();
            GlobalInfo.spotLightJson = data;
            // Only the exact string "phone" selects phone placements; every other device type gets
            // the tablet list.
            if (AppConfig.deviceType.equals("phone")) {
                GlobalInfo.placements = spotLight.getPhone();
            } else {
                GlobalInfo.placements = spotLight.getTablet();
            }
        } catch (Exception e) {
            GlobalInfo.spotLightJson = null;
            GlobalInfo.placements = null;
        }
    }

    public static void setSpotX(String data) {
        if (data == null || data.isEmpty()) {
            AppConfig.spotXActive = false;
            return;
        }

        try {
            SpotXObj spotXObj = new Gson().fromJson(data, SpotXObj.class);
            // A missing id disables SpotX but leaves spotXId at its previous value. The active
            // flag and the id are updated together only on success.
            if (spotXObj != null && spotXObj.getId() != null) {
                AppConfig.spotXActive = spotXObj.isActive();
                spotXId = spotXObj.getId();
            } else {
                AppConfig.spotXActive = false;
            }
        } catch (Exception e) {
            AppConfig.spotXActive = false;
        }
    }

    public static void setWelcome(String data) {
        if (data == null || data.isEmpty()) {
            GlobalInfo.welcomeObj = null;
            return;
        }

        try {
            GlobalInfo.welcomeObj = new Gson().fromJson(data, WelcomeObj.class);
        } catch (Exception e) {
            GlobalInfo.welcomeObj = null;
        }
    }

    public static void setSchedules(ArrayList<Schedule> schedules) {
        // Stores the caller's list reference directly, so later changes the caller makes to that
        // list are visible here.
        GlobalInfo.schedules = schedules;
    }

    /**
     * Uses the same first-match scan as getLinkByServiceId and returns that entry's active flag.
     * It returns false when nothing is loaded or no entry matches.
     */
    public static boolean isLiveGameActive(String serviceId) {
        if (liveGameEsportRes == null || liveGameEsportRes.isEmpty()) {
            return false;
        } else {
            for (LiveGameEsport esportObj : liveGameEsportRes) {
                if (esportObj.getServiceID().equals(serviceId)) {
                    return esportObj.isActive();
                }
            }
            return false;
        }
    }

    public static boolean isCurrentChannel(String id) {
        // Only the first schedule is treated as current. For example, with schedules for channels
        // "5" then "7", an id of "7" returns false.
        if (schedules == null || schedules.isEmpty() || id == null || id.isEmpty()) {
            return false;
        }
        Schedule schedule = schedules.get(0);
        // Guards against a schedule with no channel before its id is compared.
        if (schedule.getChannel() == null) {
            return false;
        }
        return schedule.getChannel().getId().equals(id);
    }

    /**
     * Builds a new list on every call and keeps the stored order, so callers may modify the result
     * without affecting the loaded banner data.
     */
    public static ArrayList<HomeEventBanner> getActiveHomeEventBanners() {
        if (homeEventsBannerData == null || homeEventsBannerData.isEmpty()) {
            return new ArrayList<>();
        }

        ArrayList<HomeEventBanner> homeEventBanners = new ArrayList<>();
        for (HomeEventBanner homeEventBanner : homeEventsBannerData) {
            if (homeEventBanner.isActive()) {
                homeEventBanners.add(homeEventBanner);
            }
        }
        return homeEventBanners;
    }
}
