package ott.app.core.data;

import app.core.common.application.MainApplication;

import com.belretra.viettelphone.onme.R;

/**
 * Settings the app reads at run time from its resources (src/main/res/values/config.xml).
 */
public class AppSettings {

    public static AppSettings instance;

    public static synchronized AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings();
        }
        return instance;
    }

    /**
     * The key that signs a top-up request by phone (TopupManager.registerMobilePhone).
     */
    public String getHashKey() {
        return MainApplication.appContext.getString(R.string.topup_hash_key);
    }
}
