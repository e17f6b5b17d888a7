package app.base.common.tracking.analytics;

import android.os.Bundle;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Records where the user reached content from and reports it to Firebase Analytics: the path
 * (a host such as a menu, "facebook" or "promo.banner", and an entry within it), the menu path of
 * a category or VOD, and the source screen. While disabled (a player is in front) nothing is
 * reported. Reports go out only when Firebase has been set up for the app; without it (as under
 * tests) the path is still kept.
 */
public class AnalyticsTracker {

    public static final String EVENT_PATH = "content_path";
    public static final String PARAM_HOST = "host";
    public static final String PARAM_ENTRY = "entry";
    public static final String PARAM_MENU_PATH = "menu_path";
    public static final String PARAM_SOURCE = "source";

    private static AnalyticsTracker instance;

    private boolean enabled = true;
    private String host;
    private String entry;
    private String menuPath;
    private String source;

    public static synchronized AnalyticsTracker getInstance() {
        if (instance == null) {
            instance = new AnalyticsTracker();
        }
        return instance;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** The host the content was reached from; the host of the last path set. */
    public String getCategory() {
        return host;
    }

    public String getEntry() {
        return entry;
    }

    public String getMenuPath() {
        return menuPath;
    }

    public String getSource() {
        return source;
    }

    public void setPath(String host, String entry) {
        this.host = host;
        this.entry = entry;
        report(PARAM_HOST, host, PARAM_ENTRY, entry);
    }

    public void setMenuPath(String menuPath) {
        this.menuPath = menuPath;
        report(PARAM_MENU_PATH, menuPath, null, null);
    }

    public void setSource(String source) {
        this.source = source;
        report(PARAM_SOURCE, source, null, null);
    }

    private void report(String key1, String value1, String key2, String value2) {
        if (!enabled) return;
        FirebaseApp app;
        try {
            app = FirebaseApp.getInstance();
        } catch (IllegalStateException notSetUp) {
            return;
        }
        Bundle params = new Bundle();
        params.putString(key1, value1);
        if (key2 != null) params.putString(key2, value2);
        FirebaseAnalytics.getInstance(app.getApplicationContext()).logEvent(EVENT_PATH, params);
    }
}
