package app.base.common.signup;

import android.app.Dialog;

import com.belretra.viettelottcommons.resource.Product;
import com.belretra.viettelottcommons.resource.Purchase;
import com.belretra.viettelphone.onme.R;

/**
 * What can be done with a running subscription: cancel it (btnCancelSubscription) and, when the
 * package has other periods, change its period (btnChangeChargePeriod).
 */
public class SubscriptionOptionsDialog extends SubscriptionDialog {

    public static final String TAG = SubscriptionOptionsDialog.class.getSimpleName();

    public Purchase purchase;
    public Product product;
    public boolean canChangePeriod;
    public boolean renewal;

    public void setData(Purchase purchase, Product product, boolean canChangePeriod, boolean renewal) {
        this.purchase = purchase;
        this.product = product;
        this.canChangePeriod = canChangePeriod;
        this.renewal = renewal;
    }

    @Override
    protected int[] getButtons() {
        return canChangePeriod
                ? new int[]{R.id.btnCancelSubscription, R.id.btnChangeChargePeriod, R.id.btnCancel}
                : new int[]{R.id.btnCancelSubscription, R.id.btnCancel};
    }

    @Override
    protected void bind(Dialog dialog) {
        setText(dialog, R.id.title, purchase != null ? purchase.getProductName() : product == null ? "-" : product.getName());
        setText(dialog, R.id.message, "");
        // a cancelled subscription's change subscribes it again, as its wallet row says
        if (purchase != null && purchase.isCanceled()) {
            setText(dialog, R.id.btnCancelSubscription, dialog.getContext().getString(R.string.subscribeSubcription));
        }
    }
}
