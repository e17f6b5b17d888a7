/*
 * Presents one switch that mirrors whether the Facebook share helper still needs a login. Turning
 * it on starts a Facebook login. That login's callbacks keep the switch looking on after success,
 * or uncheck it after a cancel or an error. Turning it off shows the off look and asks the helper
 * to log out if expired. Login results return through onActivityResult, which forwards them to the
 * helper's callback manager and then recomputes the switch from needsLogin.
 */
package app.profile.version;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.datetime.Logger;
import app.home.ui.VodDetailFragment;
import app.menu.FacebookShareHelper;

import com.belretra.viettelottcommons.widget.GroupieCustomSwitch;
import com.belretra.viettelphone.onme.R;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

public class FacebookFragment extends VodDetailFragment
        implements  GroupieCustomSwitch.OnToggleStateChangedListener, GroupieCustomSwitch.SwitchTouchListener {

    public final static String TAG = FacebookFragment.class.getSimpleName();
    public final static String CLASS_NAME = FacebookFragment.class.getName();

    public boolean switchOn = false;
    public GroupieCustomSwitch facebookSwitch = null;



    @Override
    public void onSwitchTouchStart() {
    }

    @Override
    public void onSwitchTouchEnd() {
    }

    @Override
    public void onToggleStateChanged(boolean enabled, View v) {
        handleToggle(enabled, v);
    }



    /**
     * The on drawables are applied at once, before the login result arrives, so the switch looks
     * on while login is in progress, and cancel or error undo this through setChecked(false). The
     * method casts v to GroupieCustomSwitch without a check.
     */
    public void handleToggle(boolean checked, final View v) {

        if (checked) {

            ((GroupieCustomSwitch) v).setToggleDrawables(R.drawable.bg_optional_toggle_on, R.drawable.btn_optional_toggle_on);

            FacebookShareHelper.getInstance(getActivity()).logInWithCallback(new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    Logger.debug(getLogTag(), "processLogin() :: onSuccess()");


                    facebookSwitch.setToggleDrawables(R.drawable.bg_optional_toggle_on, R.drawable.btn_optional_toggle_on);

                }

                @Override
                public void onCancel() {
                    Logger.debug(getLogTag(), "processLogin() :: onCancel()");

                    facebookSwitch.setChecked(false);

                }

                @Override
                public void onError(FacebookException e) {
                    Logger.debug(getLogTag(), "processLogin() :: onError()");

                    facebookSwitch.setChecked(false);
                }
            });



        } else {

            facebookSwitch.setToggleDrawables(R.drawable.bg_optional_toggle_off, R.drawable.btn_optional_toggle_off);
            FacebookShareHelper.getInstance(getActivity()).logOutIfExpired();


        }

        // Redraws the toggled view so the newly set drawables appear.
        v.invalidate();
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug("FacebookManager", "onAcitivityResult()" +
                "-requestCode : " + requestCode +
                " ,requestCode : " + resultCode);

        // Passes the result to the helper's callback manager, which is how the login callbacks
        // registered in handleToggle get invoked.
        FacebookShareHelper.getInstance(getActivity()).getCallbackManager().onActivityResult(requestCode, resultCode, data);

        // Recomputed only after forwarding, so the switch reflects whatever login state that
        // result left behind.
        switchOn = !FacebookShareHelper.getInstance(getActivity()).needsLogin();

        setSwitchState(facebookSwitch, switchOn);

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_facebook, container, false);

        // The switch starts on exactly when the helper reports that no login is needed.
        switchOn = !FacebookShareHelper.getInstance(getActivity()).needsLogin();

        facebookSwitch = v.findViewById(R.id.facebookSwitch);

        setSwitchState(facebookSwitch, switchOn);

        // The drawables and the initial state are both applied before either listener is attached.
        facebookSwitch.setInitState(switchOn);

        facebookSwitch.setOnStateChangedListener(this);
        facebookSwitch.setOnSwitchTouchListener(this);

        return v;
    }

    /**
     * Changes only the drawables, not the switch's checked state.
     */
    public void setSwitchState(GroupieCustomSwitch switchView, boolean state) {
        if (state) {
            switchView.setToggleDrawables(R.drawable.bg_optional_toggle_on, R.drawable.btn_optional_toggle_on);
        } else {
            switchView.setToggleDrawables(R.drawable.bg_optional_toggle_off, R.drawable.btn_optional_toggle_off);
        }

    }


    public static String getLogTag() {
        return TAG;
    }

}
