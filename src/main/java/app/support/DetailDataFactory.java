package app.support;

import com.belretra.viettelottcommons.resource.Series;
import com.belretra.viettelottcommons.resource.Vod;

import java.util.ArrayList;

/**
 * Picks the episode to play when a series opens on the cast player.
 */
public class DetailDataFactory {

    private static DetailDataFactory instance;

    public static synchronized DetailDataFactory getInstance() {
        if (instance == null) {
            instance = new DetailDataFactory();
        }
        return instance;
    }

    /**
     * The season's entry for vod when vod is one of its episodes; otherwise the first episode of
     * the season, or vod itself when the season is empty.
     */
    public Vod findPlayingVod(Vod vod, Series series, ArrayList<Vod> season) {
        if (season == null || season.isEmpty()) return vod;
        if (vod != null && vod.getId() != null) {
            for (Vod episode : season) {
                if (vod.getId().equals(episode.getId())) return episode;
            }
        }
        return season.get(0);
    }
}
