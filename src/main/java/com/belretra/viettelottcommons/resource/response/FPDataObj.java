/*
 * Holds three string values, FPKey, FPKeyGenDate and FPTimeInterval, each with a getter and
 * setter. The generation date and the interval are kept as strings, and no parsing or range
 * checking is done here.
 */
package com.belretra.viettelottcommons.resource.response;

public class FPDataObj {
    public String FPKey;
    public String FPKeyGenDate;
    public String FPTimeInterval;

    public FPDataObj() {
    }

    public String getFPKey() {
        return FPKey;
    }

    public String getFPKeyGenDate() {
        return FPKeyGenDate;
    }

    public String getFPTimeInterval() {
        return FPTimeInterval;
    }

    public void setFPKey(String FPKey) {
        this.FPKey = FPKey;
    }

    public void setFPKeyGenDate(String FPKeyGenDate) {
        this.FPKeyGenDate = FPKeyGenDate;
    }

    public void setFPTimeInterval(String FPTimeInterval) {
        this.FPTimeInterval = FPTimeInterval;
    }
}
