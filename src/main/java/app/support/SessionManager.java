package app.support;

import android.content.Context;
import android.content.SharedPreferences;

import com.belretra.viettelottcommons.resource.AccessToken;

import app.core.common.AppConfig;

/**
 * The signed-in account (UserInfo), the set-top box pairing (its access token and name), the
 * auto-login mark and a few stored settings. The account and settings are kept in shared
 * preferences once prepare has been given a context, so a restart finds them again. Every change of
 * the sign-in state is copied into AppConfig.loggedIn, which lists and adapters read.
 */
public class SessionManager {

    public static final String PREFS_NAME = "session";

    private static SessionManager instance;

    /** The account that signed in. Its fields are filled by the front-end loader on login. */
    public static class UserInfo {
        public String loginId;
        public String userId;
        public String accountName;
        public String phoneNumber;
        public String userToken;
        public String chargeAccount;
        public boolean chargePhone = true;
        public AccessToken authData;

        public String getLoginId() {
            return loginId;
        }

        public String getUserId() {
            return userId;
        }

        public String getAccountName() {
            return accountName;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public String getUserToken() {
            return userToken;
        }

        public AccessToken getAuthData() {
            return authData;
        }

        public String getChargeAccount() {
            return chargeAccount;
        }

        public void setChargeAccount(String chargeAccount) {
            this.chargeAccount = chargeAccount;
        }

        public boolean canChargePhone() {
            return chargePhone;
        }

        /** Signs this account out of the session that holds it. */
        public void logout() {
            SessionManager.getInstance().logout();
        }

        @Override
        public String toString() {
            return userId == null ? "" : userId;
        }
    }

    private SharedPreferences prefs;
    private UserInfo userInfo = new UserInfo();
    private boolean loggedIn;
    private boolean autoLoggedIn;
    private String stbName;
    private String pushToken;
    private int server;

    public static synchronized SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    /** Opens the preferences and reads back the stored account. */
    public void prepare(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        userInfo.loginId = prefs.getString("loginId", null);
        userInfo.userId = prefs.getString("userId", null);
        userInfo.accountName = prefs.getString("accountName", null);
        userInfo.phoneNumber = prefs.getString("phoneNumber", null);
        userInfo.userToken = prefs.getString("userToken", null);
        userInfo.chargeAccount = prefs.getString("chargeAccount", null);
        server = prefs.getInt("server", 0);
        setLoggedIn(prefs.getBoolean("loggedIn", false) && userInfo.userToken != null);
    }

    /** Re-derives the access level from the session once the app starts. */
    public void start(Context context) {
        if (prefs == null) {
            prepare(context);
        }
        refreshSession();
    }

    // Sign-in state

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public boolean isAuthenticated() {
        return isLoggedIn();
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
        AppConfig.loggedIn = loggedIn;
        if (prefs != null) {
            prefs.edit().putBoolean("loggedIn", loggedIn).apply();
        }
    }

    /**
     * Stores the account of a successful login and marks the session signed in. autoLogin tells
     * whether the login was the automatic one over the mobile network.
     */
    public void login(UserInfo info, boolean autoLogin) {
        UserInfo previous = userInfo;
        userInfo = info == null ? new UserInfo() : info;
        // a sign-in of the same user keeps the box's pairing
        if (userInfo.authData == null && userInfo.userId != null && userInfo.userId.equals(previous.userId)) {
            userInfo.authData = previous.authData;
        }
        autoLoggedIn = autoLogin;
        if (prefs != null) {
            prefs.edit().putString("loginId", userInfo.loginId).putString("userId", userInfo.userId)
                    .putString("accountName", userInfo.accountName).putString("phoneNumber", userInfo.phoneNumber)
                    .putString("userToken", userInfo.userToken).putString("chargeAccount", userInfo.chargeAccount)
                    .apply();
        }
        setLoggedIn(true);
    }

    public void logout() {
        clearSession();
    }

    /** Forgets the account and the pairing; the stored settings stay. */
    public void clearSession() {
        userInfo = new UserInfo();
        stbName = null;
        autoLoggedIn = false;
        if (prefs != null) {
            prefs.edit().remove("loginId").remove("userId").remove("accountName").remove("phoneNumber")
                    .remove("userToken").remove("chargeAccount").apply();
        }
        setLoggedIn(false);
    }

    public void resetSession() {
        clearSession();
    }

    /** Forgets the session and the stored settings as well. */
    public void clear() {
        clearSession();
        if (prefs != null) {
            prefs.edit().clear().apply();
        }
    }

    public void refreshSession() {
        AppConfig.loggedIn = loggedIn;
        com.belretra.viettelottcommons.manager.AuthManager.refreshSettings();
    }

    public void refreshAccount() {
        refreshSession();
    }

    public boolean isAutoLoggedIn() {
        return autoLoggedIn && loggedIn;
    }

    public void clearAutoLogin() {
        autoLoggedIn = false;
    }

    // Account

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public UserInfo getAccount() {
        return userInfo;
    }

    public UserInfo getAppSession() {
        return userInfo;
    }

    public String getUserId() {
        return userInfo.userId;
    }

    public String getAccountId() {
        return userInfo.userId;
    }

    public String getLoginId() {
        return userInfo.loginId;
    }

    public String getPhoneNumber() {
        return userInfo.phoneNumber;
    }

    public String getPhone() {
        return getPhoneNumber();
    }

    public void setPhoneNumber(String phoneNumber) {
        userInfo.phoneNumber = phoneNumber;
    }

    /** Records the wallet (1) or the phone (0) as the charge account without a server request. */
    public void setChargeType(int type) {
        putInt("CHARGE_ACCOUNT", type);
        userInfo.chargeAccount = type == 0 ? "MB" : "WB";
    }

    public boolean isEmployee() {
        return getBoolean("STAFF");
    }

    public void setStaffEnabled(boolean enabled) {
        putBoolean("STAFF", enabled);
    }

    public boolean isWalletEnabled() {
        return loggedIn;
    }

    // Set-top box pairing: the pairing's access token is the session's auth data

    public void setAccessToken(AccessToken token) {
        userInfo.authData = token;
        if (token == null) {
            stbName = null;
        }
    }

    public void setStbName(String name) {
        stbName = name;
    }

    public boolean isStbPaired() {
        return userInfo.authData != null && userInfo.authData.getAccess_token() != null;
    }

    public boolean isPaired() {
        return isStbPaired();
    }

    public boolean isConnected() {
        return isStbPaired();
    }

    public boolean isTvConnected() {
        return isStbPaired();
    }

    public String getStbName() {
        return stbName;
    }

    public String getTvName() {
        return getStbName();
    }

    public String getDeviceName() {
        return getStbName();
    }

    public String getConnectedDeviceName() {
        return getStbName();
    }

    // Server and push

    public int getServer() {
        return server;
    }

    public int getServerType() {
        return server;
    }

    public void setServer(int server) {
        this.server = server;
        putInt("server", server);
    }

    public String getPushToken() {
        return pushToken;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    // Feature flags, kept by AuthManager

    public boolean isFlagSet(String key) {
        return com.belretra.viettelottcommons.manager.AuthManager.isFlagSet(key);
    }

    public boolean isFeatureEnabled(String key) {
        return isFlagSet(key);
    }

    public void setFlag(String key, boolean value) {
        com.belretra.viettelottcommons.manager.AuthManager.setFlag(key, value);
    }

    // Stored settings

    public boolean isOptionalOn() {
        return getBoolean("OPTIONAL");
    }

    public void setOptional(boolean on) {
        putBoolean("OPTIONAL", on);
    }

    /** The limit warning is off only for the month in which it was turned off. */
    public boolean isWarningDisabled(int month) {
        return getInt("WARNING_DISABLED_MONTH") == month + 1;
    }

    public void setWarningDisabled(boolean disabled, int month) {
        putInt("WARNING_DISABLED_MONTH", disabled ? month + 1 : 0);
    }

    public void putInt(String key, int value) {
        if (prefs != null) prefs.edit().putInt(key, value).apply();
    }

    /** -1 when nothing is stored. */
    public int getInt(String key) {
        return prefs == null ? -1 : prefs.getInt(key, -1);
    }

    public int getIntPref(String key) {
        return getInt(key);
    }

    public void putString(String key, String value) {
        if (prefs != null) prefs.edit().putString(key, value).apply();
    }

    public String getString(String key) {
        return prefs == null ? null : prefs.getString(key, null);
    }

    /** "" when nothing is stored. */
    public String getStringPref(String key) {
        String value = getString(key);
        return value == null ? "" : value;
    }

    private boolean getBoolean(String key) {
        return prefs != null && prefs.getBoolean(key, false);
    }

    private void putBoolean(String key, boolean value) {
        if (prefs != null) prefs.edit().putBoolean(key, value).apply();
    }
}
