/*
 * Settings screen where the user types a TV pairing code beneath a single-page auto-scrolling
 * pager of ConnectFirstFragment. onAttach keeps the host as a NavigationActivity and onCreateView
 * inflates the layout. onActivityCreated binds the views, wires the close button to the activity's
 * back press and reads the FROM_RCU_HOME argument. When the code field reaches six characters, the
 * watcher passes the code to the callback set through setCallback and hides the keyboard through
 * the host. showWrongCodeHint clears the field and shows a red hint, and showProfileFragment swaps
 * in the settings screen.
 */
package com.belretra.viettelphone.ui.fragment.setting;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import account.fragment.SettingFragment;
import app.profile.version.ConnectFirstFragment;
import app.home.ui.MyContentFragment;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.widget.FontEditText;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.belretra.viettelphone.ui.customview.circleIndicator.CircleIndicator;
import com.belretra.viettelphone.ui.customview.loopviewpager.LoopViewPager;
import com.belretra.viettelphone.ui.fragment.profile.ProfileBaseFragment;

import java.util.ArrayList;

public class TvConnectionFragmentPhase2 extends MyContentFragment {
    public WindmillCallback callback;


    public LoopViewPager viewPager;
    public CircleIndicator indicator;
    public ConnectionPagerAdapter pagerAdapter;
    public ImageView closeButton;
    public View rootView;
    public static String FROM_RCU_HOME_ARG = "FROM_RCU_HOME";
    public boolean fromRcuHome;
    public NavigationActivity navActivity;
    public FontEditText codeInput;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindViews(rootView);
        // An empty click listener makes the root clickable, so taps on empty space are consumed
        // here instead of reaching views behind this fragment.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        Bundle bundle = getArguments();
        // Without arguments, or without the key, fromRcuHome stays false.
        if (bundle != null) {
            fromRcuHome = bundle.getBoolean(FROM_RCU_HOME_ARG);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a NavigationActivity or this cast throws; the code watcher uses this
        // reference to hide the keyboard.
        this.navActivity = (NavigationActivity) activity;
    }

    @Override
    public void onClickBack(View v) {
        // Back is delegated to the static listener held by ProfileBaseFragment.
        ProfileBaseFragment.backListener.onBack();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_setting_tv_connection_p2, container, false);
        return rootView;
    }

    public void showProfileFragment() {
        SettingFragment profileFragment = new SettingFragment();
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left);
        // commitAllowingStateLoss lets the replacement run even after the activity has saved its
        // state, at the cost of the transaction not being restored.
        fragmentTransaction.replace(R.id.profileFragment, profileFragment)
                .commitAllowingStateLoss();
    }
    public interface OnPairingStateChange {
        void onPairingStateChanged();
    }

    public OnPairingStateChange pairingListener;
    /**
     * Needs bindViews to have run, since codeInput is only assigned there; clearing the text drops
     * the length below six, so the watcher does not resubmit.
     */
    public void showWrongCodeHint() {
        codeInput.getText().clear();
        codeInput.setHintTextColor(Color.RED);
        codeInput.setHint(getResources().getString(R.string.tvcon_popup_wrong_subtitle));
    }
    public void setCallback(WindmillCallback callback){
        this.callback = callback;
    }

    private void bindViews(View view) {
        // Pan mode moves the window up so the focused code field stays visible above the keyboard.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        viewPager = view.findViewById(R.id.vp_tvConnection);
        indicator = view.findViewById(R.id.indicator);
        pagerAdapter = new ConnectionPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        indicator.setViewPager(viewPager);
        // The indicator is hidden because the adapter reports only one page.
        indicator.setVisibility(View.GONE);
        viewPager.startAutoScroll(2000);
        viewPager.setAutoScrollDurationFactor(5);
        closeButton = view.findViewById(R.id.imvClose);
        FontEditText codeInput =  view.findViewById(R.id.code);
        // The watcher reads this field rather than the local variable, so the field must be
        // assigned before any text arrives.
        this.codeInput = codeInput;
        codeInput.addTextChangedListener(new CodeTextWatcher(codeInput));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.onBackPressed();
                }
            }
        });
    }

    public class CodeTextWatcher implements TextWatcher{
        public View view = null;
        public CodeTextWatcher(View view){
            this.view = view;
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Switches on the watched view's id; only the code field is handled, and other ids do
            // nothing.
            switch (view.getId()){
                case R.id.code:
                    // a complete pairing code has six characters
                    if(codeInput.getText().toString().length()==6){
                        // Every change that leaves exactly six characters fires: typing the sixth
                        // digit of 123456 sends it, and replacing one digit of a full code sends
                        // the new code again. The callback is optional, but navActivity must have
                        // been set by onAttach.
                        if (callback!=null){
                            callback.onSuccess(codeInput.getText().toString());
                        }
                        navActivity.hideKeyboard();
                    }
                    break;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    public void setPairingListener(OnPairingStateChange listener) {
        this.pairingListener = listener;
    }

    /**
     * Pager adapter fixed at one page; each getItem call creates a new ConnectFirstFragment
     * regardless of position.
     */
    public class ConnectionPagerAdapter extends FragmentStatePagerAdapter {
        public ArrayList<Object> items = null;
        public View.OnClickListener clickListener = null;

        public ConnectionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void setItems(Object objs){
            // Casts the argument to a list without a check and asks the pager to refresh.
            items = (ArrayList<Object>)objs;
            notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int position) {
            return new ConnectFirstFragment();
        }

        @Override
        public int getCount() {

            return 1;
        }
    }
}
