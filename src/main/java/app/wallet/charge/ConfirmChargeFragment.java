/*
 * Shows the amount and bonus of a pending charge and, once the user accepts a confirmation dialog,
 * sends the charge request with the stored phone number, OTP and amount. setCharge fills the
 * fields that onCreateView reads. The bonus values and the request both use the top-up method held
 * in WalletChargeFlow.selectedMethod. The confirm button opens a ConfirmDialogFragment whose own
 * confirm button leads to submitCharge, while cancel closes the wallet. A successful result goes
 * to WalletChargeFlow.showResult, and errors go to MainApplication dialogs.
 */
package app.wallet.charge;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import app.datetime.AmountFormatter;
import app.remote.ChargeApiClient;
import app.signup.ConfirmDialogFragment;
import app.ui.promo.BaseFragment;

import com.belretra.viettelphone.onme.R;
import app.core.common.application.MainApplication;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.ChargeAmountObj;
import com.belretra.viettelottcommons.resource.ChargedResult;

import retrofit2.Call;

/**
 * Controller to confirm a charge
 */
public class ConfirmChargeFragment extends BaseFragment {
    public TextView bonusText;
    public TextView balanceText;
    public TextView bonusMoneyText;

    /**
     * chargeAmount, otp and phoneNumber are set only through setCharge, which has to run before
     * the view is created: bindAmounts dereferences chargeAmount in onCreateView, and submitCharge
     * sends all three.
     */
    public ChargeAmountObj chargeAmount;
    public String otp;
    /**
     * The phone number passed as the fourth argument of startConfirm.
     */
    public String phoneNumber;

    public View rootView;

    public static ConfirmChargeFragment newInstance() {
        return new ConfirmChargeFragment();
    }

    public void setCharge(ChargeAmountObj chargeAmount, String otp, String phoneNumber) {
        this.chargeAmount = chargeAmount;
        this.otp = otp;
        this.phoneNumber = phoneNumber;
    }

    @Override
    public void onReady() {
        // Replaces this screen with a new top-up method screen in container 1, rebuilt from the
        // selectedMethod and showTitle already held by WalletChargeFlow.
        WalletChargeFlow.startTopupRetry(activity, 1);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hides any soft keyboard still open, such as the one OtpChargeFragment shows for its
        // input before moving on to this screen.
        activity.hideKeyboard();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_charge_phone_confirm, container, false);

        // bindViews must run first, because bindAmounts writes to the TextViews that it looks up.
        bindViews();
        bindAmounts();

        return rootView;
    }

    public void bindAmounts() {
        balanceText.setText(AmountFormatter.format(chargeAmount.getAmount()));
        // Bonus values depend on the method shared through WalletChargeFlow, so they follow
        // whichever method was last stored there.
        bonusMoneyText.setText(AmountFormatter.format(chargeAmount.getBonusMoney(WalletChargeFlow.selectedMethod)));
        bonusText.setText(chargeAmount.getBonusDisplay(WalletChargeFlow.selectedMethod));
    }

    public void bindViews() {
        balanceText = rootView.findViewById(R.id.txtVWalletBalance);
        bonusText = rootView.findViewById(R.id.txtBonus);
        bonusMoneyText = rootView.findViewById(R.id.txtVWalletBonus);

        rootView.findViewById(R.id.btnConfirmCustomCharge).setOnClickListener(clickListener);
        rootView.findViewById(R.id.btnCancelCustomCharge).setOnClickListener(clickListener);
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.btnConfirmCustomCharge) {
                // Dismissing a dialog already shown under the same tag keeps a second tap from
                // stacking two confirmation dialogs.
                DialogFragment existing = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(ConfirmDialogFragment.TAG);
                if (existing != null) {
                    existing.dismiss();
                }
                final ConfirmDialogFragment dialog = new ConfirmDialogFragment();
                dialog.setCharge(chargeAmount, WalletChargeFlow.selectedMethod);
                dialog.setOnConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is dismissed for any button it reports, and only the
                        // btnConfirm id goes on to submit the charge.
                        dialog.dismiss();
                        if (v.getId() == R.id.btnConfirm) {
                            submitCharge();
                        }
                    }
                });
                // A Handler created with no arguments uses the current thread's looper, so show
                // runs after this click callback returns rather than inside it.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        dialog.show(activity.getSupportFragmentManager(), dialog.TAG);
                    }
                });
            } else if (viewId == R.id.btnCancelCustomCharge) {
                activity.closeWallet();
            }
        }
    };

    public void submitCharge() {
        // Every callback branch below hides this loading indicator before acting on the outcome.
        activity.showLoading(getChildFragmentManager());
        ChargeApiClient.getInstance().charge(phoneNumber, otp, chargeAmount, WalletChargeFlow.selectedMethod, new WindmillCallback() {
            @Override
            public void onSuccess(Object obj) {
                activity.hideLoading();
                // The success payload is cast directly to ChargedResult and handed to the activity
                // through showResult.
                ChargedResult result = (ChargedResult) obj;
                WalletChargeFlow.showResult(activity, result);
            }

            @Override
            public void onError(ApiError error) {
                activity.hideLoading();
                MainApplication.showError(getContext(), getChildFragmentManager(), error);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                activity.hideLoading();
                // Transport failures get a generic network dialog, and the Throwable itself is not
                // shown.
                MainApplication.showNetworkErrorDialog(getContext(), getChildFragmentManager(), null);
            }
        });
    }
}
