/*
 * Account settings screen with the login id, a three-field password change form and a logout
 * button. One TextWatcher on all three fields enables them in sequence, each needing the field
 * before it to be non-empty. The done button is enabled only when all three have text. Done checks
 * that the new and confirm entries match. Logout opens a confirmation dialog that ends the session
 * and broadcasts a refresh request inside the app. The soft keyboard is hidden when the root view
 * gains focus and when the fragment detaches.
 */
package app.profile.version;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.base.common.dialog.LogoutDialog;
import app.core.common.application.MainApplication;
import app.support.SessionManager;
import app.home.ui.VodDetailFragment;

import com.belretra.viettelphone.onme.R;

public class MyAccountFragment extends VodDetailFragment
        implements View.OnClickListener, TextWatcher {

    public final static String TAG = MyAccountFragment.class.getSimpleName();
    public final static String CLASS_NAME = MyAccountFragment.class.getName();
    public final static String PASSWORD_KEY = "DATA_PASSWORD";

    public EditText currentPasswordInput;
    public EditText newPasswordInput;
    public EditText confirmPasswordInput;
    public Button doneButton;


    /**
     * Mismatched new and confirm entries show a message dialog with an empty title and return
     * before the loading indicator. Matching entries only reach showLoading in this method.
     */
    private void changePassword() {
        currentPasswordInput.getText().toString();

        if (!newPasswordInput.getText().toString().equals(confirmPasswordInput.getText().toString())) {
            MainApplication.showMessageDialog(getActivity(), getFragmentManager(), "", getString(R.string.myaccount_wrongpassword), null);
            return;
        }

        showLoading();
    }

    private void showLogoutDialog() {
        // Read when the dialog is built, before any logout happens, so the success toast can name
        // the account.
        final String accountName = SessionManager.getInstance().getUserInfo().getAccountName();
        final LogoutDialog dialog = new LogoutDialog();

        dialog.setButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the logout button acts. Every button, including that one, then dismisses
                // the dialog.
                if (view.getId() == R.id.btnlogout) {
                    MainApplication.makeToast(getContext(), getString(R.string.myaccount_logout),
                            getString(R.string.myaccount_logout_success, accountName), false).show();
                    SessionManager.getInstance().logout();

                    // Sent through LocalBroadcastManager, so only receivers registered in this
                    // process for this action string receive it.
                    Intent intent = new Intent("MainActivityKey.REFRESH_DATA");
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                }
                dialog.dismiss();
            }
        });

        dialog.show(getFragmentManager(), LogoutDialog.TAG);
    }

    /**
     * Tries each password field's window token and then the focused view's, in that order. An
     * exception on the last call still leaves the earlier hides done.
     */
    public void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(currentPasswordInput.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(newPasswordInput.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(confirmPasswordInput.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        } catch (NullPointerException e) {
            // the activity or the focused view may already be gone
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.done_button:
                changePassword();
                break;
            case R.id.logout_button:
                showLogoutDialog();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_setting_myaccount, container, false);

        doneButton = v.findViewById(R.id.done_button);
        doneButton.setOnClickListener(this);
        v.findViewById(R.id.logout_button).setOnClickListener(this);

        ((TextView) v.findViewById(R.id.id_view)).setText("" + SessionManager.getInstance().getLoginId());

        currentPasswordInput = v.findViewById(R.id.current_password_input);
        newPasswordInput = v.findViewById(R.id.new_password_input);
        confirmPasswordInput = v.findViewById(R.id.new_password_confirm_input);

        currentPasswordInput.setTypeface(Typeface.SANS_SERIF);
        newPasswordInput.setTypeface(Typeface.SANS_SERIF);
        confirmPasswordInput.setTypeface(Typeface.SANS_SERIF);

        currentPasswordInput.addTextChangedListener(this);
        newPasswordInput.addTextChangedListener(this);
        confirmPasswordInput.addTextChangedListener(this);

        // Lengths are never negative, so a product above zero means every factor is non-zero. For
        // example, lengths 3, 0 and 5 give 0, so the button stays disabled. Here confirm depends
        // on current and new together, while onTextChanged later checks new alone.
        newPasswordInput.setEnabled(currentPasswordInput.length() > 0);
        confirmPasswordInput.setEnabled(currentPasswordInput.length() * newPasswordInput.length() > 0);
        doneButton.setEnabled(currentPasswordInput.length() * newPasswordInput.length() * confirmPasswordInput.length() > 0);

        // When focus moves to the root view, away from the fields, the keyboard is hidden.
        v.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    hideKeyboard();
                }
            }
        });

        return v;
    }

    @Override
    public void onDetach() {
        // Runs before super.onDetach, while getActivity can still return the host activity.
        hideKeyboard();
        super.onDetach();
    }

    /**
     * Shared by all three fields, so any edit re-evaluates the whole chain. Clearing the current
     * password disables the new field but keeps its text, so confirm stays enabled while new still
     * has text, and done is disabled because one length is zero.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        newPasswordInput.setEnabled(currentPasswordInput.length() > 0);
        confirmPasswordInput.setEnabled(newPasswordInput.length() > 0);
        doneButton.setEnabled(currentPasswordInput.length() * newPasswordInput.length() * confirmPasswordInput.length() > 0);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

}
