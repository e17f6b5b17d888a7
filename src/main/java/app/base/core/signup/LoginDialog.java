package app.base.core.signup;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.belretra.viettelphone.onme.R;

import app.datetime.NetworkUtil;

/**
 * Asks the user to sign in. On the mobile network the app signs in by itself, so the message then
 * only asks to sign in again; elsewhere it says sign-in is needed. The OK button (btnok) goes to
 * the button listener.
 */
public class LoginDialog extends DialogFragment {

    public static final String TAG = LoginDialog.class.getSimpleName();

    public NetworkUtil.StreamRequest streamRequest;
    public View.OnClickListener buttonListener;

    public void setStreamRequest(NetworkUtil.StreamRequest streamRequest) {
        this.streamRequest = streamRequest;
    }

    public void setOnButtonClickListener(View.OnClickListener listener) {
        buttonListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_notice);
        ((TextView) dialog.findViewById(R.id.title)).setText(R.string.loginInduceYes);
        ((TextView) dialog.findViewById(R.id.message)).setText(streamRequest == NetworkUtil.StreamRequest.MOBILE
                ? R.string.msgReLogin : R.string.login_required);
        dialog.findViewById(R.id.btnok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonListener != null) {
                    buttonListener.onClick(v);
                } else {
                    dismissAllowingStateLoss();
                }
            }
        });
        return dialog;
    }
}
