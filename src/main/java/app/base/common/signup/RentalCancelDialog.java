/*
 * Fills the shared subscription layout for stopping a renewal. The stop and cancel buttons show,
 * and the message names the product and the period's duration, each given as "-" when missing.
 */
package app.base.common.signup;

import android.app.Dialog;

import com.belretra.viettelottcommons.resource.Product;
import com.belretra.viettelottcommons.resource.RentalPeriods;
import com.belretra.viettelphone.onme.R;

/**
 * Asks before a package's renewal for its rental period is stopped (stop_subscription_button).
 */
public class RentalCancelDialog extends SubscriptionDialog {

    public static final String TAG = RentalCancelDialog.class.getSimpleName();

    public RentalPeriods period;
    public Product product;

    /**
     * bind reads these fields when the dialog is created, so call this before showing.
     */
    public void setData(RentalPeriods period, Product product) {
        this.period = period;
        this.product = product;
    }

    @Override
    protected int[] getButtons() {
        return new int[]{R.id.stop_subscription_button, R.id.btnCancel};
    }

    @Override
    protected void bind(Dialog dialog) {
        setText(dialog, R.id.title, getString(R.string.purchase_cancel_confirm_title));
        setText(dialog, R.id.message, getString(R.string.subscription_stop_message, product == null ? "-" : product.getName(),
                period == null ? "-" : period.getDurationString(getActivity())));
    }
}
