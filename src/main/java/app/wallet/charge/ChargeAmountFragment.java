/*
 * Reads a top-up amount other than the method's predefined ones, checks that it is a positive
 * whole number, and passes it as a ChargeAmountObj to WalletChargeFlow.startTopupPhone, which
 * leads to the phone step. The view reuses the shared charge layout with its balance and bonus
 * rows hidden. The fragment lifecycle runs onCreateView before onActivityCreated, so amountInput
 * is set by the time the keyboard is shown. Cancel closes the wallet instead.
 */
package app.wallet.charge;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.Nullable;

import app.ui.promo.BaseFragment;

import com.belretra.viettelphone.onme.R;
import app.core.common.application.MainApplication;

import com.belretra.viettelottcommons.resource.ChargeAmountObj;

/**
 * Entry of an amount other than the method's predefined ones; the phone step follows.
 */
public class ChargeAmountFragment extends BaseFragment {
    public EditText amountInput;

    public View rootView;

    public static ChargeAmountFragment newInstance() {
        return new ChargeAmountFragment();
    }

    @Override
    public void onReady() {
        // Reopens method selection from the stored static state, using containerId 1.
        WalletChargeFlow.startTopupRetry(activity, 1);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // amountInput is already set here because onCreateView has run before this callback.
        activity.showKeyboard(amountInput);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_charge_action, container, false);

        // The phone step fills these two rows from a chosen amount, but no amount exists yet at
        // this step, so both are hidden.
        rootView.findViewById(R.id.txtVWalletBalance).setVisibility(View.GONE);
        rootView.findViewById(R.id.txtBonus).setVisibility(View.GONE);
        amountInput = rootView.findViewById(R.id.id_input);
        // A numeric keyboard narrows what can be typed, but readAmount still turns any text that
        // is not a whole number into 0.
        amountInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        amountInput.setHint(R.string.enterChargeAmountTitle);
        rootView.findViewById(R.id.btnConfirm).setOnClickListener(clickListener);
        rootView.findViewById(R.id.btnCancel).setOnClickListener(clickListener);

        return rootView;
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.btnConfirm) {
                submitAmount();
            } else if (viewId == R.id.btnCancel) {
                activity.closeWallet();
            }
        }
    };

    public void submitAmount() {
        int amount = readAmount();
        // Empty, unparseable, zero and negative input all end here as amount <= 0, so the flow
        // never moves on without a positive amount.
        if (amount <= 0) {
            MainApplication.showErrorDialog(activity, activity.getSupportFragmentManager(),
                    null, getString(R.string.vWalletEnterAmount), null);
            return;
        }
        activity.hideKeyboard();
        WalletChargeFlow.startTopupPhone(activity, new ChargeAmountObj(amount), 0);
    }

    /**
     * The typed amount; 0 when the field is empty or holds no whole number.
     */
    public int readAmount() {
        try {
            // For example, " 50000 " trims to 50000. An empty field, "12.5", or a number above
            // Integer.MAX_VALUE makes parseInt throw, and that gives 0.
            return Integer.parseInt(amountInput.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
