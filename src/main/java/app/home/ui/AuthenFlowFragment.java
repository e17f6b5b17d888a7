/*
 * Hosts the authentication flow as a full-screen layer that swallows taps. When the view is
 * created, it asks AuthFlowNavigator to show the phone screen, or the account screen in
 * pairing-only mode. pairingOnly is read back from the arguments in onCreateView, so a value set
 * through setPairingOnly survives recreation. onReady passes the call to the current auth fragment
 * from AuthFlowNavigator, or finishes the flow on the GlobalActivity when there is none. The
 * activity field is filled in onAttach, so the host must be a GlobalActivity.
 */
package app.home.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belretra.viettelottcommons.activity.GlobalActivity;
import com.belretra.viettelphone.onme.R;

import app.account.recovery.AuthFlowNavigator;
import app.ui.promo.BaseFragment;

public class AuthenFlowFragment extends BaseFragment {
    public GlobalActivity activity;
    public boolean pairingOnly;
    public View rootView;
    private static final String ARG_PAIRING_ONLY = "pairingOnly";

    /**
     * pairingOnly is also kept as a fragment argument, so a recreated fragment keeps its value.
     */
    public static AuthenFlowFragment newInstance(boolean pairingOnly) {
        AuthenFlowFragment fg = new AuthenFlowFragment();
        // The empty Bundle has to exist before setPairingOnly runs, because that method writes to
        // the arguments only when they are present.
        fg.setArguments(new Bundle());
        fg.setPairingOnly(pairingOnly);
        return fg;
    }

    public void setPairingOnly(boolean pairingOnly) {
        this.pairingOnly = pairingOnly;
        // Without arguments only the field changes, so a fragment built with the plain constructor
        // falls back to false after recreation.
        if (getArguments() != null) {
            getArguments().putBoolean(ARG_PAIRING_ONLY, pairingOnly);
        }
    }

    @Override
    public void onReady() {
        BaseFragment authFragment = AuthFlowNavigator.getAuthFragment(activity);
        if (authFragment != null) {
            authFragment.onReady();
        } else {
            activity.finishAuthFlow();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            // The current field value is the default, so a missing key keeps a value that was set
            // directly.
            pairingOnly = getArguments().getBoolean(ARG_PAIRING_ONLY, pairingOnly);
        }
        rootView = inflater.inflate(R.layout.fragment_authen_flow, container, false);
        // The empty listener makes the root clickable, so taps stop here and never reach the views
        // beneath this layer.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Just consume the event
            }
        });
        // Normal mode starts at the phone screen; pairing-only mode starts at the account screen
        // with true passed.
        if (! pairingOnly) {
            AuthFlowNavigator.showPhoneScreen(activity, null, -1);
        } else {
            AuthFlowNavigator.showAccountScreen(activity, true);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host is not a GlobalActivity.
        this.activity = (GlobalActivity)activity;
    }
}
