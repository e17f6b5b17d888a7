/*
 * Authentication message holding an expiration value, FP data, two revalidation values and user
 * data. Field names start with a capital letter. The setters can assign them without this because
 * their parameters differ in case, except setFPData, whose parameter name matches the field.
 */
package com.belretra.viettelottcommons.resource.response;

public class KPlusAuthentResMessage {
    /**
     * ExpirationDate is an int while MustRevalidate and RevalidateSpan are long, so only those two
     * can hold values beyond the int range.
     */
    public int ExpirationDate;
    public FPDataObj FPData;
    public long MustRevalidate;
    public long RevalidateSpan;
    public UserDataObj UserData;

    public KPlusAuthentResMessage() {
    }

    public int getExpirationDate() {
        return ExpirationDate;
    }

    public FPDataObj getFPData() {
        return FPData;
    }

    public long getMustRevalidate() {
        return MustRevalidate;
    }

    public long getRevalidateSpan() {
        return RevalidateSpan;
    }

    public UserDataObj getUserData() {
        return UserData;
    }

    public void setExpirationDate(int expirationDate) {
        ExpirationDate = expirationDate;
    }

    public void setFPData(FPDataObj FPData) {
        this.FPData = FPData;
    }

    public void setMustRevalidate(long mustRevalidate) {
        MustRevalidate = mustRevalidate;
    }

    public void setRevalidateSpan(long revalidateSpan) {
        RevalidateSpan = revalidateSpan;
    }

    public void setUserData(UserDataObj userData) {
        UserData = userData;
    }
}
