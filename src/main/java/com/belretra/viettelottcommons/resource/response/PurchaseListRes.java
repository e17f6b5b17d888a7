package com.belretra.viettelottcommons.resource.response;

import com.belretra.viettelottcommons.resource.Product;
import com.belretra.viettelottcommons.resource.Purchase;
import com.belretra.viettelottcommons.resource.RentalPeriods;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The user's purchases, with the programmes of the single ones in programList.
 */
public class PurchaseListRes {

    public int total = 0;
    public ArrayList<Purchase> data = null;
    public ProgramList programList = null;
    public String summary = null;
    public transient HashMap<String, Purchase> hashPurchase = null;

    public ArrayList<Purchase> getData() {
        return data;
    }

    public ProgramList getProgramList() {
        return programList;
    }

    public String getSummary() {
        return summary;
    }

    public int getTotal() {
        return total;
    }

    /**
     * Indexes the purchases by product id; a later purchase of a product replaces an earlier one.
     */
    public void initHashPurchase() {
        hashPurchase = new HashMap<>();
        if (data == null) {
            return;
        }
        for (Purchase purchase : data) {
            if (purchase != null && purchase.getProductId() != null) {
                hashPurchase.put(purchase.getProductId(), purchase);
            }
        }
    }

    public Purchase getPurchase(String productId) {
        if (hashPurchase == null) {
            initHashPurchase();
        }
        return hashPurchase.get(productId);
    }

    /**
     * Some product of the list has a purchase that hasn't expired.
     */
    public boolean checkPurchased(ArrayList<Product> products) {
        if (products != null) {
            for (Product product : products) {
                Purchase purchase = getPurchase(product.getId());
                if (purchase != null && purchase.isActive()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The rental period bought for the first product of the list that has one.
     */
    public RentalPeriods getPurchasedRental(ArrayList<Product> products) {
        if (products != null) {
            for (Product product : products) {
                RentalPeriods rental = product.getPeriodPuchased(this);
                if (rental != null) {
                    return rental;
                }
            }
        }
        return null;
    }
}
