/*
 * The closing screen of a top-up, built from layout_charged_result. Its confirm button ends the
 * flow through WalletChargeFlow.exitFlow with the host activity, and so does onReady.
 */
package app.wallet.charge;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.ui.promo.BaseFragment;

import com.belretra.viettelphone.onme.R;

import com.belretra.viettelottcommons.resource.ChargedResult;

/**
 * Last step of a top-up: tells that it is done; its button closes the wallet.
 */
public class ChargedResultFragment extends BaseFragment {
    public ChargedResult result;

    public View rootView;

    public static ChargedResultFragment newInstance() {
        return new ChargedResultFragment();
    }

    /**
     * Keeps the finished charge's result on the fragment, and nothing else happens here.
     */
    public void setResult(ChargedResult result) {
        this.result = result;
    }

    @Override
    public void onReady() {
        WalletChargeFlow.exitFlow(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_charged_result, container, false);
        rootView.findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the same exit as onReady, so the button and onReady leave the flow the
                // same way.
                WalletChargeFlow.exitFlow(activity);
            }
        });
        return rootView;
    }
}
