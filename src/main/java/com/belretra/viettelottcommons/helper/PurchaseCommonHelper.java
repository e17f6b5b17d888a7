package com.belretra.viettelottcommons.helper;

import androidx.fragment.app.FragmentManager;

import com.belretra.viettelottcommons.activity.GlobalActivity;
import com.belretra.viettelottcommons.resource.Product;
import com.belretra.viettelottcommons.resource.RentalPeriods;

/**
 * Picks the package of a purchase made while another subscription is owned: the product with the
 * period chosen for it, handed to the callback as a renewal. The callback's caller confirms it.
 */
public class PurchaseCommonHelper {

    public interface PackageSelectCallback {
        void onPackageSelected(Product product, RentalPeriods rentalPeriod, boolean isRenewal);
    }

    public final GlobalActivity activity;
    public final FragmentManager fragmentManager;
    public final Product product;
    public final String source;
    public RentalPeriods selectedPeriod;
    public PackageSelectCallback callback;

    public PurchaseCommonHelper(GlobalActivity activity, FragmentManager fragmentManager, Product product, String source) {
        this.activity = activity;
        this.fragmentManager = fragmentManager;
        this.product = product;
        this.source = source;
    }

    public void setSelectedPeriod(RentalPeriods selectedPeriod) {
        this.selectedPeriod = selectedPeriod;
    }

    public void setPurchaseCallback(PackageSelectCallback callback) {
        this.callback = callback;
    }

    /**
     * Hands the product and its chosen period on; with no callback set nothing happens.
     */
    public void start() {
        if (callback != null) {
            callback.onPackageSelected(product, selectedPeriod, true);
        }
    }
}
