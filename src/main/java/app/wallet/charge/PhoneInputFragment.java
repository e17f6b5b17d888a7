/*
 * The phone step of a top-up. It shows the chosen amount and the bonus of the selected method,
 * checks the typed phone number, and asks ChargeApiClient to send an OTP to that number. On
 * success it moves on with WalletChargeFlow.confirmTopupPhone, carrying the same ChargeAmountObj
 * and number. On failure the user stays here with an error dialog and can retry. chargeAmount must
 * be set through setChargeAmount before onCreateView reads it, and the bonus text also depends on
 * WalletChargeFlow.selectedMethod, which is shared static state.
 */
package app.wallet.charge;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.datetime.AmountFormatter;
import app.datetime.FieldValidator;
import app.remote.ChargeApiClient;
import app.ui.promo.BaseFragment;

import com.belretra.viettelphone.onme.R;
import app.core.common.application.MainApplication;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.ChargeAmountObj;

import retrofit2.Call;

/**
 * Phone step of the top-up: the phone that pays is entered, an OTP is sent to it, and the OTP step
 * follows with the number.
 */
public class PhoneInputFragment extends BaseFragment {
    public EditText phoneInput;

    public TextView balanceText;
    public TextView bonusText;

    public ChargeAmountObj chargeAmount;

    public View rootView;

    public static PhoneInputFragment newInstance() {
        return new PhoneInputFragment();
    }

    /**
     * Must be called before the view is created: the amounts are shown from it.
     */
    public void setChargeAmount(ChargeAmountObj chargeAmount) {
        this.chargeAmount = chargeAmount;
    }

    @Override
    public void onReady() {
        // Reopens method selection from the stored static state, using containerId 1.
        WalletChargeFlow.startTopupRetry(activity, 1);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // phoneInput is already set here, because onCreateView runs before this callback in the
        // fragment lifecycle.
        activity.showKeyboard(phoneInput);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_charge_action, container, false);

        balanceText = rootView.findViewById(R.id.txtVWalletBalance);
        bonusText = rootView.findViewById(R.id.txtBonus);
        // If setChargeAmount was never called, chargeAmount is null at this point and this line
        // throws.
        balanceText.setText(AmountFormatter.format(chargeAmount.getAmount()));
        // The bonus text comes from the flow's shared static selectedMethod, not from a field of
        // this fragment, so it follows whichever method the flow last stored.
        bonusText.setText(chargeAmount.getBonusDisplay(WalletChargeFlow.selectedMethod));

        phoneInput = rootView.findViewById(R.id.id_input);
        // The phone input class brings up a dial-pad keyboard. FieldValidator still decides which
        // numbers are accepted.
        phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
        phoneInput.setHint(R.string.titleEnterMobilePhoneNumber);
        rootView.findViewById(R.id.btnConfirm).setOnClickListener(clickListener);
        rootView.findViewById(R.id.btnCancel).setOnClickListener(clickListener);

        return rootView;
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.btnConfirm) {
                submitPhone();
            } else if (viewId == R.id.btnCancel) {
                activity.closeWallet();
            }
        }
    };

    /**
     * Every callback path hides the loading indicator first, so it never stays up after the
     * request ends.
     */
    public void submitPhone() {
        final String phoneNumber = phoneInput.getText().toString().trim();
        // An invalid number stops here with a dialog, before the loading indicator is shown or any
        // request is sent.
        if (!FieldValidator.isValid(phoneNumber)) {
            MainApplication.showErrorDialog(activity, activity.getSupportFragmentManager(),
                    null, getString(R.string.create_account_id_invalide_sub), null);
            return;
        }
        activity.hideKeyboard();
        // The loading indicator is shown on the child fragment manager.
        activity.showLoading(getChildFragmentManager());
        ChargeApiClient.getInstance().requestOtp(phoneNumber, new WindmillCallback() {
            @Override
            public void onSuccess(Object obj) {
                activity.hideLoading();
                // phoneNumber is final so the callback can capture it. The trimmed number that was
                // validated above is the one handed on.
                WalletChargeFlow.confirmTopupPhone(activity, chargeAmount, phoneNumber, 0);
            }

            @Override
            public void onError(ApiError error) {
                activity.hideLoading();
                // This is an error the server returned. The fragment stays on this step, so the
                // user can correct the number and confirm again.
                MainApplication.showError(getContext(), getChildFragmentManager(), error);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                activity.hideLoading();
                // This is a transport failure, with no ApiError to show, so the generic network
                // error dialog is shown instead.
                MainApplication.showNetworkErrorDialog(getContext(), getChildFragmentManager(), null);
            }
        });
    }
}
