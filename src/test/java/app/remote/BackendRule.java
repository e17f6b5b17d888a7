package app.remote;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.resource.ApiError;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowLooper;

import app.constants.CacheCleaner;
import app.core.common.application.MainApplication;
import app.core.common.AppConfig;
import app.support.SessionManager;
import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import retrofit2.Call;
import stubs.backend.Backend;

/**
 * Test helper: the backend stand-in started in-process on a free port for each test, the app's
 * setting pointed at it and the session signed out; and a callback to wait on.
 */
public class BackendRule extends ExternalResource {
    public Backend backend;
    String baseUrl;
    boolean crashHandler;

    @Override
    protected void before() throws Throwable {
        backend = Backend.start(0);
        baseUrl = AppConfig.baseUrl;
        AppConfig.baseUrl = backend.baseUrl();
        // the app's crash handler would end the test run at an uncaught exception: the JVM's default stays
        crashHandler = AppConfig.enableCrashHandler;
        AppConfig.enableCrashHandler = false;
        CacheCleaner.clear();
        SessionManager.getInstance().clear();
        // a new run of the app has no error dialog up
        MainApplication.alertShown = false;
    }

    @Override
    protected void after() {
        // the answers of calls still on their way are posted to the main looper before the test
        // ends, which drops them: none reaches the next test's screens
        okhttp3.Dispatcher calls = ((okhttp3.OkHttpClient) CacheCleaner.getRetrofitClient().getRetrofit().callFactory()).dispatcher();
        for (long end = System.currentTimeMillis() + Screens.WAIT; calls.runningCallsCount() > 0 && System.currentTimeMillis() < end; ) {
            java.util.concurrent.locks.LockSupport.parkNanos(5000000);
        }
        SessionManager.getInstance().clear();
        AppConfig.baseUrl = baseUrl;
        AppConfig.enableCrashHandler = crashHandler;
        CacheCleaner.clear();
        backend.stop();
        // nor does the next test's app hear this one's screens: LocalBroadcastManager keeps one
        // instance (and its receivers) for the JVM, and the app takes it before a rule runs
        try {
            Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
            broadcasts.setAccessible(true);
            broadcasts.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** 0987000001's rental of River of Stars and its Sport package, for the tests that need a held product. */
    public static final String RIVER_OF_STARS = "{\"id\": \"pu-1\", \"productId\": \"prod-paid-single\", \"productName\": \"River of Stars\", "
            + "\"productType\": \"single\", \"purchasedDate\": \"start-1d\", \"expireDate\": \"start+1d\", \"rentalPeriod\": 172800, "
            + "\"paymentValue\": 20000, \"cancelable\": false}";
    public static final String SPORT_PACKAGE = "{\"id\": \"pu-2\", \"productId\": \"pkg-sport\", \"productName\": \"Sport package\", "
            + "\"productType\": \"subscription\", \"product\": {\"id\": \"pkg-sport\", \"type\": \"subscription\"}, \"changeStatus\": \"F\", "
            + "\"purchasedDate\": \"start-5d\", \"expireDate\": \"start+25d\", \"nextRenewalDate\": \"start+25d\", \"rentalPeriod\": 2592000, "
            + "\"paymentValue\": 50000, \"cancelable\": true}";

    /**
     * The account holds the purchase (an entry as backend.json writes one, its dates relative to
     * now), listed first as the newest: the data holds no valid purchase, only tests add one.
     */
    public void hold(String loginId, String purchase) {
        JsonArray purchases = new JsonArray();
        purchases.add(JsonParser.parseString(purchase));
        Backend.relative(purchases, System.currentTimeMillis());
        for (JsonElement account : backend.data.getAsJsonArray("accounts")) {
            if (loginId.equals(account.getAsJsonObject().get("login_id").getAsString())) {
                purchases.addAll(account.getAsJsonObject().getAsJsonArray("purchases"));
                account.getAsJsonObject().add("purchases", purchases);
            }
        }
    }

    /**
     * The stand-in's answers on this path wait until released counts down, for a test whose user
     * leaves a screen before its answer: then they come as the stand-in gives them.
     */
    public void answerAfter(String path, CountDownLatch released) {
        answerAfter(path, released, 0, null);
    }

    /** As above, the answer then being this status and body (with status 0, the stand-in's). */
    public void answerAfter(String path, CountDownLatch released, int status, String body) {
        backend.server.createContext(path, ex -> {
            try {
                released.await();
                if (status == 0) {
                    Method handle = Backend.class.getDeclaredMethod("handle", HttpExchange.class);
                    handle.setAccessible(true);
                    handle.invoke(backend, ex);
                    return;
                }
            } catch (InterruptedException | ReflectiveOperationException e) {
                throw new IOException(e);
            }
            byte[] bytes = body.getBytes("UTF-8");
            ex.sendResponseHeaders(status, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
    }

    /** Signs in through FrontEndLoader. */
    public void signIn(String id, String password) {
        Answer<Object> answer = new Answer<>();
        com.belretra.viettelottcommons.loader.FrontEndLoader.getInstance().login(id, password, answer);
        answer.ok();
    }

    /** What a call answered, waited for on the main looper (Retrofit answers there). */
    public static class Answer<T> implements WindmillCallback<T> {
        public volatile boolean done;
        public T result;
        public ApiError error;
        public Throwable failure;

        public void onSuccess(T result) {
            this.result = result;
            done = true;
        }

        public void onError(ApiError error) {
            this.error = error;
            done = true;
        }

        public void onFailure(Call<T> call, Throwable t) {
            failure = t;
            done = true;
        }

        void await() {
            long end = System.currentTimeMillis() + Screens.WAIT;
            while (!done) {
                if (System.currentTimeMillis() > end) fail("no answer");
                ShadowLooper.idleMainLooper();
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
            if (failure != null) throw new AssertionError(failure);
        }

        /** The result of a success. */
        public T ok() {
            await();
            assertNull(error == null ? null : error.getError().getCode(), error);
            return result;
        }

        /** The error's code (its status must be status). */
        public String error(int status) {
            await();
            assertNotNull("expected an error", error);
            org.junit.Assert.assertEquals(status, error.getError().getStatus());
            return error.getError().getCode();
        }
    }
}
