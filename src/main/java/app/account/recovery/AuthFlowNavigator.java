/*
 * Static helpers that swap each screen of the authentication flow into the activity's
 * contentAuthen container via GlobalActivity.replaceFragment. Each screen method builds a new
 * fragment and calls its setters before showFragment, so the data is in place when the fragment
 * creates its view.
 */
package app.account.recovery;

import androidx.fragment.app.Fragment;

import com.belretra.viettelphone.onme.R;
import app.ui.promo.BaseFragment;

import com.belretra.viettelottcommons.activity.GlobalActivity;
import com.belretra.viettelottcommons.resource.AuthCodeRes;

/**
 * Switches the screens shown in the authentication container.
 */
public class AuthFlowNavigator {

    /**
     * Show the specified fragment in the authentication container.
     */
    public static void showFragment(GlobalActivity activity, Fragment fragment, int animationType) {
        activity.replaceFragment(fragment, R.id.contentAuthen, animationType);
    }


    /**
     * Returns the fragment currently in the container, cast to BaseFragment; the cast throws
     * ClassCastException if some other fragment type sits there.
     */
    public static BaseFragment getAuthFragment(GlobalActivity activity) {
        return (BaseFragment) activity.getSupportFragmentManager().findFragmentById(R.id.contentAuthen);
    }

    public static void showFirstScreen(GlobalActivity activity) {
        showFragment(activity, new PhoneSignupFragment(), 0);
    }

    public static void finishFlow(GlobalActivity activity) {
        activity.finishAuthFlow();
    }

    public static void reset(GlobalActivity activity) {

    }
    /**
     * The number is pre-filled so the user sees it again; ConfirmOtpFragment.onReady comes back
     * here with animation type 1.
     */
    public static void showPhoneScreen(GlobalActivity activity, String phone, int animationType) {
        PhoneInputFragment phoneInputFragment = new PhoneInputFragment();
        phoneInputFragment.setPhoneNumber(phone);
        showFragment(activity, phoneInputFragment, animationType);
    }

    /**
     * isLogged is handed to the step-2 fragment as its from-settings flag.
     */
    public static void showAccountScreen(GlobalActivity activity, boolean isLogged){
        FindPasswordStep2Fragment findPasswordStep2Fragment = new FindPasswordStep2Fragment();
        findPasswordStep2Fragment.setFromSettings(isLogged);
        showFragment(activity, findPasswordStep2Fragment, 0);
    }

    /**
     * All three values must be set before the fragment's view is created: its onCreateView starts
     * the countdown only when authCodeRes is non-null, and phone and password are read later
     * during verification.
     */
    public static void showConfirmOtpScreen(GlobalActivity activity, String phoneNumber, String password,AuthCodeRes authCodeRes){
        ConfirmOtpFragment confirmOtpFragment = new ConfirmOtpFragment();
        confirmOtpFragment.setAuthCodeResponse(authCodeRes);
        confirmOtpFragment.setPhoneNumber(phoneNumber);
        confirmOtpFragment.setPassword(password);
        showFragment(activity, confirmOtpFragment, 0);
    }



}
