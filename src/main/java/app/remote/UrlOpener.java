package app.remote;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.manager.AuthManager;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.serviceMethod.acms.program.ProgramMethod;
import com.belretra.viettelottcommons.serviceMethod.acms.recommend.RecommendMethod;

import app.constants.CacheCleaner;

/**
 * Singleton for recommendations: the click URL of a recommended item, the recommendations of a
 * scenario, the programs recommended to the user, the programs related to a VOD and the
 * programs of its series.
 */
public class UrlOpener {

    public static UrlOpener instance = new UrlOpener();

    public static UrlOpener getInstance() {
        return instance;
    }

    /**
     * Calls the click URL of a recommended item, which records the click; the answer is not read.
     */
    public void open(String url) {
        ApiClient.getInstance().request(url);
    }

    /**
     * The recommendations (TrendingRes) of the scenario type, within category when not null.
     */
    public void requestRecommendation(String category, String type, WindmillCallback callback) {
        RecommendMethod service = CacheCleaner.getRetrofitClient().createService(RecommendMethod.class);
        ApiClient.enqueue(service.getRecommendation(AuthManager.getActiveToken(), type, category), callback);
    }

    public void getRecommendPrograms(WindmillCallback callback) {
        RecommendMethod service = CacheCleaner.getRetrofitClient().createService(RecommendMethod.class);
        ApiClient.enqueue(service.getRecommendPrograms(AuthManager.getActiveToken()), callback);
    }

    public void getRelatedPrograms(Vod vod, int limit, WindmillCallback callback) {
        ProgramMethod service = CacheCleaner.getRetrofitClient().createService(ProgramMethod.class);
        ApiClient.enqueue(service.getRelatedPrograms(vod.getProgram().getId(), AuthManager.getActiveToken(), limit), callback);
    }

    /**
     * The first limit episodes of the vod's series.
     */
    public void getSeriesProgramList(Vod vod, int limit, WindmillCallback callback) {
        ProgramMethod service = CacheCleaner.getRetrofitClient().createService(ProgramMethod.class);
        ApiClient.enqueue(service.getEpisodes(vod.getProgram().getId(), AuthManager.getActiveToken(), 0, limit), callback);
    }
}
