/*
 * Holds two integer balances, bonus and topup, read through getters; both default to 0.
 */
package com.belretra.viettelottcommons.resource.response;

public class InquireWalletRes {

    public int bonus;
    public int topup;

    public InquireWalletRes() {
    }

    public int getBonus() {
        return bonus;
    }

    public int getTopup() {
        return topup;
    }
}
