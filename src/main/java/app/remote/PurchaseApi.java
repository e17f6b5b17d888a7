/*
 * Each method builds a PurchaseMethod service from the shared Retrofit client and hands the
 * resulting call to ApiClient.enqueue. The active auth token is attached, and the result reaches
 * the caller's WindmillCallback.
 */
package app.remote;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.manager.AuthManager;
import com.belretra.viettelottcommons.serviceMethod.acms.purchase.PurchaseMethod;

import app.constants.CacheCleaner;

/**
 * Singleton that requests the user's purchases, wallets and additional packages.
 */
public class PurchaseApi {

    /**
     * Sent as the limit of every purchase-list page, so the page from offset 24 asks for items 24
     * through 47.
     */
    public static final int PAGE_SIZE = 24;

    public static PurchaseApi instance = new PurchaseApi();

    public static PurchaseApi getInstance() {
        return instance;
    }

    /**
     * A page of PAGE_SIZE purchases from offset: the VOD purchases when vod, else the packages.
     */
    public void getPurchaseList(int offset, boolean vod, WindmillCallback callback) {
        PurchaseMethod service = CacheCleaner.getRetrofitClient().createService(PurchaseMethod.class);
        // The token is read at each call rather than stored, so every request goes out for
        // whichever account is active at that moment.
        ApiClient.enqueue(service.getPurchaseList(AuthManager.getActiveToken(), vod ? "vod" : "package", offset, PAGE_SIZE), callback);
    }

    public void getWallet(WindmillCallback callback) {
        PurchaseMethod service = CacheCleaner.getRetrofitClient().createService(PurchaseMethod.class);
        ApiClient.enqueue(service.getWallet(AuthManager.getActiveToken()), callback);
    }

    public void getAdditionalPackages(WindmillCallback callback) {
        PurchaseMethod service = CacheCleaner.getRetrofitClient().createService(PurchaseMethod.class);
        ApiClient.enqueue(service.getAdditionalPackages(AuthManager.getActiveToken()), callback);
    }
}
