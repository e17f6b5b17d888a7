package app.constants;

import app.core.common.AppConfig;
import app.remote.ApiClient;
import retrofit2.Retrofit;

/**
 * Holds the app's one Retrofit client for the backend at AppConfig.getBaseUrl(). clear() drops it,
 * so the next request builds it again for the address then set (a server switch).
 */
public class CacheCleaner {

    public static ApiClient client = null;

    public static synchronized ApiClient getRetrofitClient() {
        if (client == null) {
            client = new ApiClient(AppConfig.getBaseUrl());
        }
        return client;
    }

    public static Retrofit getRetrofit() {
        return getRetrofitClient().getRetrofit();
    }

    /**
     * The ad decision server is reached through the same client; its calls name full URLs.
     */
    public static Retrofit getAdsClient() {
        return getRetrofit();
    }

    public static synchronized void clear() {
        client = null;
    }
}
