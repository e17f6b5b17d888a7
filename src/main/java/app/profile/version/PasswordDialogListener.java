/*
 * Handles the buttons of the pairing password dialog opened by TvConnectionFragment. button1 shows
 * the fragment's loading indicator and sends the typed password to pairTv with a PairingCallback
 * carrying this listener's fragment and dialog. Any other button resets the connection switch to
 * SessionManager.isConnected() and closes the dialog.
 */
package app.profile.version;

import android.view.View;

import com.belretra.viettelottcommons.activity.GlobalActivity;
import com.belretra.viettelottcommons.dialog.InputBoxDialog;
import com.belretra.viettelottcommons.loader.FrontEndLoader;
import com.belretra.viettelphone.onme.R;

import app.support.SessionManager;

public class PasswordDialogListener implements View.OnClickListener {

        public final TvConnectionFragment fragment;

        public final InputBoxDialog dialog;

        public PasswordDialogListener(TvConnectionFragment fragment, InputBoxDialog dialog) {
            this.fragment = fragment;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.button1) {
                TvConnectionFragment.showLoading(fragment);

                String password = dialog.getInputText();

                FrontEndLoader.getInstance()
                        .pairTv(password, new PairingCallback(this));
            } else {
                TvConnectionFragment.getConnectionSwitch(fragment).setChecked(SessionManager.getInstance().isConnected());

                dialog.dismiss();
            }
        }
    }
