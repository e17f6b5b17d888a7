/*
 * Shows the wallet's top-up balance and bonus and starts a top-up flow as soon as the view is
 * built. setWalletData has to run before the view is created, because onCreateView reads the
 * top-up method and bindViews reads the wallet. The host, cast to NavigationActivity in onAttach,
 * runs the flow, and handleBack and refreshNavigation go back to it.
 */
package app.wallet;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.datetime.AmountFormatter;
import app.ui.promo.BaseFragment;
import app.wallet.charge.WalletChargeFlow;

import com.belretra.viettelottcommons.resource.Wallet;
import com.belretra.viettelottcommons.resource.WalletTopupMethod;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.ui.activity.NavigationActivity;

public class WalletFragment extends Fragment {

    public NavigationActivity activity;

    public View rootView;
    public TextView headerView;
    public TextView bonusView;
    public TextView balanceView;

    public WalletTopupMethod topupMethod;
    public Wallet wallet;

    public void setWalletData(Wallet wallet, WalletTopupMethod topupMethod) {
        this.wallet = wallet;
        this.topupMethod = topupMethod;
    }

    public void setHeaderText(String headerText) {
        // A no-op until bindViews has found the header view in onCreateView.
        if (headerView != null) headerView.setText(headerText);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast expects a NavigationActivity host, since the charge flows and back handling use
        // it.
        this.activity = (NavigationActivity) activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_charge_vwallet, container, false);
        // Swallow clicks so they don't reach views underneath.
        rootView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

        bindViews();
        // Only an exact, case-sensitive match on phone picks the phone flow; any other method
        // takes the card flow.
        if (topupMethod.getMethod().equals("phone")) {
            WalletChargeFlow.startPhoneTopupFlow(activity, topupMethod, false, -1);
        } else {
            WalletChargeFlow.startCardTopupFlow(activity, topupMethod, false);
        }
        return rootView;
    }


    public void bindViews() {
        headerView = rootView.findViewById(R.id.txtMyContentActivityVWallet);
        balanceView = rootView.findViewById(R.id.txtVWalletBalance);
        bonusView = rootView.findViewById(R.id.txtVWalletBonus);
        // Both amounts go through AmountFormatter; the balance shows the wallet's top-up value.
        balanceView.setText(AmountFormatter.format(wallet.getTopup()));
        bonusView.setText(AmountFormatter.format(wallet.getBonus()));
    }


    /**
     * The back key goes to the step shown in contentWallet; with no step there the wallet closes.
     */
    public void handleBack() {
        BaseFragment step = WalletChargeFlow.findWalletFragment(activity);
        if (step != null) {
            step.onReady();
        } else {
            activity.closeWallet();
        }
    }

    public void refreshNavigation() {
        activity.showNavigation();
    }
}
