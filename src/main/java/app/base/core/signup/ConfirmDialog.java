package app.base.core.signup;

import android.app.Dialog;
import android.os.Bundle;

import com.belretra.viettelphone.onme.R;

import app.signup.MessageDialog;

/**
 * A message dialog that asks yes or no: without button texts in the arguments its buttons read OK
 * (button1) and Cancel (button2).
 */
public class ConfirmDialog extends MessageDialog {

    public static final String TAG = ConfirmDialog.class.getSimpleName();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        if (args.getString(ARG_POSITIVE_TEXT) == null) args.putString(ARG_POSITIVE_TEXT, getString(R.string.ok));
        if (args.getString(ARG_NEGATIVE_TEXT) == null) args.putString(ARG_NEGATIVE_TEXT, getString(R.string.cancel));
        setArguments(args);
        return super.onCreateDialog(savedInstanceState);
    }
}
