package com.belretra.viettelottcommons.resource.response;

import java.util.ArrayList;

/**
 * What the user paid this period (by price type) against the spending limit.
 */
public class PaidAmountRes {

    public static final String TYPE_TOTAL = "total";
    public static final String TYPE_DISCOUNT = "discount";

    public int limit = 0;
    public ArrayList<Price> prices = null;

    public static class Price {
        public String type = null;
        public float value = 0;
    }

    public int getLimitValue() {
        return limit;
    }

    /**
     * The value of the price of that type; 0 when there is none.
     */
    public float getPriceValue(String type) {
        if (prices != null) {
            for (Price price : prices) {
                if (type.equals(price.type)) {
                    return price.value;
                }
            }
        }
        return 0;
    }
}
