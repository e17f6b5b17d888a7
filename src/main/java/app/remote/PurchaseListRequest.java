package app.remote;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.manager.AuthManager;
import com.belretra.viettelottcommons.serviceMethod.acms.purchase.PurchaseMethod;

import app.constants.CacheCleaner;

/**
 * Singleton that asks the server to buy a product or to change the status of a purchase. What is
 * bought is the server's answer alone.
 */
public class PurchaseListRequest {

    public static PurchaseListRequest instance = new PurchaseListRequest();

    public static PurchaseListRequest getInstance() {
        return instance;
    }

    public void requestPurchase(String productId, int period, String unit, String coupon, String password, WindmillCallback callback) {
        PurchaseMethod service = CacheCleaner.getRetrofitClient().createService(PurchaseMethod.class);
        ApiClient.enqueue(service.requestPurchase(AuthManager.getActiveToken(), productId, period, unit, coupon, password), callback);
    }

    public void changePurchaseStatus(String purchaseId, String status, String password, WindmillCallback callback) {
        PurchaseMethod service = CacheCleaner.getRetrofitClient().createService(PurchaseMethod.class);
        ApiClient.enqueue(service.changePurchaseStatus(purchaseId, AuthManager.getActiveToken(), status, password), callback);
    }
}
