package app.base.common.datetime;

import com.belretra.viettelottcommons.resource.Product;
import com.belretra.viettelottcommons.resource.response.PurchaseListRes;

import java.util.ArrayList;

/**
 * Splits the wallet's packages: the subscriptions (ONME packages that are not single, trial or K+
 * ones) and the small packages, the other packages that are on sale or already bought.
 */
public class ProductFilter {

    public static ArrayList<Product> getSubscriptionProducts(ArrayList<Product> products) {
        if (products == null) return null;
        ArrayList<Product> result = new ArrayList<>();
        for (Product product : products) {
            if (product.isOnMeNormalPackage()) result.add(product);
        }
        return result;
    }

    public static ArrayList<Product> getSmallProducts(ArrayList<Product> products, PurchaseListRes purchases) {
        if (products == null) return null;
        ArrayList<Product> result = new ArrayList<>();
        for (Product product : products) {
            if (product.isOnMeNormalPackage() || product.isSingleProduct() || product.isTrialPackage()) continue;
            boolean bought = purchases != null && purchases.getData() != null && findPurchase(purchases, product);
            if (product.isPurchaseable() || bought) result.add(product);
        }
        return result;
    }

    private static boolean findPurchase(PurchaseListRes purchases, Product product) {
        purchases.initHashPurchase();
        return purchases.getPurchase(product.getId()) != null;
    }
}
