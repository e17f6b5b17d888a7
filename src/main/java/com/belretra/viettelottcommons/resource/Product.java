package com.belretra.viettelottcommons.resource;

import app.datetime.DateUtils2;

import com.belretra.viettelottcommons.resource.response.PurchaseListRes;
import com.belretra.viettelphone.onme.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * A product that sells a content: type is "single", "package", "subscription" or "fpackage", the
 * pid tells the package family ("ONME_...", "..._KPLUS...", "..._TRIAL1", "..._WIFI"), c_class the
 * devices it plays on ("handheld" or "handheld_stb"). purchased is the user's state, from the
 * server or from checkPurchasedInfo.
 */
public class Product {

    public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";

    public String id = null;
    public String pid = null;
    public String type = null;
    public String c_class = null;
    public String definition = null;
    public String sms = null;
    public String license_start = null;
    public String license_end = null;
    public int rating = 0;
    public boolean purchaseable = false;
    public boolean flag = false;
    public boolean purchased = false;
    public ArrayList<MultiLingualText> name = null;
    public ArrayList<MultiLingualText> description = null;
    public ArrayList<MultiLingualText> short_description = null;
    public ArrayList<RentalPeriods> rental_periods = null;
    public ArrayList<Location> locations = null;

    public String getId() {
        return id;
    }

    public String getPid() {
        return pid;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return MultiLingualText.getText(name, null);
    }

    public String getDescription() {
        return MultiLingualText.getText(description, null);
    }

    public String getDescription(String lang) {
        return MultiLingualText.getText(description, lang);
    }

    public String getShortDescription() {
        return MultiLingualText.getText(short_description, null);
    }

    public String getShortDescription(String lang) {
        return MultiLingualText.getText(short_description, lang);
    }

    /**
     * The short description, or the description when there is none.
     */
    public String getPackageListDescription() {
        String text = getShortDescription();
        return text != null && !text.isEmpty() ? text : getDescription();
    }

    public ArrayList<Location> getLocations() {
        return locations;
    }

    public ArrayList<RentalPeriods> getRental_periods() {
        return rental_periods;
    }

    /**
     * The SMS that registers the package, with suffix appended when given; "" when the package
     * can't be registered by SMS.
     */
    public String getSMSMessage(String suffix) {
        if (sms == null || sms.isEmpty()) {
            return "";
        }
        return suffix == null || suffix.isEmpty() ? sms : sms + " " + suffix;
    }

    /**
     * The price of the first rental period, e.g. "30.000 VNĐ"; null without a rental period.
     */
    public String getOnmePriceStr() {
        if (!isHasPrice()) {
            return null;
        }
        return rental_periods.get(0).getPriceString(this) + " VNĐ";
    }

    /**
     * The price of a rental period in currency; 0 for another currency.
     */
    public float getFpackageFinalPrice(RentalPeriods rental, String currency) {
        if (rental == null || (currency != null && !currency.equalsIgnoreCase(rental.currency))) {
            return 0;
        }
        return rental.price;
    }

    /**
     * Name of the age rating icon, e.g. "ic_age_16"; "" without a rating.
     */
    public String getImgAgeSourceName() {
        return rating > 0 ? "ic_age_" + rating : "";
    }

    /**
     * The age rating icon, or -1 when there is no rating or no icon for it.
     */
    public int getRateResource() {
        String name = getImgAgeSourceName();
        if (name.isEmpty()) {
            return -1;
        }
        try {
            return R.drawable.class.getField(name).getInt(null);
        } catch (Exception e) {
            return -1;
        }
    }

    public boolean isHD() {
        return "HD".equalsIgnoreCase(definition);
    }

    public boolean isFlag() {
        return flag;
    }

    public boolean isPurchaseable() {
        return purchaseable;
    }

    public boolean isPurchased() {
        return purchased;
    }

    public boolean isSingleProduct() {
        return "single".equals(type);
    }

    public boolean isHandheldCclass() {
        return "handheld".equalsIgnoreCase(c_class);
    }

    public boolean isHandheldSTBCclass() {
        return "handheld_stb".equalsIgnoreCase(c_class);
    }

    private boolean pidContains(String part) {
        return pid != null && pid.toUpperCase().contains(part);
    }

    public boolean isOnMePackage() {
        return pidContains("ONME");
    }

    public boolean isKPlusPackage() {
        return pidContains("KPLUS");
    }

    public boolean isWifiProduct() {
        return pidContains("WIFI");
    }

    public boolean isTrialPackage() {
        return pidContains("TRIAL");
    }

    public boolean isTrial1Package() {
        return pidContains("TRIAL1");
    }

    public boolean isTrial2Package() {
        return pidContains("TRIAL2");
    }

    public boolean isOnmeTrialPackage() {
        return isOnMePackage() && isTrialPackage();
    }

    /**
     * An ONME package that is neither single, trial, K+ nor wifi.
     */
    public boolean isOnMeNormalPackage() {
        return isOnMePackage() && !isSingleProduct() && !isTrialPackage() && !isKPlusPackage()
                && !isWifiProduct();
    }

    public boolean isHasPrice() {
        return rental_periods != null && !rental_periods.isEmpty();
    }

    /**
     * Every rental period costs nothing.
     */
    public boolean isFreePrice() {
        if (!isHasPrice()) {
            return false;
        }
        for (RentalPeriods rental : rental_periods) {
            if (rental.price > 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Some rental period costs nothing.
     */
    public boolean isFreeRentalPeriod() {
        if (rental_periods != null) {
            for (RentalPeriods rental : rental_periods) {
                if (rental.price <= 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Watchable without paying: it has rental periods and all are free.
     */
    public boolean isFree() {
        return isFreePrice();
    }

    /**
     * Inside its license window; a missing bound is open.
     */
    public boolean isAvailable() {
        long now = System.currentTimeMillis();
        long start = DateUtils2.parseMillis(license_start, DATE_FORMAT);
        long end = DateUtils2.parseMillis(license_end, DATE_FORMAT);
        return (start == 0 || start <= now) && (end == 0 || now < end);
    }

    public void sortRental() {
        if (rental_periods == null) {
            return;
        }
        Collections.sort(rental_periods, new Comparator<RentalPeriods>() {
            @Override
            public int compare(RentalPeriods a, RentalPeriods b) {
                return Long.compare(a.getDurationSeconds(), b.getDurationSeconds());
            }
        });
    }

    /**
     * The user's purchase of this product unless it has expired.
     */
    private Purchase activePurchase(PurchaseListRes purchases) {
        Purchase purchase = purchases == null ? null : purchases.getPurchase(id);
        return purchase != null && purchase.isActive() ? purchase : null;
    }

    /**
     * Marks the rental period that the user's purchase of this product bought, and returns it; null
     * when the product isn't bought (or the purchase expired) or no period has the bought length.
     */
    public RentalPeriods getPeriodPuchased(PurchaseListRes purchases) {
        if (rental_periods == null) {
            return null;
        }
        Purchase purchase = activePurchase(purchases);
        RentalPeriods result = null;
        for (RentalPeriods rental : rental_periods) {
            boolean bought = purchase != null && result == null
                    && rental.getDurationSeconds() == purchase.getRentalPeriod();
            rental.setPurchased(bought);
            if (bought) {
                result = rental;
            }
        }
        return result;
    }

    /**
     * Takes the purchased state from the purchase list, and with markPeriods also marks the
     * bought rental period.
     */
    public void checkPurchasedInfo(PurchaseListRes purchases, boolean markPeriods) {
        purchased = activePurchase(purchases) != null;
        if (markPeriods) {
            getPeriodPuchased(purchases);
        }
    }
}
