/*
 * Routes the purchase popup between the device list and package screens, both hosted in the
 * R.id.contentPurchase container of a GlobalActivity. The static products, source and
 * pendingProduct fields hold flow state shared across screens: goBack reads products and source,
 * and PackagePurchaseFragment.newInstance writes pendingProduct. The open methods build a fragment
 * and replace the container's content, while cancel, exit and close delegate to the activity's
 * popup methods.
 */
package app.purchase.fragment;

import androidx.fragment.app.Fragment;

import app.media.client.R;
import app.ui.promo.BaseFragment;

import com.belretra.viettelottcommons.activity.GlobalActivity;
import com.belretra.viettelottcommons.resource.Product;

import java.util.ArrayList;

public class PurchaseNavigator {
    public static ArrayList<Product> products;
    public static String source;

    public static Product pendingProduct;

    public static void showPurchaseFragment(GlobalActivity activity, Fragment f, int anim) {
        activity.replaceFragment(f, R.id.contentPurchase, anim);
    }

    public static void closePurchase(GlobalActivity activity) {
        activity.closePurchasePopup();
    }

    public static BaseFragment getPurchaseFragment(GlobalActivity activity) {
        // Casts whatever fragment sits in the container, so only BaseFragment subclasses may be
        // placed there; returns null when the container is empty.
        return (BaseFragment) activity.getSupportFragmentManager().findFragmentById(R.id.contentPurchase);
    }

    public static void goBack(GlobalActivity activity) {
        BaseFragment f = getPurchaseFragment(activity);
        if (f == null) {
            activity.hidePurchasePopup();
        } else if (f instanceof DevicePurchaseFragment) {
            // first screen of the flow, cancel the purchase
            activity.hidePurchasePopup();
        } else if (f instanceof PackagePurchaseFragment) {
            // Requires products to have been set. With one product the list screen would offer no
            // choice, so the popup hides instead. Any other fragment type falls through and does
            // nothing.
            if (products.size() == 1) {
                // only one product, nothing to go back to
                activity.hidePurchasePopup();
            } else {
                // go back to the product list
                openDevicePurchase(activity, products, 1, source);
            }
        }
    }

    public static void cancelPurchase(final GlobalActivity activity) {
        activity.hidePurchasePopup();
    }

    public static void exitPurchase(final GlobalActivity activity) {
        activity.exitPurchasePopup();
    }

    public static void openDevicePurchase(GlobalActivity activity, ArrayList<Product> products, int anim, String source) {
        DevicePurchaseFragment f = DevicePurchaseFragment.newInstance();
        f.setProducts(products);
        f.setSource(source);
        showPurchaseFragment(activity, f, anim);
    }

    public static void openPackagePurchase(GlobalActivity activity, Product p, int anim, String source) {
        // The source argument becomes the package screen's purchase type.
        showPurchaseFragment(activity, PackagePurchaseFragment.newInstance(p, source), anim);
    }


}
