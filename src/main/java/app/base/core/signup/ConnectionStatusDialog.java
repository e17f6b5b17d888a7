/*
 * Shows a notice whose message is chosen from SessionManager when the dialog is created: the
 * connected text with the set-top box name, or the disconnected text. The static isShowing flag is
 * raised in show and is not lowered in this class. btnok closes the dialog even after the host's
 * state is saved, and onDismiss forwards to dismissListener.
 */
package app.base.core.signup;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.belretra.viettelphone.onme.R;

import app.support.SessionManager;

/**
 * Tells whether a TV (set-top box) is connected, naming it when it is. isShowing is set while one
 * is on screen, so callers do not stack a second; the caller clears it in its dismiss listener.
 */
public class ConnectionStatusDialog extends DialogFragment {

    public static final String TAG = ConnectionStatusDialog.class.getSimpleName();

    /**
     * Static, so one flag is shared by every instance; nothing in this class sets it back to
     * false.
     */
    public static boolean isShowing = false;

    public DialogInterface.OnDismissListener dismissListener;

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Raised before the framework adds the dialog, so a caller checking it right after show
        // sees true.
        isShowing = true;
        super.show(manager, tag);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_notice);
        // The connection status is read once, here; a change while the dialog is open does not
        // update the message.
        SessionManager session = SessionManager.getInstance();
        ((TextView) dialog.findViewById(R.id.title)).setText(R.string.pairing_pop_title);
        ((TextView) dialog.findViewById(R.id.message)).setText(session.isConnected()
                ? getString(R.string.tvcon_connected_message, session.getStbName())
                : getString(R.string.tvcon_popup_disconnect_subtitle));
        dialog.findViewById(R.id.btnok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }
}
