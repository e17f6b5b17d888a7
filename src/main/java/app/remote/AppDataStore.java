package app.remote;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.manager.AuthManager;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.CampaignGroupData;
import com.belretra.viettelottcommons.resource.Category;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.resource.response.CampaignGroupRes;
import com.belretra.viettelottcommons.serviceMethod.acms.campaign.CampaignMethod;

import java.util.ArrayList;
import java.util.HashMap;

import app.constants.CacheCleaner;
import retrofit2.Call;

/**
 * Singleton that keeps the home screen's data: the campaign groups (rows of campaigns, by group
 * id) last loaded, the copy of them that the screens show and edit (refreshHomeData makes it
 * again from the loaded groups) and, per category, the VOD shown for it.
 */
public class AppDataStore {

    /** The group of the home screen's campaigns. */
    public static final String CAMPAIGN_KEY = "ONME";
    /** The group of the user's resume row. */
    public static final String RESUME_KEY = "ONME_RESUME";

    public static AppDataStore instance = new AppDataStore();

    public CampaignGroupRes campaignGroups = null;
    public CampaignGroupRes store = null;
    public HashMap<String, Vod> vods = new HashMap<>();

    public static AppDataStore getInstance() {
        return instance;
    }

    /**
     * Requests the campaign groups ids and keeps them (and a copy to show) before the callback
     * gets the CampaignGroupRes.
     */
    public void requestCampaignGroups(ArrayList<String> ids, final WindmillCallback callback) {
        StringBuilder joined = new StringBuilder();
        for (String id : ids) {
            if (joined.length() > 0) joined.append(',');
            joined.append(id);
        }
        CampaignMethod service = CacheCleaner.getRetrofitClient().createService(CampaignMethod.class);
        ApiClient.enqueue(service.getCampaignGroups(AuthManager.getActiveToken(), joined.toString()), new WindmillCallback<CampaignGroupRes>() {
            @Override
            public void onSuccess(CampaignGroupRes result) {
                campaignGroups = result;
                refreshHomeData();
                if (callback != null) callback.onSuccess(result);
            }

            @Override
            public void onError(ApiError error) {
                if (callback != null) callback.onError(error);
            }

            @Override
            public void onFailure(Call<CampaignGroupRes> call, Throwable t) {
                if (callback != null) callback.onFailure(call, t);
            }
        });
    }

    /**
     * Makes the copy shown again from the groups last loaded, undoing the screens' edits.
     */
    public void refreshHomeData() {
        store = campaignGroups == null ? null : new CampaignGroupRes(campaignGroups);
    }

    /**
     * The campaign groups last loaded; null before any.
     */
    public CampaignGroupRes getCampaignGroups() {
        return campaignGroups;
    }

    /**
     * The copy of the campaign groups that the screens show; null before any are loaded.
     */
    public CampaignGroupRes getStore() {
        return store;
    }

    /**
     * How many campaigns the home group shown holds.
     */
    public int getCampaignCount() {
        if (store == null || store.getData() == null) return 0;
        CampaignGroupData group = store.getData(CAMPAIGN_KEY);
        return group == null || group.getData() == null ? 0 : group.getData().size();
    }

    // The VOD shown for a category

    public void putVod(Category category, Vod vod) {
        vods.put(category.getId(), vod);
    }

    public Vod getVod(String categoryId) {
        return vods.get(categoryId);
    }

    public boolean containsVod(String categoryId) {
        return vods.containsKey(categoryId);
    }
}
