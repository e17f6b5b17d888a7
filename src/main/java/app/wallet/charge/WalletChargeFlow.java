/*
 * Static navigation helpers for the wallet charge screens. Each helper builds a fragment, hands it
 * the data from the previous step and swaps it into R.id.contentWallet through the activity.
 * selectedMethod and showTitle are static state shared across the screens: startPhoneTopupFlow and
 * startCardTopupFlow set them, ConfirmChargeFragment and OtpChargeFragment read selectedMethod,
 * and startTopupRetry rebuilds the selection screen from both. When showTitle is false, each step
 * also sets its own wallet title; when it is true, the title is left as it is.
 */
package app.wallet.charge;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.belretra.viettelphone.onme.R;
import app.ui.promo.BaseFragment;

import com.belretra.viettelottcommons.activity.GlobalActivity;
import com.belretra.viettelottcommons.resource.ChargeAmountObj;
import com.belretra.viettelottcommons.resource.ChargedResult;
import com.belretra.viettelottcommons.resource.WalletTopupMethod;

/**
 * Entry for recharge flow.
 */
public class WalletChargeFlow {

    /**
     * Shared across the flow. It stays null until a start method sets it, and startTopupRetry
     * reuses the stored value rather than taking a new one.
     */
    public static WalletTopupMethod selectedMethod;
    public static boolean showTitle;

    /**
     * Opens the top-up method selection screen.
     */
    public static void startPhoneTopupFlow(GlobalActivity activity, WalletTopupMethod topup, boolean showTitle, int containerId) {
        WalletTopupFragment walletTopUpFragment = WalletTopupFragment.newInstance();
        walletTopUpFragment.setTopup(topup, showTitle);
        selectedMethod = topup;
        WalletChargeFlow.showTitle = showTitle;
        // This reads the static field just assigned, so it behaves the same as testing the
        // parameter.
        if (!WalletChargeFlow.showTitle) {
            activity.setWalletTitle(activity.getString(R.string.vWallet_select_topup_title));
        }
        WalletChargeFlow.showFragment(activity, walletTopUpFragment, containerId);
    }

    public static void startTopupRetry(GlobalActivity activity, int containerId) {
        WalletTopupFragment walletTopUpFragment = WalletTopupFragment.newInstance();
        walletTopUpFragment.setTopup(selectedMethod, showTitle);
        selectedMethod = selectedMethod;
        // Here the fragment is swapped in before the title is set, which is the opposite order to
        // startPhoneTopupFlow.
        WalletChargeFlow.showFragment(activity, walletTopUpFragment, containerId);
        if (!WalletChargeFlow.showTitle) {
            activity.setWalletTitle(activity.getString(R.string.vWallet_select_topup_title));
        }
    }

    public static void startCardTopupFlow(GlobalActivity activity, WalletTopupMethod topup, boolean showTitle) {//EnterCharge via scards
        WalletCardTopupFragment walletCardTopupFragment = WalletCardTopupFragment.newInstance();
        walletCardTopupFragment.setTopup(topup);
        selectedMethod = topup;
        WalletChargeFlow.showTitle = showTitle;
        if (!WalletChargeFlow.showTitle) {
            activity.setWalletTitle(activity.getString(R.string.vWallet_topup_via_scard_title));
        }
        // Unlike the phone flow, the card screen is shown with containerId -1 rather than a value
        // supplied by the caller.
        WalletChargeFlow.showFragment(activity, walletCardTopupFragment, -1);
    }

    public static void enterAmount(GlobalActivity activity, int containerId) {
        WalletChargeFlow.showFragment(activity, ChargeAmountFragment.newInstance(),containerId);
        if (!WalletChargeFlow.showTitle) {
            activity.setWalletTitle(activity.getString(R.string.enterChargeAmountTitle));
        }
    }

    public static void startTopupPhone(GlobalActivity activity, ChargeAmountObj chargeAmountObj, int containerId) {
        PhoneInputFragment phoneInputFragment = PhoneInputFragment.newInstance();
        phoneInputFragment.setChargeAmount(chargeAmountObj);
        if (!WalletChargeFlow.showTitle) {
            activity.setWalletTitle(activity.getString(R.string.titleEnterMobilePhoneNumber));
        }
        showFragment(activity, phoneInputFragment, containerId);
    }

    public static void confirmTopupPhone(GlobalActivity activity, ChargeAmountObj chargeAmountObj, String targetPhoneString, int containerId) {
        OtpChargeFragment fragment = OtpChargeFragment.newInstance();
        // targetPhoneString is stored in the OTP screen, which later forwards it with the typed
        // code to startConfirm, so it becomes the number sent in the charge request.
        fragment.setCharge(chargeAmountObj, targetPhoneString);
        if (!WalletChargeFlow.showTitle) {
            activity.setWalletTitle(activity.getString(R.string.vWalletEnterOTPTitle));
        }
        showFragment(activity, fragment, containerId);
    }

    public static void startConfirm(GlobalActivity activity, ChargeAmountObj chargeAmountObj, String otp, String phoneNumber, int containerId) {
        ConfirmChargeFragment fragment = ConfirmChargeFragment.newInstance();
        fragment.setCharge(chargeAmountObj, otp, phoneNumber);
        if (!WalletChargeFlow.showTitle) {
            activity.setWalletTitle(activity.getString(R.string.vWalletChargeConfirmTitle));
        }
        showFragment(activity, fragment, containerId);
    }

    public static void showResult(GlobalActivity activity, ChargedResult result) {
        activity.showChargedResult(result);
    }

    public static void exitFlow(GlobalActivity activity) {
        activity.closeWallet();
    }

    public static BaseFragment findWalletFragment(AppCompatActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        // Returns whatever fragment currently sits in the wallet container, cast to BaseFragment.
        // findFragmentById gives null when the container holds no fragment.
        return (BaseFragment) fm.findFragmentById(R.id.contentWallet);
    }

    public static void showFragment(GlobalActivity activity, Fragment fragment, int containerId) {
        // Every screen goes into R.id.contentWallet, and containerId is passed to replaceFragment
        // unchanged. For example, startTopupRetry passes 1, the OTP screen passes 0 and the card
        // flow passes -1.
        activity.replaceFragment(fragment, R.id.contentWallet, containerId);
    }
}
