package app.remote;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.manager.AuthManager;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.resource.response.ProgramList;
import com.belretra.viettelottcommons.serviceMethod.acms.program.ProgramMethod;

import java.util.ArrayList;
import java.util.HashMap;

import app.constants.CacheCleaner;
import app.core.common.AppConfig;
import retrofit2.Call;

/**
 * Singleton that requests programs (VODs): by category, by id, a program's series, episodes,
 * photos and trailers. It keeps a cache of responses per key (a category id or an action URL)
 * that the screens fill and read.
 */
public class ProgramRepository {

    public enum SortType {
        Recent,
        Pop,
        ABC
    }

    public static ProgramRepository instance = new ProgramRepository();

    public HashMap<String, Object> cache = new HashMap<>();

    public static ProgramRepository getInstance() {
        return instance;
    }

    private ProgramMethod service() {
        return CacheCleaner.getRetrofitClient().createService(ProgramMethod.class);
    }

    // Cache

    public void putCache(String key, Object value) {
        cache.put(key, value);
    }

    public Object getCache(String key) {
        return cache.get(key);
    }

    public boolean containsCache(String key) {
        return cache.containsKey(key);
    }

    // Programs of a category

    /**
     * A page of limit programs of the category from offset; the ProgramList carries the category
     * id.
     */
    public void loadPrograms(final String categoryId, int offset, int limit, SortType sort, final WindmillCallback callback) {
        String sortName = sort == null ? null : sort.name().toLowerCase();
        Call<ProgramList> call = service().getCategoryPrograms(categoryId, AuthManager.getActiveToken(), offset, limit, sortName);
        ApiClient.enqueue(call, new WindmillCallback<ProgramList>() {
            @Override
            public void onSuccess(ProgramList result) {
                if (result != null) result.categoryId = categoryId;
                if (callback != null) callback.onSuccess(result);
            }

            @Override
            public void onError(ApiError error) {
                if (callback != null) callback.onError(error);
            }

            @Override
            public void onFailure(Call<ProgramList> call, Throwable t) {
                if (callback != null) callback.onFailure(call, t);
            }
        });
    }

    /**
     * A page of AppConfig.PAGE_SIZE programs.
     */
    public void loadPrograms(String categoryId, int offset, SortType sort, WindmillCallback callback) {
        loadPrograms(categoryId, offset, AppConfig.PAGE_SIZE, sort, callback);
    }

    // Programs by id

    /**
     * The programs with the given ids, as one ProgramList.
     */
    public void getProgramsByIds(ArrayList<String> ids, WindmillCallback callback) {
        StringBuilder joined = new StringBuilder();
        if (ids != null) {
            for (String id : ids) {
                if (id == null) continue;
                if (joined.length() > 0) joined.append(',');
                joined.append(id);
            }
        }
        ApiClient.enqueue(service().getPrograms(AuthManager.getActiveToken(), joined.toString()), callback);
    }

    public void getVodById(String programId, WindmillCallback callback) {
        ApiClient.enqueue(service().getProgram(programId, AuthManager.getActiveToken()), callback);
    }

    /**
     * The programs a product sells (ProgramProductRes).
     */
    public void getProgramByProduct(String productId, WindmillCallback callback) {
        ApiClient.enqueue(service().getProductPrograms(productId, AuthManager.getActiveToken()), callback);
    }

    // Series

    public void getSeriesInfo(Vod vod, WindmillCallback callback) {
        ApiClient.enqueue(service().getSeries(vod.getProgram().getId(), AuthManager.getActiveToken()), callback);
    }

    /**
     * A page of AppConfig.PAGE_SIZE episodes of the vod's series from offset.
     */
    public void loadEpisodes(Vod vod, int offset, WindmillCallback callback) {
        ApiClient.enqueue(service().getEpisodes(vod.getProgram().getId(), AuthManager.getActiveToken(), offset, AppConfig.PAGE_SIZE), callback);
    }

    public void getPhotos(String programId, WindmillCallback callback) {
        ApiClient.enqueue(service().getPhotos(programId, AuthManager.getActiveToken()), callback);
    }

    public void getTrailers(String programId, WindmillCallback callback) {
        ApiClient.enqueue(service().getTrailers(programId, AuthManager.getActiveToken()), callback);
    }
}
