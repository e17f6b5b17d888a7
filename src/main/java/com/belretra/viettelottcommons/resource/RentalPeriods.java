package com.belretra.viettelottcommons.resource;

import android.content.Context;

import com.belretra.viettelphone.onme.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * One way to rent a product: period units of unit ("hour", "day", "month" or "year") at price in
 * currency, for up to max_screen screens. purchased is set from the purchase list.
 */
public class RentalPeriods {

    public int period = 0;
    public String unit = null;
    public float price = 0;
    public String currency = "VND";
    public int max_screen = 0;
    public boolean purchased = false;

    public int getMax_screen() {
        return max_screen;
    }

    public int getPeriod() {
        return period;
    }

    public String getUnit() {
        return unit;
    }

    public boolean isPurchased() {
        return purchased;
    }

    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }

    /**
     * The length in seconds; a month counts 30 days, a year 365, an unknown unit 0.
     */
    public long getDurationSeconds() {
        long unitSeconds;
        if ("hour".equalsIgnoreCase(unit)) {
            unitSeconds = 3600L;
        } else if ("day".equalsIgnoreCase(unit)) {
            unitSeconds = 86400L;
        } else if ("month".equalsIgnoreCase(unit)) {
            unitSeconds = 30 * 86400L;
        } else if ("year".equalsIgnoreCase(unit)) {
            unitSeconds = 365 * 86400L;
        } else {
            unitSeconds = 0;
        }
        return period * unitSeconds;
    }

    /**
     * The product's price for this period in VND, grouped by dots: 30000 gives "30.000".
     */
    public String getPriceString(Product product) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setGroupingSeparator('.');
        return new DecimalFormat("#,##0", symbols).format(product.getFpackageFinalPrice(this, "VND"));
    }

    public String getDurationUnitString(Context context) {
        if ("hour".equalsIgnoreCase(unit)) {
            return context.getString(R.string.unit_hour);
        } else if ("day".equalsIgnoreCase(unit)) {
            return context.getString(R.string.unit_day);
        } else if ("month".equalsIgnoreCase(unit)) {
            return context.getString(R.string.unit_month);
        } else if ("year".equalsIgnoreCase(unit)) {
            return context.getString(R.string.unit_year);
        }
        return unit;
    }

    public String getDurationString(Context context) {
        return period + " " + getDurationUnitString(context);
    }

    public String getDurationDaysString(Context context) {
        return getDurationSeconds() / 86400L + " " + context.getString(R.string.unit_day);
    }
}
