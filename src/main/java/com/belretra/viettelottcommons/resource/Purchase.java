package com.belretra.viettelottcommons.resource;

/**
 * One purchase of the user. Dates are epoch milliseconds (0 when unset), rentalPeriod is the
 * bought length in seconds; cClass 1 is a subscription, source 1 a purchase made on the TV.
 */
public class Purchase {

    public String id = null;
    public String productId = null;
    public String productName = null;
    public String productType = null;
    public long purchasedDate = 0;
    public long expireDate = 0;
    public long nextRenewalDate = 0;
    public String canceledDate = null;
    public float paymentValue = 0;
    public int cClass = 0;
    public int source = 0;
    public long rentalPeriod = 0;
    public String changeStatus = null;
    public boolean cancelable = false;
    public boolean canceled = false;
    public Product product = null;

    public String getCanceledDate() {
        return canceledDate;
    }

    public int getCClass() {
        return cClass;
    }

    public String getChangeStatus() {
        return changeStatus;
    }

    public long getExpireDate() {
        return expireDate;
    }

    public String getId() {
        return id;
    }

    public long getNextRenewalDate() {
        return nextRenewalDate;
    }

    public float getPaymentValue() {
        return paymentValue;
    }

    public Product getProduct() {
        return product;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductType() {
        return productType;
    }

    public long getPurchasedDate() {
        return purchasedDate;
    }

    /**
     * Whole days left until expiry, rounded up; 0 without an expiry or once expired.
     */
    public int getRemainDay() {
        long left = expireDate - System.currentTimeMillis();
        if (expireDate <= 0 || left <= 0) {
            return 0;
        }
        return (int) ((left + 86399999L) / 86400000L);
    }

    public long getRentalPeriod() {
        return rentalPeriod;
    }

    public int getSource() {
        return source;
    }

    /**
     * Not expired; an expiry of 0 never expires.
     */
    public boolean isActive() {
        return expireDate <= 0 || expireDate > System.currentTimeMillis();
    }

    public boolean isCanCelable() {
        return cancelable;
    }

    public boolean isCanceled() {
        return canceled;
    }
}
