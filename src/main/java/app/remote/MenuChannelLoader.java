/*
 * Fetches one page of channels for a menu, twelve per page. It builds the menu's channel path and
 * sends the active token, the page size, the page number, the minimal tab list from MenuTabs and
 * the "long" list type. The outcome reaches the callback as the body, a parsed ApiError, or the
 * transport failure.
 */
package app.remote;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.manager.AuthManager;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.response.ChannelRes;
import com.belretra.viettelottcommons.serviceMethod.acms.category.MenuMethod;

import app.constants.CacheCleaner;
import app.datetime.ApiErrorParser;
import app.support.MenuTabs;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MenuChannelLoader {

    public static MenuChannelLoader instance = new MenuChannelLoader();

    /**
     * Sent with every request, so callers paging through results change pageNum while this value
     * stays at 12.
     */
    public final int pageSize = 12;

    public static MenuChannelLoader getInstance(){
        return instance;
    }

    public void loadChannels(String menuId, int pageNum, final WindmillCallback callback) {

        MenuMethod service = CacheCleaner.getRetrofitClient().createService(MenuMethod.class);

        // minimal
        java.util.ArrayList<String> tabs = MenuTabs.getInstance().getMinimalTabs();

        // menuId is placed in the path as given; for example, "42" gives
        // "/api1/contents/menus/42/channels".
        Call<ChannelRes> call = service.getMenuChannels("/api1/contents/menus" + "/" + menuId + "/channels", AuthManager.getActiveToken(), pageSize, pageNum, tabs, "long");

        call.enqueue(new Callback<ChannelRes>() {
            @Override
            public void onResponse(Call<ChannelRes> call, Response<ChannelRes> response) {

                if (callback == null) return;

                if (response.isSuccessful()) {
                    callback.onSuccess(response.body());
                } else {
                    ApiError error = ApiErrorParser.parse(response);
                    callback.onError(error);
                }

            }

            @Override
            public void onFailure(Call<ChannelRes> call, Throwable t) {
                if (callback == null) return;
                callback.onFailure(call, t);
            }
        });
    }

}
