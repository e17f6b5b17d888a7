package com.belretra.viettelottcommons.resource;

import com.belretra.viettelottcommons.resource.wallet.PromotionItem;

/**
 * An amount to top up, and the bonus that a method's promotion gives for it.
 */
public class ChargeAmountObj {

    public int amount;

    public ChargeAmountObj(int amount) {
        this.amount = amount;
    }

    public int getAmount() {
        return amount;
    }

    private PromotionItem findPromotion(WalletTopupMethod method) {
        if (method == null || method.getPromotion() == null) {
            return null;
        }
        return method.getPromotion().findItem(amount);
    }

    /**
     * The bonus amount of the tier, else its rate applied to the amount; 0 without a promotion.
     */
    public int getBonusMoney(WalletTopupMethod method) {
        PromotionItem item = findPromotion(method);
        if (item == null) {
            return 0;
        }
        return item.getBonus_amount() > 0 ? item.getBonus_amount() : amount * item.getBonus_rate() / 100;
    }

    /**
     * The bonus as shown, e.g. "+10%" or "+5000"; "" without a bonus.
     */
    public String getBonusDisplay(WalletTopupMethod method) {
        PromotionItem item = findPromotion(method);
        if (item == null) {
            return "";
        }
        if (item.getBonus_rate() > 0) {
            return "+" + item.getBonus_rate() + "%";
        }
        return item.getBonus_amount() > 0 ? "+" + item.getBonus_amount() : "";
    }
}
