/*
 * Holds the Retrofit-backed StreamService in a lazily created shared instance. Callers must call
 * init() before getStreamService(), which returns null until then; calling init() again replaces
 * the service. The client allows one request at a time, with a 60-second connect timeout and a
 * 60-second read timeout.
 */
package app.stream;

import app.core.common.AppConfig;

import com.belretra.viettelphone.parserm3u8.StreamService;

import java.util.concurrent.TimeUnit;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class StreamClient {

    /**
     * 60000 ms is 60 seconds.
     */
    public final static int READ_TIMEOUT_MS = 60000;
    public final static int CONNECT_TIMEOUT_MS = 60000;
    public static StreamClient instance;

    public StreamService streamService;

    private String getServerUrl() {
        // The base URL is read when init() runs. A later change in AppConfig takes effect only
        // after init() is called again.
        return AppConfig.getBaseUrl();
    }
    
    /**
     * Does not call init(); a new instance has no service until init() runs.
     */
    public static StreamClient getInstance() {
        synchronized (StreamClient.class) {
            if (instance == null) {
                instance = new StreamClient();
            }
        }
        
        return instance;
    }

    public StreamService getStreamService() {
        return streamService;
    }

    public void init() {
        Dispatcher dispatcher = new Dispatcher();
        // With a limit of one, each further call on this client waits in the dispatcher queue
        // until the running one finishes.
        dispatcher.setMaxRequests(1);
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(CONNECT_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .readTimeout(READ_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .dispatcher(dispatcher)
                .build();


        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
                // Retrofit tries converters in the order they are added: the scalars converter
                // handles String and primitive bodies first, and Gson handles all other types.
                retrofitBuilder.baseUrl(getServerUrl())
                                .client(okHttpClient)
                                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                                .addConverterFactory(ScalarsConverterFactory.create())
                                .addConverterFactory(GsonConverterFactory.create());
        Retrofit retrofit = retrofitBuilder.build();
        streamService = retrofit.create(StreamService.class);
    }
}
