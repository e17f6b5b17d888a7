package app.remote;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.manager.AuthManager;
import com.belretra.viettelottcommons.resource.ChargeAmountObj;
import com.belretra.viettelottcommons.resource.WalletTopupMethod;
import com.belretra.viettelottcommons.serviceMethod.acms.wallet.WalletMethod;

import app.constants.CacheCleaner;
import app.core.common.AppConfig;

/**
 * Singleton for the wallet: its balance, charging methods and top-up history (asked through
 * TopupManager, the InquireApi) and charges. Charging is the server's work; nothing is credited
 * here.
 */
public class ChargeApiClient {

    public static final String WALLET_URL = "/api1/wallet";
    public static final String METHODS_URL = "/api1/wallet/methods";
    public static final String TOPUPS_URL = "/api1/wallet/topups";
    public static final String OTP_URL = "/api1/wallet/otp";
    public static final String SCARDS_URL = "/api1/wallet/scards";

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

    /**
     * Sends an OTP to the phone that pays a top-up (the phone method).
     */
    public void requestOtp(String phoneNumber, WindmillCallback callback) {
        TopupManager.getInstance().sendVerificationCode(withToken(OTP_URL), phoneNumber, callback);
    }

    /**
     * Tops up the wallet with the code of a scratch card; the result is a ChargedResult.
     */
    public void redeemCard(String code, WindmillCallback callback) {
        TopupManager.getInstance().redeemScratchCard(withToken(SCARDS_URL), code, null, AppConfig.caller, callback);
    }

    /**
     * Tops up the wallet by amount, paid by the phone with the OTP sent to it (requestOtp).
     */
    public void charge(String phoneNumber, String otp, ChargeAmountObj amount, WalletTopupMethod method, WindmillCallback callback) {
        WalletMethod service = CacheCleaner.getRetrofitClient().createService(WalletMethod.class);
        ApiClient.enqueue(service.charge(AuthManager.getActiveToken(), method == null ? null : method.getMethod(),
                amount.getAmount(), phoneNumber, otp), callback);
    }
}
