/*
 * Pairs a method name with its Promotion and an array of predefined amounts; getPredefined_amount
 * returns the stored array itself.
 */
package com.belretra.viettelottcommons.resource.wallet;

public class WalletMethod {
    public String method;
    public Promotion promotion;
    public int[] predefined_amount;

    public String getMethod() {
        return method;
    }

    public Promotion getPromotion() {
        return promotion;
    }

    public int[] getPredefined_amount() {
        return predefined_amount;
    }



}
