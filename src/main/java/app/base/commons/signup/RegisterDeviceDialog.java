package app.base.commons.signup;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.belretra.viettelphone.onme.R;

/**
 * Asks whether registered devices are removed so that this one can be registered; both buttons
 * report to the listener (RegisterDeviceClickListener), which tells them apart by view id.
 */
public class RegisterDeviceDialog extends DialogFragment {
    public static final String TAG = RegisterDeviceDialog.class.getSimpleName();

    /**
     * Read only in onCreateDialog, so set it before showing.
     */
    public View.OnClickListener listener = null;

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog_update_package_message);
        View root = dialog.getWindow().getDecorView();
        ((TextView) root.findViewById(R.id.txtMessage)).setText(R.string.register_device_message);
        root.findViewById(R.id.btnConfirm).setOnClickListener(listener);
        root.findViewById(R.id.btnCancel).setOnClickListener(listener);
        return dialog;
    }
}
