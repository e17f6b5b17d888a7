/*
 * Fills the shared subscription layout with a fixed notice title and message and shows only
 * btnConfirm, whose click goes to the base class's click listener.
 */
package app.base.common.signup;

import android.app.Dialog;

import com.belretra.viettelphone.onme.R;

/**
 * Tells that a purchase request has been sent; btnConfirm closes it.
 */
public class PurchaseNoticeDialog extends SubscriptionDialog {

    public static final String TAG = PurchaseNoticeDialog.class.getSimpleName();

    @Override
    protected int[] getButtons() {
        return new int[]{R.id.btnConfirm};
    }

    @Override
    protected void bind(Dialog dialog) {
        setText(dialog, R.id.title, getString(R.string.notice));
        setText(dialog, R.id.message, getString(R.string.purchase_notice_message));
    }
}
