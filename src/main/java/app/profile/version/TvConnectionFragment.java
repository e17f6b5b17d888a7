/*
 * Settings screen for the TV connection, showing the connected STB name, a connection switch and a
 * button that opens a pairing password dialog. onCreateView binds the views, and initState sets
 * them from SessionManager before registering the switch listeners. Switching on below access
 * level LEVEL3 opens the pairing dialog, which PasswordDialogListener and PairingCallback drive
 * through this class's static methods. Switching off at LEVEL3 sends an unpair request. Pairing
 * error statuses choose between a retry dialog and a general error, and updateConnectionViews
 * refreshes the views and broadcasts a data refresh after a connection change.
 */
package app.profile.version;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.core.common.application.MainApplication;
import app.signup.MessageDialog;
import app.support.SessionManager;
import app.datetime.Logger;
import app.home.ui.VodDetailFragment;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.dialog.InputBoxDialog;
import com.belretra.viettelottcommons.loader.FrontEndLoader;
import com.belretra.viettelottcommons.manager.AuthManager;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.widget.GroupieCustomSwitch;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.ui.activity.NavigationActivity;

import retrofit2.Call;

public class TvConnectionFragment extends VodDetailFragment implements View.OnClickListener, GroupieCustomSwitch.OnToggleStateChangedListener, GroupieCustomSwitch.SwitchTouchListener {
    /**
     * Labels the debug log lines written by onToggleStateChanged.
     */
    public static final String TAG = TvConnectionFragment.class.getSimpleName();
    public static final String CLASS_NAME = TvConnectionFragment.class.getName();

    /**
     * initState only hides this when disconnected; updateConnectionViews shows it only when
     * connected at LEVEL3. INVISIBLE keeps its layout space.
     */
    public View connectedView;
    public TextView stbNameView;
    public GroupieCustomSwitch connectionSwitch;
    public Button connectNewButton;
    public NavigationActivity navActivity;

    /**
     * Must run after the views are bound, as onCreateView does. A connected session with no stored
     * name shows the label "STB #1".
     */
    public void initState() {

        if (SessionManager.getInstance().isConnected()) {
            String stbName = SessionManager.getInstance().getStbName();
            if (stbName != null) {
                stbNameView.setText(stbName);
            } else {
                stbNameView.setText("STB #1");
            }
        } else {
            connectedView.setVisibility(View.INVISIBLE);
        }

        // Look and initial position come from the same connection flag, so they agree.
        setSwitchImage(connectionSwitch, SessionManager.getInstance().isConnected());
        // The initial state is applied before this fragment becomes the listener, so it cannot
        // reach onToggleStateChanged here.
        connectionSwitch.setInitState(SessionManager.getInstance().isConnected());
        connectionSwitch.setOnStateChangedListener(this);
        connectionSwitch.setOnSwitchTouchListener(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException unless the host is a NavigationActivity.
        navActivity = (NavigationActivity) activity;
    }

    /**
     * Opens the pairing password dialog, both from the connect-new button and from switching on
     * below LEVEL3. Its buttons go to PasswordDialogListener, which starts pairing with
     * PairingCallback.
     */
    @Override
    public void onClick(View v) {
        final InputBoxDialog inputDialog = new InputBoxDialog();
        Bundle args = new Bundle();
        args.putString(InputBoxDialog.ARG_TITLE, getString(R.string.tvcon_popup_pw_title));
        args.putString(InputBoxDialog.ARG_SUBTITLE, getString(R.string.tvcon_popup_pw_subtitle));
        args.putString(InputBoxDialog.ARG_POSITIVE_BUTTON, getString(R.string.register));
        args.putString(InputBoxDialog.ARG_NEGATIVE_BUTTON, getString(R.string.cancel));
        // The password field accepts at most 6 characters.
        args.putInt(InputBoxDialog.ARG_MAX_LENGTH, 6);
        inputDialog.setArguments(args);

        inputDialog.setButtonListener(new PasswordDialogListener(this, inputDialog));
        // However the dialog closes, the switch is set back to SessionManager.isConnected():
        // cancelling while disconnected puts a switch that was turned on back to off.
        inputDialog.setDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                getConnectionSwitch(TvConnectionFragment.this).setChecked(SessionManager.getInstance().isConnected());
                dialog.dismiss();
            }
        });
        inputDialog.show(getChildFragmentManager(), InputBoxDialog.TAG);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // inflate layout;
        View rootView = inflater.inflate(R.layout.fragment_setting_tvconnection, container, false);

        // Views are bound and the button is wired before initState reads them.
        connectedView = rootView.findViewById(R.id.connected_view);
        stbNameView = rootView.findViewById(R.id.stb_name);
        connectionSwitch = rootView.findViewById(R.id.connectionSwitch);
        connectNewButton = rootView.findViewById(R.id.connect_new_button);
        connectNewButton.setOnClickListener(this);

        initState();

        return rootView;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * When connected, shows the STB name (or "STB #1") and shows the connected view only at
     * LEVEL3; when disconnected, hides it. The MainActivityKey.REFRESH_DATA local broadcast is
     * sent in both cases, so in-process receivers of that action can reload.
     */
    private void updateConnectionViews() {
        if (SessionManager.getInstance().isConnected()) {
            connectedView.setVisibility(AuthManager.resolveLevel() == AuthManager.AccessLevel.LEVEL3 ? View.VISIBLE : View.INVISIBLE);
            String stbName = SessionManager.getInstance().getStbName();
            if (stbName != null) {
                stbNameView.setText(stbName);
            } else {
                stbNameView.setText("STB #1");
            }
        } else {
            connectedView.setVisibility(View.INVISIBLE);
        }

        Intent bIntent = new Intent("MainActivityKey.REFRESH_DATA");
        LocalBroadcastManager.getInstance(getActivity())
                .sendBroadcast(bIntent);
    }

    /**
     * updateConnectionViews and showErrorDialog are private, so PasswordDialogListener and
     * PairingCallback reach them, the inherited loading indicator and the switch through these
     * static methods.
     */
    public static void showLoading(TvConnectionFragment owner) {
        owner.showLoading();
    }

    public static void hideLoading(TvConnectionFragment owner) {
        owner.hideLoading();
    }

    public static void refreshConnectionState(TvConnectionFragment owner) {
        owner.updateConnectionViews();
    }

        public static void hideLoadingAfterPairingFailure(TvConnectionFragment owner) {
        owner.hideLoading();
    }

    public static void hideLoadingAfterPairingError(TvConnectionFragment owner) {
        owner.hideLoading();
    }

    public static void handlePasswordError(TvConnectionFragment owner, InputBoxDialog dialog, ApiError error) {
        owner.showErrorDialog(dialog, error);
    }

    public static GroupieCustomSwitch getConnectionSwitch(TvConnectionFragment owner) {
        return owner.connectionSwitch;
    }

    /**
     * Maps the pairing error status. 400 or 401 gives the wrong-password texts and 403 the
     * disconnect texts, both shown in a message dialog over the still-open password dialog. Any
     * other status, such as 500, closes the password dialog and shows a general error instead.
     */
    private void showErrorDialog(final InputBoxDialog dialog, ApiError error) {
        String resultText = null;
        String resultSubText = null;

        if (error.getError().getStatus() == 401 || error.getError().getStatus() == 400) {
            resultText = getString(R.string.tvcon_popup_wrong_title);
            resultSubText = getString(R.string.tvcon_popup_wrong_subtitle);
        } else if (error.getError().getStatus() == 403) {
            resultText = getString(R.string.tvcon_popup_disconnect_title);
            resultSubText = getString(R.string.tvcon_popup_disconnect_subtitle);
        } else {
            dialog.hideKeyboard();
            dialog.dismiss();

            MainApplication.showError(getActivity(),getChildFragmentManager(), error);
            return;
        }

        final MessageDialog messageDialog = new MessageDialog();
        Bundle messageDialogArgs = new Bundle();
        messageDialogArgs.putString(MessageDialog.ARG_TITLE, resultText);
        messageDialogArgs.putString(MessageDialog.ARG_MESSAGE, resultSubText);
        messageDialogArgs.putString(MessageDialog.ARG_POSITIVE_BUTTON, getString(R.string.reissue));
        messageDialogArgs.putString(MessageDialog.ARG_NEGATIVE_BUTTON, getString(R.string.cancel));
        messageDialog.setArguments(messageDialogArgs);
        messageDialog.setButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reissue (button1) empties the password field and leaves the password dialog open
                // for another try; the other button closes it.
                if (v.getId() == R.id.button1) {
                    EditText inputEditText = dialog.getEditText();
                    if (inputEditText != null) {
                        inputEditText.setText("");
                    }
                } else {
                    dialog.hideKeyboard();
                    dialog.dismiss();
                    // Set just before messageDialog.dismiss() below, so its callback, when it runs
                    // for that dismissal, again hides the keyboard and closes the password dialog.
                    messageDialog.setDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            dialog.hideKeyboard();
                            dialog.dismiss();
                        }
                    });
                }
                // Both branches close the message dialog.
                messageDialog.dismiss();
            }
        });
        messageDialog.show(getChildFragmentManager(), MessageDialog.TAG);
    }

    /**
     * Swaps the switch drawables, then acts by access level. Switching on below LEVEL3 opens the
     * pairing dialog through a simulated click on the connect-new button, and switching off at
     * LEVEL3 sends an unpair request. Switching on at LEVEL3 or off below it only changes the
     * look.
     */
    @Override
    public void onToggleStateChanged(boolean isOn, View v) {
        Logger.debug((Object) TAG, "called changed()-isOn : " + isOn);

        if (isOn) {
            ((GroupieCustomSwitch) v).setToggleDrawables(
                    R.drawable.bg_optional_toggle_on
                    , R.drawable.btn_optional_toggle_on
            );

            if (AuthManager.resolveLevel() != AuthManager.AccessLevel.LEVEL3) {
                connectNewButton.callOnClick();
            }
        } else {
            ((GroupieCustomSwitch) v).setToggleDrawables(
                    R.drawable.bg_optional_toggle_off
                    , R.drawable.btn_optional_toggle_off
            );

            if (AuthManager.resolveLevel() == AuthManager.AccessLevel.LEVEL3) {
                showLoading(this);

                FrontEndLoader.getInstance()
                        .unpairTv(new WindmillCallback() {
                            @Override
                            public void onError(ApiError apiError) {
                                hideLoadingAfterDisconnectError(TvConnectionFragment.this);

                                // A 401 clears the stored access token and refreshes the views
                                // from the session; any other error goes to the API alert dialog.
                                if (apiError.getError().getStatus() == 401) {
                                    SessionManager.getInstance().setAccessToken(null);
                                    refreshConnectionState(TvConnectionFragment.this);
                                } else {
                                    MainApplication.showApiAlertDialog(getActivity(), getChildFragmentManager(), apiError, null);
                                }
                            }

                            @Override
                            public void onFailure(Call call, Throwable t) {
                                hideLoadingAfterDisconnectFailure(TvConnectionFragment.this);

                                MainApplication.showNetworkErrorDialog(getActivity(), getChildFragmentManager(),
                                        null);
                            }

                            @Override
                            public void onSuccess(Object object) {
                                // Success hides the indicator and refreshes the views and
                                // broadcast from SessionManager.
                                hideLoadingAfterDisconnect(TvConnectionFragment.this);

                                refreshConnectionState(TvConnectionFragment.this);
                            }
                        });

                // Runs right after the request is queued, not in a callback, so it uses the
                // connection flag as it stands before any reply.
                connectionSwitch.setInitState(SessionManager.getInstance().isConnected());
            }
        }

        // Redraws the switch with the drawables just set.
        v.invalidate();
    }

    /**
     * Like the pairing methods, these three only hide the loading indicator; each unpair callback
     * uses its own.
     */
    public static void hideLoadingAfterDisconnectFailure(TvConnectionFragment owner) {
        owner.hideLoading();
    }

    public static void hideLoadingAfterDisconnectError(TvConnectionFragment owner) {
        owner.hideLoading();
    }

    public static void hideLoadingAfterDisconnect(TvConnectionFragment owner) {
        owner.hideLoading();
    }

    /**
     * Uses the same drawable pairs as onToggleStateChanged, so the initial look matches later toggles.
     */
    public void setSwitchImage(GroupieCustomSwitch connectionSwitch, boolean isOn) {
        if (isOn) {
            connectionSwitch.setToggleDrawables(
                    R.drawable.bg_optional_toggle_on
                    , R.drawable.btn_optional_toggle_on
            );
        } else {
            connectionSwitch.setToggleDrawables(
                    R.drawable.bg_optional_toggle_off
                    , R.drawable.btn_optional_toggle_off
            );
        }
    }

    /**
     * Touch start and end are left empty; only state changes are acted on.
     */
    @Override
    public void onSwitchTouchStart() {

    }

    @Override
    public void onSwitchTouchEnd() {

    }
}
