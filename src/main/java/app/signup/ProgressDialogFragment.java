package app.signup;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.belretra.viettelphone.onme.R;

/**
 * A spinner shown while a request runs. It cannot be cancelled by the user; the caller dismisses
 * it when the request ends. isDialogShowing tells whether it is on screen.
 */
public class ProgressDialogFragment extends DialogFragment {

    public static final String className = ProgressDialogFragment.class.getName();

    private boolean showRequested;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_progress);
        setCancelable(false);
        return dialog;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        if (isAdded() || manager.isStateSaved()) return;
        super.show(manager, tag);
        showRequested = true;
    }

    @Override
    public void dismiss() {
        if (isAdded() || showRequested) {
            showRequested = false;
            dismissAllowingStateLoss();
        }
    }

    public boolean isDialogShowing() {
        return getDialog() != null && getDialog().isShowing();
    }
}
