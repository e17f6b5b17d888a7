package app.wallet.charge;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import app.datetime.AmountFormatter;
import app.ui.promo.BaseFragment;

import com.belretra.viettelphone.onme.R;

import com.belretra.viettelottcommons.resource.ChargeAmountObj;
import com.belretra.viettelottcommons.resource.WalletTopupMethod;

/**
 * First step of the phone top-up: one button per predefined amount of the method, and one for
 * another amount.
 */
public class WalletTopupFragment extends BaseFragment {
    public WalletTopupMethod topup;
    public boolean showTitle;

    public LinearLayout amountLayout;

    public View rootView;

    public static WalletTopupFragment newInstance() {
        return new WalletTopupFragment();
    }

    /**
     * Must be called before the view is created: bindAmounts reads the method's amounts.
     */
    public void setTopup(WalletTopupMethod topup, boolean showTitle) {
        this.topup = topup;
        this.showTitle = showTitle;
    }

    @Override
    public void onReady() {
        // The first step of the flow: going back leaves the wallet.
        WalletChargeFlow.exitFlow(activity);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity.hideKeyboard();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_charge_topup, container, false);

        amountLayout = rootView.findViewById(R.id.layoutChargeAmounts);
        rootView.findViewById(R.id.btnCustomCharge).setOnClickListener(clickListener);
        rootView.findViewById(R.id.btnCancel).setOnClickListener(clickListener);
        bindAmounts(inflater);

        return rootView;
    }

    /**
     * Each button shows the amount with the bonus the method's promotion gives for it, and carries
     * the amount as its tag.
     */
    public void bindAmounts(LayoutInflater inflater) {
        int[] amounts = topup == null ? null : topup.getPredefined_amount();
        if (amounts == null) {
            return;
        }
        for (int amount : amounts) {
            ChargeAmountObj chargeAmount = new ChargeAmountObj(amount);
            Button button = new Button(inflater.getContext());
            button.setText(AmountFormatter.format(amount) + " " + chargeAmount.getBonusDisplay(topup));
            button.setTag(chargeAmount);
            button.setOnClickListener(amountClickListener);
            amountLayout.addView(button);
        }
    }

    public View.OnClickListener amountClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            WalletChargeFlow.startTopupPhone(activity, (ChargeAmountObj) v.getTag(), 0);
        }
    };

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.btnCustomCharge) {
                WalletChargeFlow.enterAmount(activity, 0);
            } else if (viewId == R.id.btnCancel) {
                activity.closeWallet();
            }
        }
    };
}
