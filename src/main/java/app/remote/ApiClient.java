package app.remote;

import android.os.Handler;
import android.os.Looper;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.manager.AuthManager;
import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelottcommons.serviceMethod.acms.program.LikeMethod;
import com.belretra.viettelottcommons.serviceMethod.acms.purchase.ChannelPurchaseMethod;
import com.belretra.viettelottcommons.serviceMethod.acms.schedule.ScheduleMethod;
import com.belretra.viettelottcommons.serviceMethod.acms.search.SearchMethod;
import com.belretra.viettelottcommons.serviceMethod.acms.stream.StreamMethod;
import com.belretra.viettelottcommons.serviceMethod.acms.tracking.TrackingMethod;

import java.util.concurrent.TimeUnit;

import app.constants.CacheCleaner;
import app.datetime.ApiErrorParser;
import app.datetime.NetworkUtil;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * The app's one REST client: the Retrofit instance for the backend (built by CacheCleaner for
 * AppConfig.getBaseUrl()), the services created from it, and the requests of schedules,
 * reservations, streams, likes, search history and tracking.
 */
public class ApiClient {

    public final static int READ_TIMEOUT_MS = 60000;
    public final static int CONNECT_TIMEOUT_MS = 60000;

    public Retrofit retrofit;

    public ApiClient(String baseUrl) {
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(CONNECT_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .readTimeout(READ_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .build();
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                // callbacks touch views: they run on the main thread, as on a device
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    public static ApiClient getInstance() {
        return CacheCleaner.getRetrofitClient();
    }

    public Retrofit getRetrofit() {
        return retrofit;
    }

    public <S> S createService(Class<S> service) {
        return retrofit.create(service);
    }

    /**
     * Enqueues call: a successful response gives onSuccess(body), an HTTP error onError with the
     * parsed error body, no response onFailure. A null callback drops the result.
     */
    public static <T> void enqueue(Call<T> call, final WindmillCallback callback) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                if (callback == null) return;

                if (response.isSuccessful()) {
                    callback.onSuccess(response.body());
                } else {
                    callback.onError(ApiErrorParser.parse(response));
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                if (callback == null) return;
                callback.onFailure(call, t);
            }
        });
    }

    // the schedules of a channel between since and until (epoch millis), at most limit of them
    public void getSchedules(String channelId, long since, long until, int limit, WindmillCallback callback) {
        ScheduleMethod service = createService(ScheduleMethod.class);
        enqueue(service.getSchedules(channelId, AuthManager.getActiveToken(), since, until, limit), callback);
    }

    public void getReservationList(WindmillCallback callback) {
        ScheduleMethod service = createService(ScheduleMethod.class);
        enqueue(service.getReservations(AuthManager.getActiveToken()), callback);
    }

    public void saveReservations(String data, WindmillCallback callback) {
        ScheduleMethod service = createService(ScheduleMethod.class);
        enqueue(service.saveReservations(AuthManager.getActiveToken(), data), callback);
    }

    /**
     * Subscribes to the channel (isSinglePurchase) or to its package. The server decides whether
     * the purchase goes through; nothing is taken as bought here.
     */
    public void setChannelUnsubscribe(boolean isSinglePurchase, String channelId, WindmillCallback callback) {
        ChannelPurchaseMethod service = createService(ChannelPurchaseMethod.class);
        enqueue(service.subscribeChannel(channelId, AuthManager.getActiveToken(), isSinglePurchase), callback);
    }

    private static String network(NetworkUtil.StreamRequest request) {
        return request == null ? null : request.name().toLowerCase();
    }

    public void prepareChannel(NetworkUtil.StreamRequest request, ChannelProduct product, long timeShift, WindmillCallback callback) {
        prepareChannel(request, product.getService_id(), timeShift, callback);
    }

    public void prepareChannel(NetworkUtil.StreamRequest request, String serviceId, long timeShift, WindmillCallback callback) {
        StreamMethod service = createService(StreamMethod.class);
        enqueue(service.prepareChannel(AuthManager.getActiveToken(), serviceId, network(request), timeShift, false), callback);
    }

    public void prepareEncryptedChannel(NetworkUtil.StreamRequest request, ChannelProduct product, long timeShift, WindmillCallback callback) {
        StreamMethod service = createService(StreamMethod.class);
        enqueue(service.prepareChannel(AuthManager.getActiveToken(), product.getService_id(), network(request), timeShift, true), callback);
    }

    /**
     * ids are [program id, product id] for a VOD (type 0) or [catch-up id, channel] for catch-up
     * (type 1); null sends neither. cast asks for the stream a Chromecast plays.
     */
    public void prepareVod(NetworkUtil.StreamRequest request, boolean isOriginal, int type, WindmillCallback callback,
                           boolean cast, String[] ids) {
        StreamMethod service = createService(StreamMethod.class);
        String contentId = ids != null && ids.length > 0 ? ids[0] : null;
        String productId = ids != null && ids.length > 1 ? ids[1] : null;
        enqueue(service.prepareVod(AuthManager.getActiveToken(), contentId, productId, network(request), isOriginal, type, cast), callback);
    }

    public void likeProgram(String programId, WindmillCallback callback) {
        LikeMethod service = createService(LikeMethod.class);
        enqueue(service.like(programId, AuthManager.getActiveToken()), callback);
    }

    public void unlikeProgram(String programId, WindmillCallback callback) {
        LikeMethod service = createService(LikeMethod.class);
        enqueue(service.unlike(programId, AuthManager.getActiveToken()), callback);
    }

    // adds a keyword to the user's search history; the answer is not read
    public void addSearchHistory(String keyword) {
        SearchMethod service = createService(SearchMethod.class);
        enqueue(service.addHistory(AuthManager.getActiveToken(), keyword), null);
    }

    // records an app event (a tracked key, a reported item); the answer is not read
    public void sendTracking(String id) {
        if (id == null) return;
        TrackingMethod service = createService(TrackingMethod.class);
        enqueue(service.sendEvent(AuthManager.getActiveToken(), id), null);
    }

    // calls a tracking, impression or report URL (absolute, or relative to the server); the answer is not read
    public void request(String url) {
        if (url == null || url.isEmpty()) return;
        TrackingMethod service = createService(TrackingMethod.class);
        Call<ResponseBody> call = service.request(url);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() != null) response.body().close();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }
}
