/*
 * Collects the OTP for a phone top-up, showing the charge amount and bonus and enabling the
 * confirm button only while the input has text. setCharge supplies the amount and phone number
 * before the view is built. A confirm tap or the release of the Enter key reads the trimmed code.
 * If the code is non-empty, the flow moves on to the confirmation screen through
 * WalletChargeFlow.startConfirm. Cancel closes the wallet, and onReady sends the flow back to the
 * top-up method screen.
 */
package app.wallet.charge;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.datetime.AmountFormatter;
import app.ui.promo.BaseFragment;

import com.belretra.viettelphone.onme.R;
import app.core.common.application.MainApplication;

import com.belretra.viettelottcommons.resource.ChargeAmountObj;

/**
 * OTP entry step. The phone number given to setCharge is forwarded to startConfirm together with the
 * typed code.
 */
public class OtpChargeFragment extends BaseFragment {
    public EditText otpInput;

    public Button confirmButton;

    public TextView balanceText;
    public TextView bonusText;

    /**
     * Both fields are set through setCharge before onCreateView, because bindAmounts reads
     * chargeAmount immediately.
     */
    public ChargeAmountObj chargeAmount;
    public String phoneNumber;

    public View rootView;

    public static OtpChargeFragment newInstance() {
        return new OtpChargeFragment();
    }

    public void setCharge(ChargeAmountObj chargeAmount, String phoneNumber) {
        this.chargeAmount = chargeAmount;
        this.phoneNumber = phoneNumber;
    }

    @Override
    public void onReady() {
        WalletChargeFlow.startTopupRetry(activity, 1);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // otpInput is already bound here, because onCreateView, which calls bindViews, runs before
        // onActivityCreated in the fragment lifecycle.
        activity.showKeyboard(otpInput);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_charge_action, container, false);

        bindViews();
        bindAmounts();

        return rootView;
    }

    public void bindAmounts() {
        balanceText.setText(AmountFormatter.format(chargeAmount.getAmount()));
        // Unlike the confirmation screen, this step shows only the amount and the bonus text, not
        // the bonus money.
        bonusText.setText(chargeAmount.getBonusDisplay(WalletChargeFlow.selectedMethod));
    }

    public void bindViews() {
        balanceText = rootView.findViewById(R.id.txtVWalletBalance);
        bonusText = rootView.findViewById(R.id.txtBonus);

        otpInput = rootView.findViewById(R.id.id_input);

        confirmButton = rootView.findViewById(R.id.btnConfirm);
        confirmButton.setOnClickListener(clickListener);
        rootView.findViewById(R.id.btnCancel).setOnClickListener(clickListener);
        // When focus lands on the root view rather than the input, the keyboard is hidden.
        rootView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    activity.hideKeyboard();
                }
            }
        });

        otpInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter is consumed for both key down and key up so the field never handles it
                // itself. The OTP is submitted only on ACTION_UP, which gives one submit per
                // press.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        submitOtp();
                    }
                    return true;
                }
                return false;
            }
        });
        otpInput.addTextChangedListener(new ButtonStateWatcher());

        // The button starts disabled because the input is empty, and ButtonStateWatcher toggles it
        // from then on.
        setButtonEnabled(confirmButton, false);
    }

    public class ButtonStateWatcher implements TextWatcher {
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // This checks the raw length, so input made only of spaces enables the button. readOtp
            // trims, so an input of two spaces still ends in the empty-OTP error dialog.
            if (s.length() > 0) {
                setButtonEnabled(confirmButton, true);
            } else {
                setButtonEnabled(confirmButton, false);
            }
        }

        public void afterTextChanged(Editable s) {
        }

    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.btnConfirm) {
                submitOtp();
            } else if (viewId == R.id.btnCancel) {
                activity.closeWallet();
            }
        }
    };

    public void submitOtp() {
        // readOtp returns null only after it has already shown an error dialog, so in that case
        // nothing more is done here.
        String otp = readOtp();
        if (otp != null) {
            activity.hideKeyboard();
            // Passes containerId 0 and forwards the stored phone number as the fourth argument.
            WalletChargeFlow.startConfirm(activity, chargeAmount, otp, phoneNumber, 0);
        }
    }

    public String readOtp() {
        // Surrounding whitespace is removed, so " 1234 " is forwarded as "1234".
        String input = otpInput.getText().toString().trim();
        if (input.length() == 0) {
            MainApplication.showErrorDialog(activity, activity.getSupportFragmentManager(),
                    null, "Bạn chưa nhập mã OTP!", null);
            return null;
        }
        return input;
    }
}
