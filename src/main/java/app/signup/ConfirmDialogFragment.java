/*
 * Builds a title-less dialog whose title and message depend on which setter filled the fields: a
 * charge amount takes priority over a product, which takes priority over the plain product-name
 * case. Both buttons share one click handler that forwards the clicked view to the listener, so
 * the listener must tell the buttons apart and dismiss the dialog itself. With no listener, either
 * button just closes the dialog. The fields are read only in onCreateDialog, so they must be set
 * before the dialog is created.
 */
package app.signup;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.belretra.viettelottcommons.resource.ChargeAmountObj;
import com.belretra.viettelottcommons.resource.Product;
import com.belretra.viettelottcommons.resource.RentalPeriods;
import com.belretra.viettelottcommons.resource.WalletTopupMethod;
import com.belretra.viettelphone.onme.R;

import app.datetime.AmountFormatter;

/**
 * Asks to confirm a wallet action before it is sent: a top-up (setCharge), cancelling a purchase
 * or subscribing it again (setData with a product name and whether the change cancels) or
 * renewing a package for a rental period (setData with the product). The confirm and cancel
 * buttons (btnConfirm, btnCancel) go to the listener.
 */
public class ConfirmDialogFragment extends DialogFragment {

    public static final String TAG = ConfirmDialogFragment.class.getSimpleName();

    public ChargeAmountObj chargeAmount;
    public WalletTopupMethod topupMethod;
    public String productName;
    public boolean finalChange;
    public Product product;
    public RentalPeriods period;
    public View.OnClickListener listener;

    /**
     * Top-up mode; method may be null, and then the bonus shown is zero.
     */
    public void setCharge(ChargeAmountObj chargeAmount, WalletTopupMethod method) {
        this.chargeAmount = chargeAmount;
        this.topupMethod = method;
    }

    public void setData(String productName, boolean finalChange) {
        this.productName = productName;
        this.finalChange = finalChange;
    }

    /**
     * Renew mode. The title switches to renew as soon as product is set, but the renew message
     * needs both product and period.
     */
    public void setData(Product product, RentalPeriods period) {
        this.product = product;
        this.period = period;
    }

    public void setOnConfirmListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * This setter and the next are aliases of setOnConfirmListener and replace the same single
     * listener.
     */
    public void setOnButtonClickListener(View.OnClickListener listener) {
        setOnConfirmListener(listener);
    }

    public void setOnClickListener(View.OnClickListener listener) {
        setOnConfirmListener(listener);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirm);
        ((TextView) dialog.findViewById(R.id.title)).setText(getTitle());
        ((TextView) dialog.findViewById(R.id.message)).setText(getMessage(getActivity()));
        View.OnClickListener onButton = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                } else {
                    dismissAllowingStateLoss();
                }
            }
        };
        dialog.findViewById(R.id.btnConfirm).setOnClickListener(onButton);
        dialog.findViewById(R.id.btnCancel).setOnClickListener(onButton);
        return dialog;
    }

    /**
     * Picks the title by priority: chargeAmount first, then product, and otherwise finalChange
     * chooses between the cancel and subscribe titles.
     */
    private int getTitle() {
        if (chargeAmount != null) return R.string.charge_confirm_title;
        if (product != null) return R.string.renew;
        return finalChange ? R.string.purchase_cancel_title : R.string.subscribeSubcription;
    }

    public String getMessage(Context context) {
        if (chargeAmount != null) {
            // With no top-up method the bonus is taken as 0 without asking chargeAmount.
            int bonus = topupMethod == null ? 0 : chargeAmount.getBonusMoney(topupMethod);
            return context.getString(R.string.charge_confirm_message,
                    AmountFormatter.format(chargeAmount.getAmount()), AmountFormatter.format(bonus));
        }
        // A product without a period falls through to the product-name message below, which uses
        // productName and finalChange.
        if (product != null && period != null) {
            return context.getString(R.string.renew_confirm_message, product.getName(),
                    period.getPriceString(product), period.getDurationString(context));
        }
        // With no product name the message is only the cancel or subscribe text; otherwise the
        // name sits on its own line above it.
        return (productName == null ? "" : productName + "\n")
                + context.getString(finalChange ? R.string.purchase_cancel_message : R.string.purchase_subscribe_message);
    }
}
