/*
 * Receives the result of the TV pairing request sent by PasswordDialogListener and reports it
 * through that listener's fragment and password dialog. Every outcome first hides the fragment's
 * loading indicator. An API error goes to the fragment's password-error handling, a network
 * failure shows a network dialog, and success shows a toast with the stored STB name, refreshes
 * the connection views and closes the dialog.
 */
package app.profile.version;


import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelphone.onme.R;

import app.core.common.application.MainApplication;
import app.support.SessionManager;

import retrofit2.Call;

public class PairingCallback implements WindmillCallback {

    public final PasswordDialogListener dialogListener;

    public PairingCallback(PasswordDialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    @Override
    public void onError(ApiError apiError) {
        TvConnectionFragment.hideLoadingAfterPairingError(dialogListener.fragment);
        TvConnectionFragment.handlePasswordError(dialogListener.fragment, dialogListener.dialog, apiError);
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        TvConnectionFragment.hideLoadingAfterPairingFailure(dialogListener.fragment);

        MainApplication.showNetworkErrorDialog(dialogListener.fragment.getActivity(), dialogListener.fragment.getChildFragmentManager(),
                null);
    }

    @Override
    public void onSuccess(Object object) {
        TvConnectionFragment.hideLoading(dialogListener.fragment);
        String stbName = SessionManager.getInstance().getStbName();
        String message = dialogListener.fragment.getString(R.string.tvcon_connected_message, stbName);

        MainApplication.makeToast(dialogListener.fragment.getActivity(), dialogListener.fragment.getString(R.string.pairing_pop_title), message, false)
                .show();
        // Views are refreshed before the dialog closes; the dismiss listener that
        // TvConnectionFragment.onClick sets on this dialog then resets the switch from
        // SessionManager.isConnected().
        TvConnectionFragment.refreshConnectionState(dialogListener.fragment);
        dialogListener.dialog.dismiss();
    }
}
