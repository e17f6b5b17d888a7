/*
 * Holds a count and a list of Product entries and can check them against a purchase list.
 */
package com.belretra.viettelottcommons.resource.response;

import com.belretra.viettelottcommons.resource.Product;

import java.util.ArrayList;

public class WalletRes {

    public int total = 0;
    public ArrayList<Product> data = null;

    /**
     * Returns true at the first onMe product whose id finds a purchase in res. Returns false for a
     * null or empty data list, or when nothing matches.
     */
    public boolean checkPurchaseOnMe(PurchaseListRes res) {
        if (data == null || data.isEmpty()) return false;
        for (Product product : data) {
            if (product.isOnMePackage()) {
                if (res.getPurchase(product.getId()) != null) return true;
            }
        }
        return false;
    }

    public ArrayList<Product> getData() {
        return data;
    }

    public int getTotal() {
        return total;
    }


}
