/*
 * Fetches the "user.terms" configuration and keeps the Vietnamese and English agreement texts in a
 * shared map. getAgreement picks the text that matches AppConfig.language. A successful fetchTerms
 * must come first; until then the map is empty and getAgreement returns null. fetchAndroidVersion
 * sends a config request but does not read the response body.
 */
package app.remote;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.manager.AuthManager;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.response.ConfigListRes;
import com.belretra.viettelottcommons.serviceMethod.acms.platform.ConfigMethod;

import java.util.HashMap;

import app.core.common.AppConfig;
import app.constants.CacheCleaner;
import app.datetime.ApiErrorParser;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AgreementConfig {

    public static AgreementConfig instance = new AgreementConfig();
    public final String vieKey = "onme.agree.vie";
    public final String engKey = "onme.agree.eng";
    /**
     * Filled only by storeAgreements, so it holds at most the two keys above.
     */
    public HashMap<String, String> agreements = new HashMap<>();

    public static AgreementConfig getInstance() {
        return instance;
    }

    public void fetchTerms(final WindmillCallback callback) {

        ConfigMethod service = CacheCleaner.getRetrofitClient().createService(ConfigMethod.class);
        Call<ConfigListRes> call = service.getConfig(AuthManager.getActiveToken(), "user.terms");
        call.enqueue(new Callback<ConfigListRes>() {
            @Override
            public void onResponse(Call<ConfigListRes> call, Response<ConfigListRes> response) {

                if (callback == null) return;

                if (response.isSuccessful()) {


                    // The map is updated before the callback runs, so a callback that calls
                    // getAgreement already sees the new text.
                    storeAgreements(response.body());

                    callback.onSuccess(response.body());
                } else {
                    ApiError error = ApiErrorParser.parse(response);
                    callback.onError(error);
                }
            }

            @Override
            public void onFailure(Call<ConfigListRes> call, Throwable t) {
                if (callback == null) return;
                callback.onFailure(call, t);
            }
        });
    }

    public void fetchAndroidVersion(final WindmillCallback callback) {

        ConfigMethod service = CacheCleaner.getRetrofitClient().createService(ConfigMethod.class);
        Call<ConfigListRes> call = service.getConfig(AuthManager.getActiveToken(), "onme.version.android.phone");
        call.enqueue(new Callback<ConfigListRes>() {
            @Override
            public void onResponse(Call<ConfigListRes> call, Response<ConfigListRes> response) {

                // Every HTTP status, including error statuses, reaches onSuccess here with a null
                // argument.
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onFailure(Call<ConfigListRes> call, Throwable t) {
                if (callback != null) {
                    callback.onFailure(call, t);
                }
            }
        });
    }

    public void storeAgreements(ConfigListRes res) {

        // Each entry of data is asked for both keys and writes to the same two map keys, so the
        // values from the last entry remain. With an empty list, the map keeps its earlier
        // contents.
        int length = res.getData().size();

        for (int i=0; i < length; i++) {
            agreements.put(vieKey, res.getData().get(i).getValue(vieKey));
            agreements.put(engKey, res.getData().get(i).getValue(engKey));
        }
    }

    public String getAgreement() {

        // Any language other than "eng" falls back to the Vietnamese text.
        if (AppConfig.language.equals("eng")) {
            return agreements.get(engKey);
        }
        else {
            return agreements.get(vieKey);
        }
    }
}
