/*
 * One bonus tier: an amount range, a bonus rate and amount, and an input flag.
 */
package com.belretra.viettelottcommons.resource.wallet;

public class PromotionItem {
    public int start_amount;
    /**
     * Promotion.findItem treats a value of zero or less as having no upper limit.
     */
    public int end_amount;
    public int bonus_rate;
    public int bonus_amount;
    public boolean input;


    public int getBonus_amount() {
        return bonus_amount;
    }

    public int getBonus_rate() {
        return bonus_rate;
    }

    public int getEnd_amount() {
        return end_amount;
    }

    public int getStart_amount() {
        return start_amount;
    }

    public boolean isInput() {
        return input;
    }
}
