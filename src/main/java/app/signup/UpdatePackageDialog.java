/*
 * Shows an untitled dialog reporting how many packages need updating, with confirm and cancel
 * buttons wired to a listener supplied by the caller. Callers should set the count and listener
 * before the dialog is created, because onCreateDialog reads both only at that moment. When it is
 * dismissed, a hosting GlobalActivity is notified.
 */
package app.signup;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.belretra.viettelottcommons.activity.GlobalActivity;

import com.belretra.viettelphone.onme.R;
import app.datetime.Logger;

public class UpdatePackageDialog extends DialogFragment {
    public static final String TAG = UpdatePackageDialog.class.getSimpleName();
    public static final String ARG_PACKAGES = "PARAM_PACKAGES";
    public static final String ARG_IS_POINT_USER = "PARAM_IS_POINT_USER";
    public static final String CLASS_NAME = UpdatePackageDialog.class.getName();

    public int packageCount;
    /**
     * If this is still null when the dialog is built, both buttons get no click handler and
     * tapping them does nothing.
     */
    public View.OnClickListener listener = null;

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    public void setPackageCount(int count) {
        packageCount = count;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Logger.log(TAG, "onCreateDialog");
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Only taps outside are ignored; the back key can still cancel the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog_update_package_message);
        View decorView = dialog.getWindow().getDecorView();
        TextView text = decorView.findViewById(R.id.txtMessage);
        // The count is inserted as text, so a count of 3 fills the format placeholder with "3".
        text.setText(String.format(getString(R.string.update_package_message), "" + packageCount));
        // Both buttons report to the same listener, which tells them apart by view id
        decorView.findViewById(R.id.btnConfirm).setOnClickListener(listener);
        decorView.findViewById(R.id.btnCancel).setOnClickListener(listener);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        final FragmentActivity activity = getActivity();
        // Only a GlobalActivity host is told about the dismissal; any other host, or a detached
        // fragment, is skipped.
        if ((activity != null) && (activity instanceof GlobalActivity)) {
            ((GlobalActivity) activity).onDialogDismissed();
        }
    }
}
