/*
 * Fills the shared subscription layout for a change of period. getButtons shows the change and
 * cancel buttons. bind builds the message from the product name, the durations of both periods and
 * the target period's price for that product.
 */
package app.base.common.signup;

import android.app.Dialog;

import com.belretra.viettelottcommons.resource.Product;
import com.belretra.viettelottcommons.resource.RentalPeriods;
import com.belretra.viettelphone.onme.R;

/**
 * Asks before a subscription moves from its current rental period to another, naming both and the
 * new price (change_subscription_button confirms).
 */
public class ChangeSubscriptionDialog extends SubscriptionDialog {

    public static final String TAG = ChangeSubscriptionDialog.class.getSimpleName();

    public RentalPeriods currentPeriod;
    public RentalPeriods targetPeriod;
    public Product product;

    /**
     * bind reads these fields when the dialog is created, so call this before showing; any of them
     * may be null.
     */
    public void setData(RentalPeriods currentPeriod, RentalPeriods targetPeriod, Product product) {
        this.currentPeriod = currentPeriod;
        this.targetPeriod = targetPeriod;
        this.product = product;
    }

    @Override
    protected int[] getButtons() {
        return new int[]{R.id.change_subscription_button, R.id.btnCancel};
    }

    @Override
    protected void bind(Dialog dialog) {
        setText(dialog, R.id.title, getString(R.string.subscription_change_period));
        // Each missing value becomes "-", so all four format arguments are always supplied.
        setText(dialog, R.id.message, getString(R.string.subscription_change_message, product == null ? "-" : product.getName(),
                currentPeriod == null ? "-" : currentPeriod.getDurationString(getActivity()),
                targetPeriod == null ? "-" : targetPeriod.getDurationString(getActivity()),
                targetPeriod == null ? "-" : targetPeriod.getPriceString(product)));
    }
}
