package app.base.common.manager;

import com.belretra.viettelottcommons.resource.Vod;

import java.util.ArrayList;

import app.core.common.AppConfig;
import app.support.AppSession;

/**
 * The titles the "because you watched" rows name: those of the VODs watched in this session,
 * latest first.
 */
public class RecommendationManager {

    private static RecommendationManager instance;

    public static synchronized RecommendationManager getInstance() {
        if (instance == null) {
            instance = new RecommendationManager();
        }
        return instance;
    }

    /** The title of the index-th VOD watched, latest first; "" when there is none. */
    public String getWatchedTitle(int index) {
        ArrayList<Vod> watched = AppSession.getInstance().getWatchingVods();
        if (index < 0 || index >= watched.size() || watched.get(index).getProgram() == null) return "";
        String title = watched.get(index).getProgram().getTitle(AppConfig.language);
        return title == null ? "" : title;
    }

    public String getLastWatchedTitle() {
        return getWatchedTitle(0);
    }

    /** Forgets what was watched, as when the account changes. */
    public void clear() {
        AppSession.getInstance().getWatchingVods().clear();
    }
}
