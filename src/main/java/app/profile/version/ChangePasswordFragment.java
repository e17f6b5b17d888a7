/*
 * Lets a signed-in user change the password. onAttach keeps the host NavigationActivity,
 * onCreateView inflates the layout into rootView, and onActivityCreated binds the views from it,
 * so those calls must come in that order. As the current, new and confirm fields change, one
 * TextWatcher re-checks all three, controls which field can take touch focus, shows a match
 * message and enables the done button. Done sends changePassword through FrontEndLoader behind a
 * loading indicator; on success the screen is left, a toast is shown and updatePassword signs in
 * again with the phone and new password. The logout dialog clears the session and broadcasts an
 * account-state change.
 */
package app.profile.version;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.base.common.dialog.LogoutDialog;
import app.support.SessionManager;
import app.core.common.application.MainApplication;
import app.home.ui.MyContentFragment;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.loader.FrontEndLoader;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.widget.FontTextView;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.ui.activity.NavigationActivity;

import retrofit2.Call;

public class ChangePasswordFragment extends MyContentFragment implements OnClickListener, TextWatcher {

    public static final String SIMPLE_NAME = ChangePasswordFragment.class.getSimpleName();
    public static final String CLASS_NAME = ChangePasswordFragment.class.getName();
    public static final String DATA_PASSWORD = "DATA_PASSWORD";
    public boolean inProgress;
    public View rootView;
    /**
     * Set in onAttach and used by the click handlers and by the error path of updatePassword,
     * which calls it even after getActivity() has become null.
     */
    public NavigationActivity hostActivity;
    public EditText phoneInput;
    public EditText currentPasswordInput;
    public EditText newPasswordInput;
    public EditText newPasswordConfirmInput;
    public FontTextView passwordCheckMessage;
    public ImageView checkMessageIcon;
    public Button doneButton;
    public TextView titleView;
    public FontTextView forgotPasswordText;

    public ChangePasswordFragment() {

    }

    public void setInProgress(boolean inProgress) {
        this.inProgress = inProgress;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        bindViews(rootView);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException when the host is not a NavigationActivity, so this
        // screen can only be attached to that activity.
        hostActivity = (NavigationActivity) activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.done_button:
                // This only starts the request; the keyboard is hidden right away, before any
                // callback of the change request.
                submitPasswordChange();
                hostActivity.hideKeyboard();
                break;
            case R.id.logout_button:
                showLogoutDialog();
                break;
            case R.id.tv_login_forgot_pw:
                hostActivity.openLoginForPassword();
                break;
            case R.id.btn_back_channel_activity:
                getActivity().onBackPressed();
                break;

            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_setting_myaccount_p2, container, false);
        // Makes the root clickable, so taps on its blank areas stop here instead of reaching views
        // behind the fragment.
        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        return rootView;

    }

    @Override
    public void onDetach() {
        // Runs before super.onDetach(), while the activity can still be reached. If the views were
        // never bound, hideKeyboard swallows the NullPointerException.
        hideKeyboard();
        super.onDetach();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // One handler serves the current, new and confirm fields, so each keystroke re-reads all
        // three. The phone field has no watcher and never triggers this check.
        String oldPassword = currentPasswordInput.getText().toString();
        String newPassword = newPasswordInput.getText().toString();
        String newPasswordConfirm = newPasswordConfirmInput.getText().toString();
        // Touch focus is unlocked step by step: the new field only once the current password has
        // text, and the confirm field only once the new one has. Clearing an earlier field locks
        // the later ones again.
        newPasswordInput.setFocusableInTouchMode(oldPassword.length() > 0 ? true : false);
        newPasswordConfirmInput.setFocusableInTouchMode(newPassword.length() > 0 ? true : false);
        // The product of the three lengths is 0 when any field is empty. For example, lengths 5, 0
        // and 5 give 0, so the button is disabled and the message is left as it was.
        if (oldPassword.length() * newPassword.length() * newPasswordConfirm.length() == 0) {
            setButtonEnabled(doneButton, false);
        } else if (newPassword.length() == 0 || newPassword.length() != newPasswordConfirm.length()) {
            showPasswordMessage(false, null);
        } else if (!newPassword.equals(newPasswordConfirm)) {
            showPasswordMessage(true, getString(R.string.myaccount_wrongpassword));
            setButtonEnabled(doneButton, false);
        } else {
            // A matching new password that equals the current one is refused with the duplicate
            // message. The button is therefore enabled only for a confirmed password that differs
            // from the old one.
            if (newPassword.equals(oldPassword)) {
                showPasswordMessage(true, getString(R.string.myaccount_duplicatePassword));
                setButtonEnabled(doneButton, false);
            } else {
                showPasswordMessage(false, getString(R.string.msgSignupRightConfirmPassword));
                setButtonEnabled(doneButton, true);
            }
        }
    }



    /**
     * Asks the input method service to hide the keyboard for each password field and then for
     * whichever view has focus. A null activity, an unbound field or a missing focused view throws
     * a NullPointerException, which is swallowed, and the remaining calls are skipped.
     */
    public void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(currentPasswordInput.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(newPasswordInput.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(newPasswordConfirmInput.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        } catch (NullPointerException e) {
        }
    }

    /**
     * Needs rootView from onCreateView. Wires the click targets, clears the match message, locks
     * the later password fields, focuses the phone field and then attaches the watcher.
     */
    private void bindViews(View rootView) {
        titleView = rootView.findViewById(R.id.txtMyContentActivity);
        titleView.setText(getResources().getString(R.string.myaccount_change_password));

        doneButton = rootView.findViewById(R.id.done_button);

        forgotPasswordText = rootView.findViewById(R.id.tv_login_forgot_pw);
        doneButton.setOnClickListener(this);
        forgotPasswordText.setOnClickListener(this);
        rootView.findViewById(R.id.btn_back_channel_activity).setOnClickListener(this);


        phoneInput = rootView.findViewById(R.id.phone_input);
        currentPasswordInput = rootView.findViewById(R.id.current_password_input);
        newPasswordInput = rootView.findViewById(R.id.new_password_input);
        newPasswordConfirmInput = rootView.findViewById(R.id.new_password_confirm_input);

        passwordCheckMessage = rootView.findViewById(R.id.password_check_message);
        checkMessageIcon = rootView.findViewById(R.id.imv_check_message);
        passwordCheckMessage.setText("");
        checkMessageIcon.setVisibility(View.GONE);


        //set focus.
        newPasswordInput.setFocusableInTouchMode(false);
        newPasswordConfirmInput.setFocusableInTouchMode(false);
        // The focus request and the keyboard are posted with a 100 ms delay, so they run after
        // this method returns.
        focusAndShowKeyboard(phoneInput);
        currentPasswordInput.addTextChangedListener(this);
        newPasswordInput.addTextChangedListener(this);
        newPasswordConfirmInput.addTextChangedListener(this);

        // Recomputed from the text the fields already hold, because the watcher only runs on later
        // edits. With all fields empty, everything stays locked.
        newPasswordInput.setFocusableInTouchMode(currentPasswordInput.length() > 0);
        newPasswordConfirmInput.setFocusableInTouchMode(currentPasswordInput.length() * newPasswordInput.length() > 0);
        doneButton.setFocusableInTouchMode(currentPasswordInput.length() * newPasswordInput.length() * newPasswordConfirmInput.length() > 0);
        // The button starts disabled and dimmed whatever the fields contain; only onTextChanged
        // enables it.
        setButtonEnabled(doneButton, false);


        rootView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    hideKeyboard();
                }
            }
        });

    }

    /**
     * A null or empty message clears the text and hides the icon. Otherwise an error is shown in
     * red with no icon, and success in green with the check icon shown.
     */
    public void showPasswordMessage(boolean isError, String message) {
        if (message != null && !message.isEmpty()) {
            checkMessageIcon.setVisibility(isError ? View.GONE : View.VISIBLE);
            passwordCheckMessage.setTextColor(isError ? getResources().getColor(R.color.red_error) : getResources().getColor(R.color.green_success));
            passwordCheckMessage.setText(message);
        } else {
            passwordCheckMessage.setText("");
            checkMessageIcon.setVisibility(View.GONE);
        }

    }

    private void setButtonEnabled(Button button, boolean enabled) {
        button.setEnabled(enabled);

        if (enabled) {
            button.setAlpha(1f);
        } else {
            // Dims a disabled button to 30% opacity and restores full opacity when it is enabled.
            button.setAlpha(0.3f);
        }
    }

    /**
     * Signs in with the phone and new password. On error it goes back and calls logOut on the
     * host, on network failure it only goes back, and on success it does nothing. It goes back
     * only while this screen is still attached; the success handler has normally left it already.
     */
    public void updatePassword(String phone, String newPassword) {

        FrontEndLoader.getInstance().login(phone, newPassword, new WindmillCallback() {
            @Override
            public void onError(ApiError error) {
                if (getActivity() != null) {
                    ((NavigationActivity) getActivity()).onBackPressed();
                }
                // Uses the activity stored in onAttach, so this runs even when the fragment is
                // already detached and the back step above was skipped.
                hostActivity.logOut();
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                if (getActivity() != null) {
                    ((NavigationActivity) getActivity()).onBackPressed();
                }

            }

            @Override
            public void onSuccess(Object data) {

            }
        });
    }

    /**
     * Reads all four fields when done is pressed. phone and newPassword are final because the
     * success callback passes them on to updatePassword.
     */
    private void submitPasswordChange() {
        final String phone = phoneInput.getText().toString();
        final String currentPassword = currentPasswordInput.getText().toString();
        final String newPassword = newPasswordInput.getText().toString();
        String newPasswordConfirm = newPasswordConfirmInput.getText().toString();

        // The confirm check is repeated here, and a mismatch only shows a dialog and sends no
        // request. The phone and current password are not checked at this point.
        if (!newPassword.equals(newPasswordConfirm)) {
            MainApplication.showDialogWithAction(getActivity(), getFragmentManager(),
                    getString(R.string.myaccount_wrongpassword), getString(R.string.ok), null);
        } else {

            // Every callback below hides the loading indicator before its detached check, so the
            // indicator is cleared even when no dialog or toast can be shown.
            showLoading();
            FrontEndLoader.getInstance().changePassword(phone, currentPassword, newPassword, new WindmillCallback() {
                @Override
                public void onError(ApiError error) {
                    hideLoadingAfterError(ChangePasswordFragment.this);
                    // Once the fragment is detached there is no activity for the dialog, so the
                    // handler stops after hiding the loading indicator.
                    if (getActivity() == null) return;
                    MainApplication.showDialogWithAction(getActivity(), getFragmentManager(),
                            getString(R.string.myaccount_wrongpassword_change), getString(R.string.ok), null);
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    hideLoadingAfterFailure(ChangePasswordFragment.this);
                    if (getActivity() == null) return;
                    // The network error dialog goes through the child fragment manager, whereas
                    // the other dialogs here use getFragmentManager().
                    MainApplication.showNetworkErrorDialog(getActivity(), getChildFragmentManager(), null);
                }

                @Override
                public void onSuccess(Object data) {
                    // Order: hide loading, leave this screen and show the toast while it is still
                    // attached, then sign in again.
                    hideLoadingAfterSuccess(ChangePasswordFragment.this);
                    if (getActivity() != null) {
                        ((NavigationActivity) getActivity()).onBackPressed();
                        MainApplication.makeToast(getActivity(),
                                getString(R.string.myaccount_change_password),
                                getString(R.string.myaccount_change_password_msg), false)
                                .show();
                    }
                    // Signs in again with the phone number and the new password
                    updatePassword(phone, newPassword);


                }
            });
        }
    }


    /**
     * Only the posting of the runnable is inside the try. run() executes 100 ms later on the
     * view's message queue, outside that catch, and looks up the activity at that time.
     */
    public void focusAndShowKeyboard(final EditText edtText) {
        try {
            edtText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    edtText.requestFocus();
                    InputMethodManager keyboard = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    keyboard.showSoftInput(edtText, 0);
                }
            }, 100);
        } catch (Exception e) {
        }
    }

    /**
     * The three static helpers each call hideLoading on the given fragment, one for each outcome
     * of the change request.
     */
    public static void hideLoadingAfterSuccess(ChangePasswordFragment context) {
        context.hideLoading();
    }

    public static void hideLoadingAfterFailure(ChangePasswordFragment context) {
        context.hideLoading();
    }

    public static void hideLoadingAfterError(ChangePasswordFragment context) {
        context.hideLoading();
    }



    private void showLogoutDialog() {
        // The phone number is read when the dialog is built, before clearSession runs, so the
        // success toast can still name the account.
        final String phone = SessionManager.getInstance().getUserInfo().getPhoneNumber();

        final LogoutDialog dialog = new LogoutDialog();
        dialog.setOnButtonClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btnlogout:
                        MainApplication.makeToast(getContext(),
                                getString(R.string.myaccount_logout),
                                getString(R.string.myaccount_logout_success, phone), false).show();
                        // After the session is cleared, the local broadcast with action
                        // "MainActivityKey.CHANGE_ACCOUNT_STATE" reaches only receivers registered
                        // in this process for that action.
                        SessionManager.getInstance().clearSession();

                        Intent intent = new Intent("MainActivityKey.CHANGE_ACCOUNT_STATE");
                        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                        break;
                }
                // Dismisses the dialog for every button; buttons other than logout do nothing
                // else.
                dialog.dismiss();
            }
        });
        dialog.show(getFragmentManager(), LogoutDialog.TAG);
    }
}
