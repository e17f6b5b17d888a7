/*
 * Requests ad decisions from endpoints under AppConfig.baseUrl, using a CampaignMethod service
 * built from CacheCleaner.getAdsClient(). Both requests send a transaction id made of the client
 * id plus the current time in milliseconds, the "HANDHELD" and "Mobile.ONME" strings, and a user
 * id. loadBanner handles its own response and stores the first decision's placements in AppSession
 * before it notifies the callback. loadAdDecision hands its call to ApiClient.enqueue instead.
 */
package app.remote;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.manager.AuthManager;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.ads.Placement;
import com.belretra.viettelottcommons.resource.response.AdDecisionRes;
import com.belretra.viettelottcommons.serviceMethod.acms.campaign.CampaignMethod;

import java.util.ArrayList;

import app.core.common.AppConfig;
import app.constants.CacheCleaner;
import app.datetime.ApiErrorParser;
import app.datetime.Logger;
import app.support.AppSession;
import app.support.SessionManager;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AdLoader {
    public static AdLoader instance = new AdLoader();

    public static AdLoader getInstance() {
        return instance;
    }
    public static final String tag = AdLoader.class.getSimpleName();

    private String getDisplayUserId() {

        // Only the LEVEL3 access level uses the session's user id. Any other level, or a null or
        // empty id, yields "GUEST", so the request never carries an empty user field.
        String userId = AuthManager.resolveLevel() == AuthManager.AccessLevel.LEVEL3 ? SessionManager.getInstance().getAppSession().getUserId() : "GUEST";
        if (userId == null || userId.isEmpty()) {
            userId = "GUEST";
        }
        return userId;
    }

    private String getUserPhone() {
        // A missing or empty phone number is also sent as "GUEST".
        String userPhoneNumber = SessionManager.getInstance().getPhone();
        if (userPhoneNumber == null || userPhoneNumber.isEmpty()) {
            userPhoneNumber = "GUEST";
        }
        return userPhoneNumber;
    }


    public void loadBanner(final WindmillCallback callback) {
        CampaignMethod service = CacheCleaner.getAdsClient().create(CampaignMethod.class);
        String uri = AppConfig.baseUrl +"ADDSse/DisplayAdDecisionRequest/1.0";
        // For example, client id "abc" at 123456 ms gives "abc123456". Two requests made in the
        // same millisecond share a transaction id.
        String transId = AppConfig.clientId + System.currentTimeMillis();

        String userPhoneNumber = getUserPhone();
        String userId = getDisplayUserId();

        Logger.log((Object) "TAG", "TAG userId phone "+userPhoneNumber);
        Call<AdDecisionRes> call = service.getPromotionBanner(uri, transId, userPhoneNumber, "HANDHELD", "Mobile.ONME", userId);

        call.enqueue(new Callback<AdDecisionRes>() {
            @Override
            public void onResponse(Call<AdDecisionRes> call, Response<AdDecisionRes> response) {
                // With no callback the response is dropped, and the placement update below is
                // skipped with it.
                if (callback == null) return;

                if (response.isSuccessful()) {
                    // Only the first decision's display ads are kept. An empty decision list
                    // leaves the placements already stored in AppSession unchanged, but the body
                    // still goes to onSuccess.
                    if (response.body() != null && !response.body().getDisplayAdDecision().isEmpty()) {
                        ArrayList<Placement> placements = response.body().getDisplayAdDecision().get(0).getDisplayAd();
                        AppSession.getInstance().setPlacements(placements);
                    }
                    callback.onSuccess(response.body());
                } else {
                    // Non-2xx statuses become an ApiError for onError, while transport failures
                    // reach onFailure instead.
                    ApiError error = ApiErrorParser.parse(response);
                    callback.onError(error);
                }
            }

            @Override
            public void onFailure(Call<AdDecisionRes> call, Throwable t) {
                if (callback == null) return;
                callback.onFailure(call, t);
            }
        });



    }

    /**
     * The video ad decision (an Ad: the pre-, mid- and post-roll breaks) of contentId for its
     * stream request requestId.
     */
    public void loadAdDecision(String contentId, String requestId, final WindmillCallback callback) {
        CampaignMethod service = CacheCleaner.getAdsClient().create(CampaignMethod.class);
        String uri = AppConfig.baseUrl + "ADDSse/AdDecisionRequest/1.0";
        String transId = AppConfig.clientId + System.currentTimeMillis();
        ApiClient.enqueue(service.getAdDecision(uri, transId, contentId, requestId, "HANDHELD", "Mobile.ONME", getDisplayUserId()), callback);
    }

}
