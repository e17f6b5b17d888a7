package app.remote;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.manager.AuthManager;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.serviceMethod.acms.search.SearchMethod;

import java.util.ArrayList;

import app.constants.CacheCleaner;
import retrofit2.Call;

/**
 * Singleton for search: contents, completions of a typed prefix, the user's search history and
 * the popular keywords. cancel() drops the requests still pending, whose callbacks then get
 * nothing.
 */
public class SearchService {

    public static final int PAGE_SIZE = 20;

    public static SearchService instance = new SearchService();

    public final ArrayList<Call<?>> pending = new ArrayList<>();

    public static SearchService getInstance() {
        return instance;
    }

    private SearchMethod service() {
        return CacheCleaner.getRetrofitClient().createService(SearchMethod.class);
    }

    private <T> void enqueue(final Call<T> call, final WindmillCallback callback) {
        synchronized (pending) {
            pending.add(call);
        }
        ApiClient.enqueue(call, new WindmillCallback<T>() {
            @Override
            public void onSuccess(T result) {
                if (done(call) && callback != null) callback.onSuccess(result);
            }

            @Override
            public void onError(ApiError error) {
                if (done(call) && callback != null) callback.onError(error);
            }

            @Override
            public void onFailure(Call<T> c, Throwable t) {
                if (done(call) && callback != null) callback.onFailure(c, t);
            }
        });
    }

    // true when the call finished without being cancelled
    private boolean done(Call<?> call) {
        synchronized (pending) {
            pending.remove(call);
        }
        return !call.isCanceled();
    }

    public void cancel() {
        synchronized (pending) {
            for (Call<?> call : pending) {
                call.cancel();
            }
            pending.clear();
        }
    }

    /**
     * Searches contents: type is a comma-separated list of content types (null for all), category
     * and the input route may be null; a page of limit results from offset.
     */
    public void search(String query, String type, String category, String inputRoute, int offset, int limit, WindmillCallback callback) {
        enqueue(service().search(AuthManager.getActiveToken(), query, type, category, inputRoute, offset, limit), callback);
    }

    public void getSuggestions(String query, WindmillCallback callback) {
        enqueue(service().getCompletions(AuthManager.getActiveToken(), query), callback);
    }

    public void getSearchHistory(WindmillCallback callback) {
        enqueue(service().getHistory(AuthManager.getActiveToken()), callback);
    }

    public void clearHistory(WindmillCallback callback) {
        enqueue(service().clearHistory(AuthManager.getActiveToken()), callback);
    }

    public void getPopularKeywords(WindmillCallback callback) {
        enqueue(service().getPopular(AuthManager.getActiveToken()), callback);
    }
}
