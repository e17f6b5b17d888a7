/*
 * Requests game client information for one game id, passing the access token, the client id and
 * the fixed "ONME" value. The result goes to a WindmillCallback: the body on a 2xx status, a
 * parsed ApiError on other statuses, and the call and throwable on a transport failure.
 */
package app.remote;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.manager.AuthManager;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.response.GameClientInfoRes;
import com.belretra.viettelottcommons.serviceMethod.acms.game.GameMethod;

import app.core.common.AppConfig;
import app.constants.CacheCleaner;
import app.datetime.ApiErrorParser;
import app.datetime.Logger;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GameClientLoader {

    public static GameClientLoader instance = new GameClientLoader();

    public static GameClientLoader getInstance(){
        return instance;
    }


    public void fetchGameClientInfo(final WindmillCallback callback, String id) {

        GameMethod service = CacheCleaner.getRetrofitClient().createService(GameMethod.class);
        // This request uses getAccessToken, while the other loaders here use getActiveToken or
        // getDefaultToken.
        Call<GameClientInfoRes> call = service.getGameClientInfo(AuthManager.getAccessToken(), AppConfig.clientId, "ONME", id);
        call.enqueue(new Callback<GameClientInfoRes>() {
            @Override
            public void onResponse(Call<GameClientInfoRes> call, Response<GameClientInfoRes> response) {

                // Without a callback the received response is ignored.
                if (callback == null) return;

                if (response.isSuccessful()) {

                    Logger.log("handleGameClient", "response.isSuccessful");

                    callback.onSuccess(response.body());
                } else {
                    ApiError error = ApiErrorParser.parse(response);
                    callback.onError(error);
                }
            }

            @Override
            public void onFailure(Call<GameClientInfoRes> call, Throwable t) {

                // The failure is logged before the null check, so it is recorded even when no
                // callback was given.
                Logger.log("handleGameClient", "response Failure");
                if (callback == null) return;
                callback.onFailure(call, t);
            }
        });
    }
}
