/*
 * Maps the session's login and set-top-box pairing state onto three access levels, each with fixed
 * play, download and record permissions, and chooses the token and device type that match that
 * state. All state is static: levelSettings is filled once by the static initializer, accessFlags
 * holds string-keyed switches, and currentLevel is overwritten by setLevel, resolveLevel and
 * refreshSettings. The phone helpers rewrite number prefixes, and the legacy direction depends on
 * flags set earlier through setFlag.
 */
package com.belretra.viettelottcommons.manager;

import app.core.common.AppConfig;
import app.support.SessionManager;

import java.util.HashMap;

public class AuthManager {

    public enum AccessLevel {
        LEVEL1,
        LEVEL2,
        LEVEL3
    }

    /**
     * Permission set for one access level; the static initializer fills it per level and
     * getSettings hands it out.
     */
    public static class AccessSettings {
        public boolean allowPlay = false;
        public boolean allowDownload = false;
        public boolean allowRecord = false;

        public boolean getAllowPlay() {
            return allowPlay;
        }

        public boolean getAllowDownload() {
            return allowDownload;
        }

        public boolean getAllowRecord() {
            return allowRecord;
        }

        public AccessSettings(
                boolean allowPlay, boolean allowDownload, boolean allowRecord) {
            this.allowPlay = allowPlay;
            this.allowDownload = allowDownload;
            this.allowRecord = allowRecord;
        }
    }

    public interface ChargeAccount {
        int PREPAID = 0;
        int POSTPAID = 1;
    }

    /**
     * Level 1 allows nothing, level 2 allows play and record, and level 3 allows everything.
     */
    public static HashMap<AccessLevel, AccessSettings> levelSettings = new HashMap<>();

    static {
        levelSettings.put(AccessLevel.LEVEL1, new AccessSettings(
                false, false, false));
        levelSettings.put(AccessLevel.LEVEL2, new AccessSettings(
                true, false, true));
        levelSettings.put(AccessLevel.LEVEL3, new AccessSettings(
                true, true, true));
    }

    /**
     * Keys are prefixes or other switch names; null keys are never stored, so every stored value
     * is a non-null Boolean.
     */
    public static HashMap<String, Boolean> accessFlags = new HashMap<>();
    /**
     * Stays null until one of the level setters runs, and any of them can replace the value
     * another wrote.
     */
    public static AccessLevel currentLevel = null;
    public final int defaultState = 0;

    public static AccessSettings getSettings(AccessLevel level) {
        return levelSettings.get(level);
    }

    /**
     * A null key or a missing key both read as false.
     */
    public static boolean isFlagSet(String key) {
        if (key == null) return false;
        if (!accessFlags.containsKey(key)) return false;
        else return accessFlags.get(key);
    }

    public static String getDefaultToken() {
        return AppConfig.DEFAULT_TOKEN;
    }

    /**
     * Returns an empty string when the feature is disabled, otherwise "stb,handheld" for a paired
     * box or "handheld" alone.
     */
    public static String getDeviceType() {
        if (!AppConfig.DEVICE_TYPE_ENABLED) return "";

        String deviceType = "";

        if (SessionManager.getInstance().isStbPaired()) {
            deviceType = "stb,handheld";
        } else {
            deviceType = "handheld";
        }
        return deviceType;
    }

    public static void setFlag(String key, boolean value) {
        if (key == null) return;
        accessFlags.put(key, value);
    }

    public static void setLevel(AccessLevel level, String phone) {
        // resolveLevel and refreshSettings recompute this from the session, so a level set here
        // lasts only until one of them is called.
        currentLevel = level;
        SessionManager.getInstance().setPhoneNumber(phone);
    }

    /**
     * Pairing outranks login: a paired box gives level 3 even when logged out; logged in without
     * pairing gives level 2; otherwise level 1.
     */
    public static AccessLevel resolveLevel() {
        boolean loggedIn = SessionManager.getInstance().isLoggedIn();
        boolean stbPaired = SessionManager.getInstance().isStbPaired();

        if (stbPaired) {
            currentLevel = AccessLevel.LEVEL3;
        } else if (!stbPaired && loggedIn) {
            currentLevel = AccessLevel.LEVEL2;
        } else {
            currentLevel = AccessLevel.LEVEL1;
        }
        return currentLevel;
    }

    public static String getAccessToken() {
        SessionManager.UserInfo userInfo = SessionManager.getInstance().getUserInfo();
        if (userInfo == null) return null;
        else return userInfo.getUserToken();
    }

    /**
     * Re-resolves the level first, so this also updates currentLevel as a side effect.
     */
    public static String getActiveToken() {
        String token = AppConfig.DEFAULT_TOKEN;
        SessionManager.UserInfo userInfo = SessionManager.getInstance().getUserInfo();
        AccessLevel level = resolveLevel();
        switch (level) {
            case LEVEL1:
                break;
            case LEVEL2:
                // Levels 2 and 3 read from userInfo without a null check, so a user session must
                // be present when the box is paired or the user is logged in.
                token = userInfo.getUserToken();
                break;
            case LEVEL3:
                token = userInfo.getAuthData().getAccess_token();
                break;
        }
        return token;
    }

    /**
     * Repeats resolveLevel's decision and returns that level's permission set instead of the
     * level.
     */
    public static AccessSettings refreshSettings() {
        boolean loggedIn = SessionManager.getInstance().isLoggedIn();
        boolean stbPaired = SessionManager.getInstance().isStbPaired();

        if (stbPaired) {
            currentLevel = AccessLevel.LEVEL3;
        } else if (!stbPaired && loggedIn) {
            currentLevel = AccessLevel.LEVEL2;
        } else {
            currentLevel = AccessLevel.LEVEL1;
        }

        return getSettings(currentLevel);
    }

    // replace a leading "03" prefix with "016"
    public static String toNewPhoneFormat(String phone) {
        String result = phone;
        if (phone.startsWith("03")) {
            // Because startsWith has already matched, the first "03" is the leading one, so "0312"
            // becomes "01612".
            result = phone.replaceFirst("03", "016");
        }
        return result;
    }

    // replace a leading "016" prefix with "03" when a 4 to 6 character prefix is flagged
    public static String toLegacyPhoneFormat(String phone) {
        if (phone == null) return null;
        String result = phone;
        if (result.startsWith("016")) {
            boolean found = false;
            int i = 4;
            // Tries prefixes of length 4, 5 and 6, limited to the string length; for "016123" it
            // checks "0161", "01612" and "016123", and stops at the first one that is flagged.
            while (i <= 6 && i <= phone.length()) {
                String prefix = phone.substring(0, i);
                if (isFlagSet(prefix)) {
                    found = true;
                    break;
                }
                i++;
            }
            if (found && result.startsWith("016")) {
                result = phone.replaceFirst("016", "03");
            }
        }
        return result;
    }
}
