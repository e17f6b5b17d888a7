/*
 * Builds the sign-out prompt from optional arguments. onCreateDialog reads the title, message and
 * button texts, and bind sets each view's text. bind hides a view whose text is null and, for
 * buttons, routes clicks to buttonListener. Whether the default pair or the custom buttons show
 * depends only on whether KEY_BUTTON_1 is present. onDismiss forwards to dismissListener after the
 * framework's own handling.
 */
package app.base.common.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.belretra.viettelphone.onme.R;

/**
 * Asks before signing out. Without arguments it shows the sign-out question with a sign-out
 * button (btnlogout) and a cancel button (btnCancel). Given KEY_BUTTON_1..3 it shows those three
 * buttons (btn1, btn2, btn3) instead, as when the server has signed this device out. A click goes
 * to the button listener by view id; without a listener any button closes the dialog.
 */
public class LogoutDialog extends DialogFragment {

    public static final String TAG = LogoutDialog.class.getSimpleName();

    public static final String KEY_TITLE = "LogoutDialog.TITLE";
    public static final String KEY_MESSAGE = "LogoutDialog.MESSAGE";
    public static final String KEY_BUTTON_1 = "LogoutDialog.BUTTON1";
    public static final String KEY_BUTTON_2 = "LogoutDialog.BUTTON2";
    public static final String KEY_BUTTON_3 = "LogoutDialog.BUTTON3";

    public View.OnClickListener buttonListener;
    public DialogInterface.OnDismissListener dismissListener;

    public void setOnButtonClickListener(View.OnClickListener listener) {
        buttonListener = listener;
    }

    public void setButtonListener(View.OnClickListener listener) {
        setOnButtonClickListener(listener);
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_logout);
        // A missing argument bundle is treated as empty, so each getString below returns its
        // default or null.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        // For example, with BUTTON_1 "Yes" and BUTTON_2 "No", custom is true. btnlogout and
        // btnCancel get null and are hidden, btn1 and btn2 show, and btn3, with no text, is
        // hidden.
        boolean custom = args.getString(KEY_BUTTON_1) != null;

        bind(dialog, R.id.title, args.getString(KEY_TITLE, getString(R.string.logout)), false);
        bind(dialog, R.id.message, args.getString(KEY_MESSAGE, getString(R.string.myaccount_logout)), false);
        bind(dialog, R.id.btnlogout, custom ? null : getString(R.string.logout), true);
        bind(dialog, R.id.btnCancel, custom ? null : getString(R.string.cancel), true);
        bind(dialog, R.id.btn1, args.getString(KEY_BUTTON_1), true);
        bind(dialog, R.id.btn2, args.getString(KEY_BUTTON_2), true);
        bind(dialog, R.id.btn3, args.getString(KEY_BUTTON_3), true);
        return dialog;
    }

    private void bind(Dialog dialog, int id, String text, boolean button) {
        TextView view = dialog.findViewById(id);
        view.setText(text);
        // A null text both clears and hides the view; GONE rather than INVISIBLE means unused
        // buttons take no space.
        view.setVisibility(text == null ? View.GONE : View.VISIBLE);
        if (!button) return;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after the dialog is shown still
                // applies. It then owns closing the dialog, because nothing dismisses it here.
                if (buttonListener != null) {
                    buttonListener.onClick(v);
                } else {
                    dismissAllowingStateLoss();
                }
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }
}
