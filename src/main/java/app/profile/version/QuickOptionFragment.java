/*
 * Shows one switch bound to the session's optional flag. onCreateView reads the flag from
 * SessionManager, picks the matching on or off drawables, sets the switch's initial state and
 * registers this fragment for state changes. Each toggle writes the new state to the session and
 * then redraws the switch from the value read back.
 */
package app.profile.version;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.support.SessionManager;
import app.home.ui.VodDetailFragment;

import com.belretra.viettelottcommons.widget.GroupieCustomSwitch;
import com.belretra.viettelphone.onme.R;

public class QuickOptionFragment extends VodDetailFragment implements GroupieCustomSwitch.OnToggleStateChangedListener, GroupieCustomSwitch.SwitchTouchListener {

    public static final String SIMPLE_NAME = QuickOptionFragment.class.getSimpleName();
    public static final String CLASS_NAME = QuickOptionFragment.class.getName();

    // Switch state 	: True = ON
    //					: False = OFF
    @Override
    public void onToggleStateChanged(boolean state, View src) {
        SessionManager.getInstance().setOptional(state);
        // The drawables follow what SessionManager reports after the write, not the state
        // argument, so the switch shows the stored flag.
        if (SessionManager.getInstance().isOptionalOn()) {
            ((GroupieCustomSwitch) src).setDrawables(R.drawable.bg_optional_toggle_on, R.drawable.btn_optional_toggle_on);
        } else {
            ((GroupieCustomSwitch) src).setDrawables(R.drawable.bg_optional_toggle_off, R.drawable.btn_optional_toggle_off);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_quick_option, container, false);

        // Switch on/off
        boolean optionalState = SessionManager.getInstance().isOptionalOn();
        final GroupieCustomSwitch switchOnOff = view.findViewById(R.id.purchaseSwitch);

        // Uses the same drawable pairs as onToggleStateChanged. If one place is changed without
        // the other, the initial look will differ from the toggled one.
        if (optionalState) {
            switchOnOff.setDrawables(R.drawable.bg_optional_toggle_on, R.drawable.btn_optional_toggle_on);
        } else {
            switchOnOff.setDrawables(R.drawable.bg_optional_toggle_off, R.drawable.btn_optional_toggle_off);
        }
        switchOnOff.setInitState(optionalState);
        switchOnOff.setOnStateChangedListener(this);
        return view;
    }

	@Override
	public void onSwitchTouchStart() {

	}

	@Override
	public void onSwitchTouchEnd() {

	}
}
