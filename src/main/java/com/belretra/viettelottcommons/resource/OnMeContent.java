/*
 * Holds the list of products attached to a content item and decides, from their flags, whether the
 * item is free, purchased or watchable. The content-specific getters here return null or fixed
 * flags, and isFreeProduct and the watch checks call them. The watch checks also write the global
 * AppConfig.trialMode and register the chosen product id with ChannelManager, so calling them has
 * effects beyond the returned boolean.
 */
package com.belretra.viettelottcommons.resource;

import app.core.common.AppConfig;
import app.support.AppSession;

import com.belretra.viettelottcommons.manager.ChannelManager;

import java.util.ArrayList;

/**
 * Base of Content resources
 */
public class OnMeContent {

    public static final String ACTION_FB_CHANNEL = "channel";
    public static final String ACTION_FB_PACKAGE = "package";
    public static final String ACTION_FB_VOD = "vod";

    public ArrayList<Product> product = null;

    public static final int LOGIN_TIME_TRIAL = 100;

    public void setPurchased(boolean aPurchased) {
    }

    public String getContenId() {
        return null;
    }

    public String getContenName() {
        return null;
    }

    public String getContenDescription() {
        return null;
    }

    public String getSharingAction() {
        return null;
    }

    /**
     * Defaults to true, so content reports itself unwatchable unless a subclass returns otherwise.
     */
    public boolean isCannotWatchContent() {
        return true;
    }

    public boolean isFreeConfigContent() {
        return false;
    }

    public void setMenuPath(Menu aStart) {

    }

    /**
     * True when the content is free by configuration, or when findFreeOnMeProduct finds a free
     * ONME package that is not a single product.
     */
    public boolean isFreeProduct() {
        return isFreeConfigContent() || findFreeOnMeProduct() != null;
    }

    public void setProduct(ArrayList<Product> product) {
        this.product = product;
    }

    public ArrayList<Product> getProduct() {
        return product;
    }

    /**
     * Returns the first product whose type equals productType exactly. A null entry, or a null
     * type on a scanned product, throws NullPointerException.
     */
    public Product getProduct(String productType) {
        if (null == product || product.isEmpty()) {
            return null;
        }
        int size = product.size();
        for (int i = 0; i < size; ++i) {
            Product item = product.get(i);
            if (item.getType().equals(productType)) {
                return product.get(i);
            }
        }
        return null;
    }


    /**
     * FindPurchasedOrFreeOnMeProduct
     * return first ONME PURCHASED or FREE product
     */
    public Product findPurchasedOrFreeOnMeProduct() {
        if (null == product) {
            return null;
        }
        for (Product p : product) {
            // Only ONME packages that are not single products and are purchaseable qualify. Among
            // those, the first in list order that is free or already purchased wins.
            if (p.isOnMePackage() && !p.isSingleProduct() && p.isPurchaseable()) {
                if (p.isFree() || p.isPurchased()) {
                    return p;
                }
            }
        }
        return null;
    }

    /**
     * FindPurchasedOrFreeOnMeProduct
     * return first ONME PURCHASED or FREE product
     */
    public Product findPurchasedOrFreeOnMeProductKPlus() {
        if (null == product) {
            return null;
        }
        for (Product p : product) {
            if (p.isOnMePackage() && p.isKPlusPackage() && !p.isSingleProduct()) {
                // Unlike the plain ONME search, a K+ package whose pid contains ONME_KPLUSKP
                // qualifies even when it is not purchaseable. getPid must be non-null whenever
                // isPurchaseable is false.
                if (p.isPurchaseable() || p.getPid().contains("ONME_KPLUSKP")) {
                    if (p.isFree() || p.isPurchased()) {
                        return p;
                    }
                }
            }
        }
        return null;
    }

    public Product findFreeOnMeProduct() {
        if (null == product) {
            return null;
        }
        for (Product p : product) {
            if (p.isOnMePackage() && !p.isSingleProduct() && p.isFree()) {
                return p;
            }
        }
        return null;
    }

    public Product findTrialProduct() {
        if (null == product) {
            return null;
        }
        ArrayList<Product> result = new ArrayList<Product>();
        for (Product p : product) {
            // Not limited to ONME packages: the first non-single trial package in list order is
            // returned.
            if (!p.isSingleProduct() && p.isTrialPackage()) {
                return p;
            }
        }
        return null;
    }

    public boolean isProductPurchased() {
        if (null == product || product.isEmpty()) {
            return false;
        }
        for (Product p : product) {
            // Needs all four flags, so a free but unpurchased package does not count here.
            if (p.isOnMePackage() && !p.isSingleProduct() && p.isPurchaseable() && p.isPurchased()) {
                return true;
            }
        }
        return false;
    }

    public boolean isPurchasedOrFreeOnMeProductKPlusKP() {
        if (null == product || product.isEmpty()) {
            return false;
        }
        for (Product p : product) {
            if (p.isOnMePackage() && p.isKPlusPackage() && !p.isSingleProduct()) {
                if (p.isPurchaseable() || p.getPid().contains("ONME_KPLUSKP")) {
                    if (p.isFree() || p.isPurchased()) {
                        // Uses the same filter as findPurchasedOrFreeOnMeProductKPlus, but only a
                        // match whose pid carries ONME_KPLUSKP returns true. A purchaseable K+
                        // package with another pid is skipped.
                        if (p.getPid().contains("ONME_KPLUSKP"))
                            return true;
                    }
                }
            }
        }
        return false;
    }

    public ArrayList<Product> getOnMeNormalProducts() {
        if (null == product) {
            return null;
        }
        // Stays null until a match is found. The method therefore returns null both when there are
        // no products and when no ONME normal package is available, never an empty list.
        ArrayList<Product> result = null;
        for (Product p : product) {
            if (p.isOnMeNormalPackage() && p.isAvailable()) {
                if (result == null) {
                    result = new ArrayList<Product>();
                }
                result.add(p);
            }
        }
        return result;
    }

    public ArrayList<Product> getKPlusProduct() {
        if (product == null) {
            return null;
        }

        // Created lazily, as in getOnMeNormalProducts, so null means no available K+ package.
        ArrayList<Product> result = null;
        for (Product p : product) {
            if (p.isKPlusPackage() && p.isAvailable()) {
                if (result == null) {
                    result = new ArrayList<Product>();
                }
                result.add(p);

            }
        }
        return result;
    }

    public boolean isCanWatchContent() {
        // Free-by-config content is checked first and returns before any product is looked up, so
        // ChannelManager gets no product id for it. Logged-out viewers are put in trial mode.
        if (isFreeConfigContent()) {
            if (AppSession.getInstance().isLoggedIn()) {
                AppConfig.trialMode = false;
            } else {
                AppConfig.trialMode = true;//free config
            }
            return true;
        }
        //ONME proucts
        Product p = findPurchasedOrFreeOnMeProduct();
        if (p != null) {
            // Records which product unlocked this content, keyed by getContenId, before returning.
            ChannelManager.getInstance().setContentProduct(getContenId(), p.getPid());
            if (AppSession.getInstance().isLoggedIn()) {
                AppConfig.trialMode = false;
            } else {
                // A logged-out viewer gets trial mode only when the unlocking package is a trial
                // package. A logged-in viewer never does.
                if (p.isTrialPackage()) {
                    AppConfig.trialMode = true;
                } else {
                    AppConfig.trialMode = false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Mirrors isCanWatchContent but picks the product with findPurchasedOrFreeOnMeProductKPlus, so
     * a non-purchaseable ONME_KPLUSKP package can also unlock the content.
     */
    public boolean isCanWatchContentKPlus() {
        if (isFreeConfigContent()) {
            if (AppSession.getInstance().isLoggedIn()) {
                AppConfig.trialMode = false;
            } else {
                AppConfig.trialMode = true;//free config
            }
            return true;
        }
        //ONME proucts
        Product p = findPurchasedOrFreeOnMeProductKPlus();
        if (p != null) {
            ChannelManager.getInstance().setContentProduct(getContenId(), p.getPid());
            if (AppSession.getInstance().isLoggedIn()) {
                AppConfig.trialMode = false;
            } else {
                if (p.isTrialPackage()) {
                    AppConfig.trialMode = true;
                } else {
                    AppConfig.trialMode = false;
                }
            }
            return true;
        }
        return false;
    }


}
