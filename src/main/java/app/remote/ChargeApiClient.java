package app.remote;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.manager.AuthManager;
import com.belretra.viettelottcommons.resource.ChargeAmountObj;
import com.belretra.viettelottcommons.resource.WalletTopupMethod;
import com.belretra.viettelottcommons.serviceMethod.acms.wallet.WalletMethod;

import app.constants.CacheCleaner;

/**
 * Singleton for the wallet: its balance, charging methods and top-up history (asked through
 * TopupManager, the InquireApi) and charges. Charging is the server's work; nothing is credited
 * here.
 */
public class ChargeApiClient {

    public static final String WALLET_URL = "/api1/wallet";
    public static final String METHODS_URL = "/api1/wallet/methods";
    public static final String TOPUPS_URL = "/api1/wallet/topups";

    public static ChargeApiClient instance = new ChargeApiClient();

    public static ChargeApiClient getInstance() {
        return instance;
    }

    private static String withToken(String url) {
        return url + "?access_token=" + AuthManager.getActiveToken();
    }

    public void getWallet(WindmillCallback callback) {
        TopupManager.getInstance().fetchDetails(withToken(WALLET_URL), callback);
    }

    public void getChargingMethods(WindmillCallback callback) {
        TopupManager.getInstance().fetchSummary(withToken(METHODS_URL), callback);
    }

    public void getTopupHistory(long since, long until, int offset, int limit, WindmillCallback callback) {
        TopupManager.getInstance().fetchPagedList(withToken(TOPUPS_URL), since, until, offset, limit, callback);
    }

    public void charge(String promoCode, String phoneNumber, ChargeAmountObj amount, WalletTopupMethod method, WindmillCallback callback) {
        WalletMethod service = CacheCleaner.getRetrofitClient().createService(WalletMethod.class);
        ApiClient.enqueue(service.charge(AuthManager.getActiveToken(), method == null ? null : method.getMethod(),
                amount.getAmount(), phoneNumber, promoCode), callback);
    }
}
