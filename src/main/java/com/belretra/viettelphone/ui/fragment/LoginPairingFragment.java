/*
 * Runs the sign-in and pairing flow from a fragment that has no view of its own. onCreate picks
 * one dialog from the session state and the arguments. When a dialog ends the flow, notifyFinish
 * runs the finish callback that the host supplied. Pairing first fetches a pairing guide from the
 * platform configuration behind a loading dialog and then sends a local TV input broadcast. If
 * that fetch fails, it asks the user in a popup instead. The connection status dialog is guarded
 * by that dialog's static isShowing flag, and this fragment clears the flag when the dialog is
 * dismissed.
 */
package com.belretra.viettelphone.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.core.common.AppConfig;
import app.core.common.application.MainApplication;
import app.datetime.Logger;
import app.datetime.NetworkUtil;
import app.remote.PlatformConfig;
import app.base.core.signup.ConfirmDialog;
import app.base.core.signup.ConnectionStatusDialog;
import app.base.core.signup.LoginDialog;
import app.signup.MessageDialog;
import app.signup.ProgressDialogFragment;
import app.support.SessionManager;

import com.belretra.viettelottcommons.activity.GlobalActivity;
import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.dialog.InputBoxDialog;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.Mail;
import com.belretra.viettelottcommons.resource.response.MailListRes;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.ui.fragment.setting.TvInputDialog;

import java.util.ArrayList;

import retrofit2.Call;

/**
 * Headless fragment that drives the sign-in and pairing flow through dialogs. Creating it
 * immediately opens the sign-in prompt, the pairing or the connection status dialog. Every other
 * dialog here is hosted by the child fragment manager, so it lives only as long as this fragment.
 */
public class LoginPairingFragment extends Fragment {

    /**
     * PARAM_PAIRING_ONLY, read in onCreate, skips the sign-in prompt even when signed out.
     */
    public static final String PARAM_PAIRING_ONLY = "PARAM_PAIRING_ONLY";
    public static final String PARAM_DIRECT_LOGIN = "PARAM_DIRECT_LOGIN";
    public static final String WINDOW = "window";
    /**
     * Read in onCreate and passed to the pairing flow.
     */
    public static final String PARAM_IS_FROM_DETAIL = "PARAM_IS_FROM_DETAIL";

    public static final String FULL_NAME = LoginPairingFragment.class.getName();
    public static final String TAG = LoginPairingFragment.class.getSimpleName();
    /**
     * Created together with the fragment and reused for the show and dismiss pair around the
     * pairing guide fetch.
     */
    public ProgressDialogFragment loadingDialog=  new ProgressDialogFragment();

    /**
     * Set by the host. finishCallback is run by notifyFinish, and when it is null, finishing only
     * logs.
     */
    public Runnable finishCallback, detailCallback;

    /**
     * Action of the local broadcast sent by sendTvInputBroadcast; it has no extras.
     */
    public static String TV_INPUT_DIALOG_ACTION = "TV_INPUT_DIALOG";
    /**
     * Created from the activity on the first broadcast and reused for later ones.
     */
    public LocalBroadcastManager localBroadcastManager;

    public LoginPairingFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug(TAG, "called onCreate()");
        // A signed-out user is asked to sign in (unless only pairing is asked), a signed-in one
        // whose box isn't paired to pair; a paired one sees the connection. The false argument
        // does not change the result, because the dismiss listener always reports finish with
        // isRefresh true.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        if (!args.getBoolean(PARAM_PAIRING_ONLY) && !SessionManager.getInstance().isLoggedIn()) {
            // The current connection type is handed to the sign-in dialog as its stream request.
            showLoginDialog(NetworkUtil.getConnectionType(getActivity()));
        } else if (!SessionManager.getInstance().isPaired()) {
            showPairingDialog(args.getBoolean(PARAM_IS_FROM_DETAIL));
        } else {
            showTvInputDialog(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }


    @Override
    public void onStop() {
        super.onStop();

    }

    private void logFinish(boolean isRefresh) {
        Logger.debug(TAG, "called finish()" + "-isRefresh : " + isRefresh);
    }

    public void setDetailCallback(Runnable detailCallback) {
        this.detailCallback = detailCallback;
    }

    public void setFinishCallback(Runnable finishCallback) {
        this.finishCallback = finishCallback;
    }

    /**
     * Shown on the parent fragment manager, not the child one, so this dialog is not tied to this
     * fragment's lifetime. If the static isShowing flag is already set, the method returns without
     * showing a second one.
     */
    private void showTvInputDialog(boolean isRefresh) {
        if(!ConnectionStatusDialog.isShowing){
            final ConnectionStatusDialog dialog = new ConnectionStatusDialog();
            dialog.show(getFragmentManager(), ConnectionStatusDialog.TAG);
            // The listener is attached after show(). Clearing the static flag on dismiss lets a
            // later call show the dialog again.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    ConnectionStatusDialog.isShowing = false;
                    notifyFinish(LoginPairingFragment.this, true);
                }
            });
        }else{
            return;
        }

    }
    private void showTvInputDialogOnRefresh() {
        showTvInputDialog(true);
    }

    /**
     * Finishing logs the refresh flag and runs the finish callback (the host removes this
     * fragment). The detail callback is not run from this class.
     */
    private static void notifyFinish(LoginPairingFragment fragment, boolean isRefresh) {
        fragment.logFinish(isRefresh);
        if (fragment.finishCallback != null) fragment.finishCallback.run();
    }

    /**
     * Fallback when the pairing guide fetch fails. button1 only closes the popup and leaves the
     * finish callback unrun, while any other button finishes with isRefresh false.
     */
    private void showPairingPopupDialog(boolean isFromDetail) {
        final MessageDialog dialog = new MessageDialog();
        Bundle b = new Bundle();
        b.putString(MessageDialog.ARG_TITLE, getString(R.string.pairing_pop_title));
        b.putString(MessageDialog.ARG_DESCRIPTION, getString(R.string.pairing_pop_desc));
        b.putString(MessageDialog.ARG_POSITIVE_TEXT, getString(R.string.yes));
        b.putString(MessageDialog.ARG_NEGATIVE_TEXT, getString(R.string.no));
        dialog.setArguments(b);
        dialog.setOnButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.button1) {
                    dialog.dismiss();
                } else {
                    notifyFinish(LoginPairingFragment.this, false);
                }
            }
        });
        dialog.show(getChildFragmentManager(), MessageDialog.TAG);
    }


    /**
     * Sends TV_INPUT_DIALOG_ACTION through the local broadcast manager. That manager is created
     * lazily, because getActivity() is only usable once the fragment is attached.
     */
    private void sendTvInputBroadcast(final boolean isFromDetail) {
        final TvInputDialog dialog= new TvInputDialog();
        if(localBroadcastManager==null){
            localBroadcastManager= LocalBroadcastManager.getInstance(getActivity());
        }
        Intent intent = new Intent(TV_INPUT_DIALOG_ACTION);
        localBroadcastManager.sendBroadcast(intent);
    }

    private void openTvInput(boolean isFromDetail) {
        sendTvInputBroadcast(isFromDetail);
    }

    /**
     * btnok closes the dialog and opens the sign-in screen, as the activity's own sign-in prompt
     * does, and finishes. Clicks on any other view are ignored here.
     */
    private void showLoginDialog(final NetworkUtil.StreamRequest streamRequest) {
        Logger.debug(TAG, "called showLoginDialog()");
        final LoginDialog dialog = new LoginDialog();

        dialog.setStreamRequest(streamRequest);
        dialog.setOnButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast requires the host activity to be a GlobalActivity. showLogin runs
                // before notifyFinish, so getActivity() is still valid before the host removes
                // this fragment.
                if (view.getId() == R.id.btnok) {
                    dialog.dismiss();
                    ((GlobalActivity) getActivity()).showLogin(false);
                    notifyFinish(LoginPairingFragment.this, false);
                }
            }
        });
        dialog.show(getChildFragmentManager(), LoginDialog.TAG);
    }

    /**
     * button1 sends the TV input broadcast and then closes the dialog without finishing; any other
     * button finishes with isRefresh false.
     */
    private void showConfirmDialog(String errMessage, final boolean isFromDetail) {
        final ConfirmDialog dialog = new ConfirmDialog();
        Bundle b = new Bundle();
        b.putString(ConfirmDialog.ARG_MESSAGE, errMessage);
        dialog.setArguments(b);
        dialog.setOnButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.button1) {
                    openTvInput(isFromDetail);
                    dialog.dismiss();
                } else {
                    notifyFinish(LoginPairingFragment.this, false);
                }
            }
        });
        dialog.show(getChildFragmentManager(), ConfirmDialog.TAG);
    }

    /**
     * A null error shows only the generic H1001 error through MainApplication. Otherwise, status
     * 400 and 401 share the wrong-code texts, 403 uses the disconnect texts, and any other status
     * shows its error code and message in a reissue or cancel dialog.
     */
    private void showErrorDialog(final InputBoxDialog inputBoxDialog, ApiError error) {
        if (error == null) {
            error = new ApiError(0, "H1001", getString(R.string.error_h1001));
            MainApplication.showError(getActivity(), getChildFragmentManager(), error);
        } else {

            Logger.debug("LoginPairingFragment", "statusCode : " + error.getStatusCode());

            String title = "";
            String message = "";

            if (error.getStatusCode() == 401 || error.getStatusCode() == 400) {
                title = getString(R.string.tvcon_popup_wrong_title);
                message = getString(R.string.tvcon_popup_wrong_subtitle);
            } else if (error.getStatusCode() == 403) {
                title = getString(R.string.tvcon_popup_disconnect_title);
                message = getString(R.string.tvcon_popup_disconnect_subtitle);
            } else {
                title = error.getErrorCode();
                // The nested error from getError() must be non-null here, or reading its message
                // throws.
                message = error.getError().getMessage();
            }
            final MessageDialog dialog = new MessageDialog();
            Bundle b = new Bundle();
            b.putString(MessageDialog.ARG_TITLE, title);
            b.putString(MessageDialog.ARG_DESCRIPTION, message);

            b.putString(MessageDialog.ARG_POSITIVE_TEXT, getString(R.string.reissue));
            b.putString(MessageDialog.ARG_NEGATIVE_TEXT, getString(R.string.cancel));
            dialog.setArguments(b);
            dialog.setOnButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reissue clears the input box text and keeps the input dialog open for
                    // another try. Cancel hides the keyboard and closes the input dialog.
                    if (view.getId() == R.id.button1) {
                        EditText et = inputBoxDialog.getEditText();
                        if (et != null) {
                            et.setText("");
                        }
                    } else {
                        inputBoxDialog.hideKeyboard();
                        inputBoxDialog.dismiss();

                        // This listener is set before the message dialog's own dismiss, so it
                        // fires then and repeats the hide and close on the input dialog.
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                inputBoxDialog.hideKeyboard();
                                inputBoxDialog.dismiss();
                            }
                        });
                    }
                    // Both buttons close the message dialog.
                    dialog.dismiss();
                }
            });

            dialog.show(getChildFragmentManager(), MessageDialog.TAG);
        }
    }

    private void showPairingDialog(final boolean isFromDetail) {
        Logger.debug(TAG, "called showPairingDialog()" + "-isFromDetail : " + isFromDetail);
        // The loading dialog is shown before the fetch, and each callback dismisses it before
        // doing anything else.
        showLoadingDialog();

        PlatformConfig.getInstance().fetchPairingGuide(new WindmillCallback() {
            @Override
            public void onError(ApiError error) {
                dismissLoadingDialog();
                showPairingPopupDialog(false);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                dismissLoadingDialog();
                showPairingPopupDialog(false);
            }

            @Override
            public void onSuccess(final Object result) {
                // Takes the first mail that has a description under AppConfig.language. An
                // empty list leaves this null. getData() must not return null.
                String manualDirection = null;
                MailListRes mailListRes = (MailListRes) result;
                ArrayList<Mail> mails = mailListRes.getData();
                for (int k = 0; k < mails.size(); k++) {
                    Mail mail = mails.get(k);
                    String desc = mail.getDescription(AppConfig.language);
                    if (desc != null) {
                        manualDirection = desc;
                        break;
                    }
                }
                dismissLoadingDialog();
                // A found description passes isFromDetail on to openTvInput, and none passes
                // false.
                if (manualDirection != null) {
                    openTvInput(isFromDetail);
                } else {
                    openTvInput(false);
                }

            }
        });

    }

    private void showLoadingDialog() {
        loadingDialog.show(getChildFragmentManager(), ProgressDialogFragment.className);
    }

    private void dismissLoadingDialog() {
        // Any exception from dismiss is swallowed, so a failed dismiss never stops the fetch
        // callback that called it.
        try {
            loadingDialog.dismiss();
        } catch (Exception e) {
        }
    }
}
