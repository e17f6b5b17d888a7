package app.datetime;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.belretra.viettelottcommons.activity.GlobalActivity;
import com.belretra.viettelottcommons.resource.Product;
import com.belretra.viettelphone.ui.activity.NavigationActivity;

import app.support.AppSession;
import app.support.PaymentType;
import app.support.SessionManager;

/**
 * Checks on what the user types (phone numbers), on the installed version against the newest one
 * the platform names, and the entitlement checks a purchase must pass before it starts.
 */
public class FieldValidator {

    // Why a purchase may not start
    public static final int PURCHASE_OK = 0;
    public static final int PURCHASE_NOT_LOGGED_IN = 1;
    public static final int PURCHASE_NOT_PURCHASEABLE = 2;
    public static final int PURCHASE_ALREADY_OWNED = 3;
    public static final int PURCHASE_TRIAL_NOT_ALLOWED = 4;
    public static final int PURCHASE_NO_PAYMENT_TYPE = 5;

    /**
     * A mobile number: digits only after an optional "+", with "84" in front read as the leading
     * 0, then 0 followed by 9 or 10 digits ("0912345678", "+84912345678").
     */
    public static boolean isValidPhoneNumber(String phone) {
        if (phone == null) return false;
        String s = phone.trim();
        if (s.startsWith("+")) s = s.substring(1);
        if (!s.matches("[0-9]+")) return false;
        if (s.startsWith("84")) s = "0" + s.substring(2);
        return s.startsWith("0") && (s.length() == 10 || s.length() == 11);
    }

    public static boolean isValid(String phone) {
        return isValidPhoneNumber(phone);
    }

    /**
     * True when the installed version is not older than newestVersion. A missing or unreadable
     * newest version counts as valid, so a platform without the setting does not force an update.
     */
    public static boolean isValidVersion(Context context, String newestVersion) {
        String installed;
        try {
            installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
        return compareVersions(installed, newestVersion) >= 0;
    }

    /**
     * Compares dotted versions part by part as numbers ("1.10" is newer than "1.9"); missing parts
     * count as 0, so "2.1" equals "2.1.0". Text after the digits of a part ("3-beta") is ignored.
     * An unreadable newest version (null, empty, no digits) compares as older than anything.
     */
    public static int compareVersions(String installed, String newest) {
        if (newest == null || !newest.matches(".*[0-9].*")) return 1;
        if (installed == null) installed = "0";
        String[] a = installed.trim().split("\\.");
        String[] b = newest.trim().split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            long x = i < a.length ? leadingNumber(a[i]) : 0;
            long y = i < b.length ? leadingNumber(b[i]) : 0;
            if (x != y) return x < y ? -1 : 1;
        }
        return 0;
    }

    private static long leadingNumber(String part) {
        int end = 0;
        while (end < part.length() && end < 18 && Character.isDigit(part.charAt(end))) end++;
        return end == 0 ? 0 : Long.parseLong(part.substring(0, end));
    }

    /**
     * The entitlement checks a purchase must pass: a signed-in user, a product on sale that the
     * user does not already hold, a payment type, and the trial payment type only for a trial
     * package.
     */
    public static int checkPurchase(Product product, String paymentType) {
        if (!SessionManager.getInstance().isLoggedIn()) return PURCHASE_NOT_LOGGED_IN;
        if (product == null || !product.isPurchaseable()) return PURCHASE_NOT_PURCHASEABLE;
        if (product.isPurchased() || AppSession.getInstance().isPackageRegistered(product)) {
            return PURCHASE_ALREADY_OWNED;
        }
        if (paymentType == null || paymentType.length() == 0) return PURCHASE_NO_PAYMENT_TYPE;
        boolean trialPackage = product.isTrialPackage() || product.isOnmeTrialPackage();
        if (!trialPackage && paymentType.equals(PaymentType.current.getTrial())
                && !paymentType.equals(PaymentType.current.getPaid())) {
            return PURCHASE_TRIAL_NOT_ALLOWED;
        }
        return PURCHASE_OK;
    }

    /**
     * Buys the product at the backend once checkPurchase passes (NavigationActivity.purchaseProduct
     * shows a refusal); a purchase made comes back to the activity as the result of requestCode.
     * Returns whether the purchase started.
     */
    public static boolean startPurchase(Activity activity, Product product, String paymentType,
                                        boolean fromMenu, int requestCode) {
        return start(activity, product, paymentType, fromMenu, null, requestCode);
    }

    /** The same, with a message the purchase screen shows first. */
    public static boolean startPurchaseWithMessage(String message, Activity activity, String paymentType,
                                                   Product product, int requestCode) {
        return start(activity, product, paymentType, false, message, requestCode);
    }

    private static boolean start(Activity activity, Product product, String paymentType, boolean fromMenu,
                                 String message, final int requestCode) {
        int check = checkPurchase(product, paymentType);
        if (check != PURCHASE_OK) {
            Logger.log("FieldValidator", "purchase refused: " + check);
            return false;
        }
        final NavigationActivity navigation = (NavigationActivity) activity;
        navigation.purchaseProduct(product, new GlobalActivity.PurchaseSuccess() {
            @Override
            public void onPurchaseConfirmed() {
                navigation.onActivityResult(requestCode, Activity.RESULT_OK, null);
            }

            @Override
            public void onPurchaseRefresh() {
            }
        });
        return true;
    }
}
