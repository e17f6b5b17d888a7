/*
 * Fills a title-less dialog from the purchase given to setPurchase. Both dates are formatted with
 * DateFormats.DISPLAY_DATE, and the payment is formatted through AmountFormatter. Both buttons
 * share one click handler that passes the clicked view to the listener, which must then dismiss
 * the dialog itself; with no listener, a click only dismisses. The dismiss listener runs after the
 * fragment's own dismissal, on every dismissal.
 */
package app.signup;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.belretra.viettelottcommons.resource.Purchase;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelphone.onme.R;

import app.datetime.AmountFormatter;
import app.datetime.DateFormats;

/**
 * One purchase of the history: the product, when it was bought and expires, and what was paid.
 * btnMoreDetail (to open the content) and btnCancel go to the button listener.
 */
public class PurchaseDetailDialog extends DialogFragment {

    public static final String TAG = PurchaseDetailDialog.class.getSimpleName();

    public Purchase purchase;
    public Vod vod;
    public View.OnClickListener buttonListener;
    public DialogInterface.OnDismissListener dismissListener;

    /**
     * purchase must be set before the dialog is created, because onCreateDialog dereferences it
     * without a null check.
     */
    public void setPurchase(Purchase purchase, Vod vod) {
        this.purchase = purchase;
        this.vod = vod;
    }

    public void setOnButtonClickListener(View.OnClickListener listener) {
        buttonListener = listener;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_purchase_detail);
        ((TextView) dialog.findViewById(R.id.title)).setText(purchase.getProductName());
        ((TextView) dialog.findViewById(R.id.message)).setText(getString(R.string.purchase_detail_message,
                AmountFormatter.formatDate(purchase.getPurchasedDate(), DateFormats.DISPLAY_DATE),
                AmountFormatter.formatDate(purchase.getExpireDate(), DateFormats.DISPLAY_DATE),
                AmountFormatter.formatAmount(purchase.getPaymentValue())));
        // One handler serves both buttons; the listener tells btnMoreDetail from btnCancel by the
        // view it receives.
        View.OnClickListener onButton = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonListener != null) {
                    buttonListener.onClick(v);
                } else {
                    dismissAllowingStateLoss();
                }
            }
        };
        dialog.findViewById(R.id.btnMoreDetail).setOnClickListener(onButton);
        dialog.findViewById(R.id.btnCancel).setOnClickListener(onButton);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // super runs first, so the fragment finishes dismissing before the caller's listener is
        // told.
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }
}
