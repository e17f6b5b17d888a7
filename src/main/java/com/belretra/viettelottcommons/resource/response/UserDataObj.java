/*
 * Holds one subscriber's account data: contact details, a subscription end value, location, card
 * and access strings, a live TV flag, and four lists of status, offer, package and notification
 * objects. Fields are public and capitalized, and each also has a getter and setter. The getters
 * return stored references directly, and the setters replace them.
 */
package com.belretra.viettelottcommons.resource.response;

import java.util.ArrayList;

public class UserDataObj {
    public String Email;
    public String MobileNumber;
    /**
     * A long with no unit fixed here; it is 0 until set.
     */
    public long EndOfSubs;
    public String FullName;
    public String Province;
    public String Smartcard;
    public String SubscriberId;
    public String ThirdPartyAccess;
    /**
     * Read through isOkLiveTv and written through setOkLiveTv, whose names drop the field's Is
     * prefix.
     */
    public boolean IsOkLiveTv;
    /**
     * These four lists start empty rather than null, so their getters return a usable list until a
     * setter or a direct field write replaces it.
     */
    public ArrayList<StatusObj> Status = new ArrayList<>();
    public ArrayList<TechnicalOfferObj> TechnicalOffer = new ArrayList<>();
    public ArrayList<PackageNameObj> PackageName = new ArrayList<>();
    public ArrayList<NotificationObj> Notification = new ArrayList<>();

    public String getEmail() {
        return Email;
    }

    public long getEndOfSubs() {
        return EndOfSubs;
    }

    public String getFullName() {
        return FullName;
    }

    public String getMobileNumber() {
        return MobileNumber;
    }

    public ArrayList<NotificationObj> getNotification() {
        return Notification;
    }

    public ArrayList<PackageNameObj> getPackageName() {
        return PackageName;
    }

    public String getProvince() {
        return Province;
    }

    public String getSmartcard() {
        return Smartcard;
    }

    /**
     * Returns the stored list itself, so adding to it changes this object.
     */
    public ArrayList<StatusObj> getStatus() {
        return Status;
    }

    public String getSubscriberId() {
        return SubscriberId;
    }

    public ArrayList<TechnicalOfferObj> getTechnicalOffer() {
        return TechnicalOffer;
    }

    public String getThirdPartyAccess() {
        return ThirdPartyAccess;
    }

    public boolean isOkLiveTv() {
        return IsOkLiveTv;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public void setEndOfSubs(long endOfSubs) {
        EndOfSubs = endOfSubs;
    }

    public void setFullName(String fullName) {
        FullName = fullName;
    }

    public void setMobileNumber(String mobileNumber) {
        MobileNumber = mobileNumber;
    }

    /**
     * Stores the given reference as is, so passing null undoes the empty default and
     * getNotification then returns null.
     */
    public void setNotification(ArrayList<NotificationObj> notification) {
        Notification = notification;
    }

    public void setOkLiveTv(boolean okLiveTv) {
        IsOkLiveTv = okLiveTv;
    }

    public void setPackageName(ArrayList<PackageNameObj> packageName) {
        PackageName = packageName;
    }

    public void setProvince(String province) {
        Province = province;
    }

    public void setSmartcard(String smartcard) {
        Smartcard = smartcard;
    }

    public void setStatus(ArrayList<StatusObj> status) {
        Status = status;
    }

    public void setSubscriberId(String subscriberId) {
        SubscriberId = subscriberId;
    }

    public void setTechnicalOffer(ArrayList<TechnicalOfferObj> technicalOffer) {
        TechnicalOffer = technicalOffer;
    }

    public void setThirdPartyAccess(String thirdPartyAccess) {
        ThirdPartyAccess = thirdPartyAccess;
    }
}
