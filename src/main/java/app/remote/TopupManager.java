/*
 * Wraps the top-up remote calls. Each request method builds a Retrofit service through ApiClient
 * and enqueues an asynchronous call. The outcome goes to the caller's WindmillCallback: a
 * successful response goes to onSuccess with its body, a non-success HTTP response is parsed by
 * ApiErrorParser and goes to onError, and a transport failure goes to onFailure. Each request gets
 * its own anonymous Callback that captures the caller's callback. The class also implements
 * Retrofit's Callback itself and routes those results to the shared callback field, which within
 * this class only sendVerificationCode assigns.
 */
package app.remote;

import com.belretra.viettelottcommons.api.InquireApi;
import com.belretra.viettelottcommons.api.MobilePhoneApi;
import com.belretra.viettelottcommons.api.ScratchCardApi;
import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.ChargedResult;
import com.belretra.viettelottcommons.resource.ChargingMethod;
import com.belretra.viettelottcommons.resource.TopupHistory;
import com.belretra.viettelottcommons.resource.Wallet;
import com.belretra.viettelottcommons.serviceMethod.acms.prePayment.InquireMethod;
import com.belretra.viettelottcommons.serviceMethod.acms.prePayment.MobilePhoneMethod;
import com.belretra.viettelottcommons.serviceMethod.acms.prePayment.ScratchCardMethod;

import ott.app.core.data.AppSettings;
import app.datetime.ApiErrorParser;
import app.datetime.HmacSigner;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as both the implementation of the three top-up API interfaces and a raw Retrofit
 * Callback, so this instance can be handed to a Call directly and will report through the callback
 * field.
 */
public class TopupManager implements InquireApi, MobilePhoneApi, ScratchCardApi, retrofit2.Callback{

    /**
     * Holds the lazily created shared instance that getInstance returns; the field is public, so
     * code that writes it directly bypasses the synchronized creation.
     */
    public static TopupManager instance;
    // Set by sendVerificationCode and used by this class's own Callback methods
    public WindmillCallback callback = null;

    /**
     * Synchronized so that two threads making the first call cannot each create a separate
     * instance.
     */
    public static synchronized TopupManager getInstance() {
        if(instance == null) {
            instance = new TopupManager();
        }
        return instance;
    }


    @Override
    public void fetchSummary(String url, WindmillCallback wmCallback) {
        // A service proxy is created on every call rather than cached, so each request picks up
        // whatever ApiClient currently provides.
        InquireMethod method = ApiClient.getInstance().createService(InquireMethod.class);
        Call<ChargingMethod> api = method.getInquireTopupMethod(url);
        api.enqueue(new Callback<ChargingMethod>() {
            @Override
            public void onResponse(Call<ChargingMethod> call, Response<ChargingMethod> response) {
                // A null callback turns the request into fire-and-forget: the call still runs, but
                // its result is dropped.
                if(wmCallback == null) {
                    return;
                }
                if(response.isSuccessful()) {
                    ChargingMethod data = response.body();
                    // Only the summary result is post-processed before delivery. The other methods
                    // pass the response body through unchanged.
                    data.processData();
                    wmCallback.onSuccess(data);
                } else {
                    // Non-success HTTP codes are not treated as failures. They become a parsed
                    // ApiError delivered through onError, while onFailure is kept for network or
                    // conversion errors.
                    ApiError apiError = ApiErrorParser.parse(response);
                    wmCallback.onError(apiError);
                }
            }

            @Override
            public void onFailure(Call<ChargingMethod> call, Throwable t) {
                if(wmCallback == null) {
                    return;
                }
                wmCallback.onFailure(call, t);
            }
        });
    }

    /**
     * Forwards a failure from any Call that was given this instance as its Callback to the shared
     * callback field. It does nothing while that field is null.
     */
    @Override
    public void onFailure(Call call, Throwable t) {
        if(callback == null) {
            return;
        }
        callback.onFailure(call, t);
    }

    @Override
    public void fetchDetails(String url, WindmillCallback wmCallback) {
        InquireMethod method = ApiClient.getInstance().createService(InquireMethod.class);
        Call<Wallet> api = method.getMyWalletBalance(url);
        api.enqueue(new Callback<Wallet>() {
            @Override
            public void onResponse(Call<Wallet> call, Response<Wallet> response) {
                if(wmCallback == null) {
                    return;
                }
                if(response.isSuccessful()) {
                    wmCallback.onSuccess(response.body());
                } else {
                    ApiError apiError = ApiErrorParser.parse(response);
                    wmCallback.onError(apiError);
                }
            }

            @Override
            public void onFailure(Call<Wallet> call, Throwable throwable) {
                if(wmCallback == null) {
                    return;
                }
                wmCallback.onFailure(call, throwable);
            }
        });
    }

    @Override
    public void fetchPagedList(String url, long start, long end, int pageIdx, int size, WindmillCallback wmCallback) {
        InquireMethod method = ApiClient.getInstance().createService(InquireMethod.class);
        // The time range and the paging values (pageIdx, size) are passed to the service exactly
        // as received, with no validation or conversion here.
        Call<TopupHistory> api = method.getTopupHistory(url,start, end, pageIdx, size);
        api.enqueue(new Callback<TopupHistory>() {
            @Override
            public void onResponse(Call<TopupHistory> call, Response<TopupHistory> response) {
                if(wmCallback == null) {
                    return;
                }
                if(response.isSuccessful()) {
                    wmCallback.onSuccess(response.body());
                } else {
                    ApiError apiError = ApiErrorParser.parse(response);
                    wmCallback.onError(apiError);
                }
            }

            @Override
            public void onFailure(Call<TopupHistory> call, Throwable throwable) {
                if(wmCallback == null) {
                    return;
                }
                wmCallback.onFailure(call, throwable);
            }
        });
    }

    @Override
    public void sendVerificationCode(String url, String mobileNumber, WindmillCallback wmCallback) {
        // Storing the callback lets results that arrive through the class-level onResponse and
        // onFailure reach this caller. A later call replaces it, so only the most recent requester
        // is notified there.
        callback = wmCallback;
        MobilePhoneMethod method = ApiClient.getInstance().createService(MobilePhoneMethod.class);
        Call<Void> api = method.requestOTP(url, mobileNumber);
        api.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if(wmCallback == null) {
                    return;
                }
                if(response.isSuccessful()) {
                    // For a Call<Void>, Retrofit gives a null body, so onSuccess here receives
                    // null and signals only that the OTP request was accepted.
                    wmCallback.onSuccess(response.body());
                } else {
                    ApiError apiError = ApiErrorParser.parse(response);
                    wmCallback.onError(apiError);
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable throwable) {
                if(wmCallback == null) {
                    return;
                }
                wmCallback.onFailure(call, throwable);
            }
        });
    }

    @Override
    public void redeemScratchCard(String url, String code, String mobileNumber, String channelName, WindmillCallback wmCallback) {
        ScratchCardMethod method = ApiClient.getInstance().createService(ScratchCardMethod.class);
        Call<ChargedResult> api = method.requestTopupByScratchCard(url, code, mobileNumber, channelName);
        api.enqueue(new Callback<ChargedResult>() {
            @Override
            public void onResponse(Call<ChargedResult> call, Response<ChargedResult> response) {
                if(wmCallback == null) {
                    return;
                }
                if(response.isSuccessful()) {
                    wmCallback.onSuccess(response.body());
                } else {
                    ApiError apiError = ApiErrorParser.parse(response);
                    wmCallback.onError(apiError);
                }
            }

            @Override
            public void onFailure(Call<ChargedResult> call, Throwable throwable) {
                if(wmCallback == null) {
                    return;
                }
                wmCallback.onFailure(call, throwable);
            }
        });
    }

    @Override
    public void registerMobilePhone(String url, String mobileNumber, String otpCode, int topupAmount, int offerId, int methodId, String email, WindmillCallback wmCallback) {
        MobilePhoneMethod method = ApiClient.getInstance().createService(MobilePhoneMethod.class);
        // The signed text is the mobile number, the OTP and the amount joined with no separator.
        // For example, "0900000000", "1234" and 50000 give "0900000000123450000". The offerId,
        // methodId and email are sent unsigned.
        String signedText = mobileNumber + otpCode + topupAmount;
        // The HMAC-SHA1 signature is computed with the hash key from AppSettings and sent
        // alongside the request so the values it covers can be checked together.
        String hashCode = HmacSigner.getInstance().hmacSha1(signedText, AppSettings.getInstance().getHashKey());
        Call<ChargedResult> api = method.requestTopupByMobilePhone(url, mobileNumber, otpCode, topupAmount, offerId, methodId, email, hashCode);
        api.enqueue(new Callback<ChargedResult>() {
            @Override
            public void onResponse(Call<ChargedResult> call, Response<ChargedResult> response) {
                if(wmCallback == null) {
                    return;
                }
                if(response.isSuccessful()) {
                    wmCallback.onSuccess(response.body());
                } else {
                    ApiError apiError = ApiErrorParser.parse(response);
                    wmCallback.onError(apiError);
                }
            }

            @Override
            public void onFailure(Call<ChargedResult> call, Throwable throwable) {
                if(wmCallback == null) {
                    return;
                }
                wmCallback.onFailure(call, throwable);
            }
        });
    }

    /**
     * Routes a response from any Call that was given this instance as its Callback to the shared
     * callback field. It uses the same success/error split as the per-request callbacks and does
     * nothing while the field is null.
     */
    @Override
    public void onResponse(Call call, Response response) {
        if(callback == null) {
            return;
        }
        if(response.isSuccessful()) {
            callback.onSuccess(response.body());
        } else {
            ApiError apiError = ApiErrorParser.parse(response);
            callback.onError(apiError);
        }
    }
}
