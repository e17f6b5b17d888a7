/*
 * Redeems a scratch card on the charge layout: the balance and bonus views are hidden and the one
 * input takes the card code. Confirm trims the code and, if it is not empty, hides the keyboard,
 * shows the loading indicator and sends the code to ChargeApiClient.redeemCard. The callback
 * passes a ChargedResult to WalletChargeFlow.showResult, an API error to
 * MainApplication.showError, or a transport failure to the network error dialog. Cancel closes the
 * wallet, and going back exits the charge flow.
 */
package app.wallet.charge;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.Nullable;

import app.remote.ChargeApiClient;
import app.ui.promo.BaseFragment;

import com.belretra.viettelphone.onme.R;
import app.core.common.application.MainApplication;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.ChargedResult;
import com.belretra.viettelottcommons.resource.WalletTopupMethod;

import retrofit2.Call;

/**
 * Top-up with a scratch card: the card's code is entered and redeemed, and the result shown.
 */
public class WalletCardTopupFragment extends BaseFragment {
    public EditText codeInput;

    public WalletTopupMethod topup;

    public View rootView;

    public static WalletCardTopupFragment newInstance() {
        return new WalletCardTopupFragment();
    }

    public void setTopup(WalletTopupMethod topup) {
        this.topup = topup;
    }

    @Override
    public void onReady() {
        // The only step of the card flow: going back leaves the wallet.
        WalletChargeFlow.exitFlow(activity);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated runs after onCreateView, so codeInput is already bound when the
        // keyboard is shown for it.
        activity.showKeyboard(codeInput);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_charge_action, container, false);

        // The card flow has no balance or bonus to show, so both of these views are hidden.
        rootView.findViewById(R.id.txtVWalletBalance).setVisibility(View.GONE);
        rootView.findViewById(R.id.txtBonus).setVisibility(View.GONE);
        codeInput = rootView.findViewById(R.id.id_input);
        codeInput.setHint(R.string.vWalletEnterCardCode);
        rootView.findViewById(R.id.btnConfirm).setOnClickListener(clickListener);
        rootView.findViewById(R.id.btnCancel).setOnClickListener(clickListener);

        return rootView;
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both buttons share this listener and are told apart by view id.
            int viewId = v.getId();
            if (viewId == R.id.btnConfirm) {
                submitCode();
            } else if (viewId == R.id.btnCancel) {
                activity.closeWallet();
            }
        }
    };

    /**
     * Every callback path hides the loading indicator first, so it never stays up after the
     * request ends.
     */
    public void submitCode() {
        // Trimming makes a code of only spaces count as empty: "  " becomes "", so the error
        // dialog shows and no request is sent.
        String code = codeInput.getText().toString().trim();
        if (code.length() == 0) {
            // The input's hint text doubles as the error message.
            MainApplication.showErrorDialog(activity, activity.getSupportFragmentManager(),
                    null, getString(R.string.vWalletEnterCardCode), null);
            return;
        }
        activity.hideKeyboard();
        activity.showLoading(getChildFragmentManager());
        ChargeApiClient.getInstance().redeemCard(code, new WindmillCallback() {
            @Override
            public void onSuccess(Object obj) {
                activity.hideLoading();
                // The result of redeemCard is cast to ChargedResult, the type showResult takes.
                WalletChargeFlow.showResult(activity, (ChargedResult) obj);
            }

            @Override
            public void onError(ApiError error) {
                activity.hideLoading();
                MainApplication.showError(getContext(), getChildFragmentManager(), error);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                activity.hideLoading();
                // A failure with no server reply, such as no connection, gets the generic network
                // dialog rather than a message of its own.
                MainApplication.showNetworkErrorDialog(getContext(), getChildFragmentManager(), null);
            }
        });
    }
}
