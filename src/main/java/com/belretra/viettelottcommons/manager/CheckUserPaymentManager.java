/*
 * Lazily created singleton that checks a paid amount against a limit and checks a point balance,
 * and reports each result at once through a callback. A null amount or a null listener ends the
 * call without a callback.
 */
package com.belretra.viettelottcommons.manager;

import com.belretra.viettelottcommons.resource.response.PaidAmountRes;

public class CheckUserPaymentManager{

    public static synchronized CheckUserPaymentManager getInstance() {
        if (instance == null) {
            instance = new CheckUserPaymentManager();
        }
        return instance;
    }
    public static CheckUserPaymentManager instance;

    public interface paymentCheckListener{
        public void onResult(boolean isMobileCharge, float price);
    }

    public interface pointAvailableListener{
        public void onResult(boolean available);
    }

    public void checkPaymentLimit(PaidAmountRes paidAmount, paymentCheckListener paymentListener){
        if (paidAmount == null){
            return;
        }

        int limit = paidAmount.getLimitValue();
        float totalPrice = paidAmount.getPriceValue(PaidAmountRes.TYPE_TOTAL);
        float discountPrice = paidAmount.getPriceValue(PaidAmountRes.TYPE_DISCOUNT);

        if (paymentListener == null){
            return;
        }

        // The net price is the total minus the discount; with limit 100, total 120 and discount 30
        // the net is 90, so the listener receives true and 100.0, with the limit passed as the
        // price.
        paymentListener.onResult(!(limit < (totalPrice - discountPrice)), limit);
    }

    public void checkPointsAvailable(float userPoints, pointAvailableListener pointAvailableListener){
        if (pointAvailableListener == null){
            return;
        }

        // The listener receives true when userPoints is zero or negative and false when it is
        // positive.
        pointAvailableListener.onResult(!(userPoints > 0));
    }
}
