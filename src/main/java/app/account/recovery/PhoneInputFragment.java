/*
 * Drives the first step of sign-in. onCreateView inflates the form, fills in any number given
 * through setPhoneNumber, and wires four buttons to onClick, which picks the action by view id.
 * Confirm runs requestAuthCode. It checks the trimmed number with FieldValidator, then asks
 * FrontEndLoader for an auth code while the activity's loading indicator is up. On success, the
 * number, the password and the response go on to AuthFlowNavigator's OTP screen; each kind of
 * failure shows its own dialog.
 */
package app.account.recovery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import app.core.common.application.MainApplication;
import app.datetime.FieldValidator;
import app.ui.promo.BaseFragment;

import com.belretra.viettelphone.onme.R;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.loader.FrontEndLoader;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.AuthCodeRes;

import retrofit2.Call;

/**
 * First screen of the sign-in: the phone number and password. An OTP is then sent to the phone
 * and ConfirmOtpFragment takes over; the other buttons open sign-up and password recovery.
 */
public class PhoneInputFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Set in onCreateView from the inflated layout and read later by requestAuthCode.
     */
    public EditText idInput;
    public EditText passwordInput;
    public String phoneNumber;

    /**
     * The number shown in the field when the view is created; null leaves it empty.
     */
    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /**
     * Back leaves the sign-in.
     */
    @Override
    public void onReady() {
        AuthFlowNavigator.finishFlow(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_phone_input, container, false);
        idInput = view.findViewById(R.id.id_input);
        passwordInput = view.findViewById(R.id.password_input);
        // phoneNumber is read only here, so setPhoneNumber has effect only if called before the
        // view is created; a later call leaves the field as it is.
        if (phoneNumber != null) {
            idInput.setText(phoneNumber);
        }
        view.findViewById(R.id.btn_back).setOnClickListener(this);
        view.findViewById(R.id.btnConfirm).setOnClickListener(this);
        view.findViewById(R.id.create_button).setOnClickListener(this);
        view.findViewById(R.id.btnFindPassword).setOnClickListener(this);
        showKeyboard(idInput);
        return view;
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.btn_back) {
            // The on-screen back button takes the same path as system back, through onReady.
            onReady();
        } else if (viewId == R.id.btnConfirm) {
            requestAuthCode();
        } else if (viewId == R.id.create_button) {
            AuthFlowNavigator.showFirstScreen(activity);
        } else if (viewId == R.id.btnFindPassword) {
            AuthFlowNavigator.showAccountScreen(activity, false);
        }
    }

    /**
     * Every callback path hides the loading indicator first, so it never stays up after the
     * request ends.
     */
    private void requestAuthCode() {
        // Only the number is trimmed, so surrounding spaces are dropped from it; the password is
        // kept exactly as typed.
        final String phone = idInput.getText().toString().trim();
        final String password = passwordInput.getText().toString();
        // An invalid number stops here with an error dialog, so no request is made and the loading
        // indicator never appears.
        if (!FieldValidator.isValid(phone)) {
            MainApplication.showErrorDialog(getActivity(), getChildFragmentManager(),
                    null, getString(R.string.create_account_id_invalide_sub), null);
            return;
        }
        hideKeyboard(idInput, passwordInput);
        activity.showLoading();
        FrontEndLoader.getInstance().requestAuthCode(phone, new WindmillCallback() {
            @Override
            public void onSuccess(Object data) {
                activity.hideLoading();
                // The password is not part of this request; it travels with the number and the
                // code response to the OTP screen. The cast relies on the loader handing back an
                // AuthCodeRes.
                AuthFlowNavigator.showConfirmOtpScreen(activity, phone, password, (AuthCodeRes) data);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                // onFailure covers a call that got no usable response and shows a generic network
                // error, while onError shows the server's own ApiError.
                activity.hideLoading();
                MainApplication.showNetworkErrorDialog(getActivity(), getChildFragmentManager(), null);
            }

            @Override
            public void onError(ApiError error) {
                activity.hideLoading();
                MainApplication.showError(getActivity(), getChildFragmentManager(), error);
            }
        });
    }
}
