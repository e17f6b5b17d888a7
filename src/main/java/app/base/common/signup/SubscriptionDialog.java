package app.base.common.signup;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.belretra.viettelphone.onme.R;

/**
 * The wallet's subscription dialogs: a title, a message and the buttons (by id) that the kind of
 * dialog offers, all going to the click listener. Each kind says which of the layout's buttons it
 * shows and fills the rest of the content itself.
 */
public abstract class SubscriptionDialog extends DialogFragment {

    public static final int[] BUTTONS = {R.id.btnConfirm, R.id.change_subscription_button,
            R.id.stop_subscription_button, R.id.btnCancelSubscription, R.id.btnChangeChargePeriod, R.id.btnCancel};

    public View.OnClickListener clickListener;
    public DialogInterface.OnDismissListener dismissListener;

    public void setOnClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
    }

    /** The ids of the buttons this dialog shows. */
    protected abstract int[] getButtons();

    /** Sets the title, the message and anything else the dialog shows. */
    protected abstract void bind(Dialog dialog);

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_subscription);
        dialog.findViewById(R.id.period_group).setVisibility(View.GONE);
        View.OnClickListener onButton = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(v);
                } else {
                    dismissAllowingStateLoss();
                }
            }
        };
        for (int id : BUTTONS) {
            View button = dialog.findViewById(id);
            button.setVisibility(View.GONE);
            button.setOnClickListener(onButton);
        }
        for (int id : getButtons()) {
            dialog.findViewById(id).setVisibility(View.VISIBLE);
        }
        bind(dialog);
        return dialog;
    }

    protected static void setText(Dialog dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }
}
