/*
 * Result of a trial check, holding an error code with its description and two integer counters,
 * registerRemain and registeredCount. All four fields start at Java defaults, null and 0, and each
 * has a plain getter and setter. The class does not relate the two counters to each other.
 */
package com.belretra.viettelottcommons.resource.response;

public class CheckTrialRes {

    public String description;
    public int errCode;
    public int registerRemain;
    public int registeredCount;

    public CheckTrialRes() {
    }

    public String getDescription() {
        return description;
    }

    public int getErrCode() {
        return errCode;
    }

    public int getRegisterRemain() {
        return registerRemain;
    }

    public int getRegisteredCount() {
        return registeredCount;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public void setRegisterRemain(int registerRemain) {
        this.registerRemain = registerRemain;
    }

    public void setRegisteredCount(int registeredCount) {
        this.registeredCount = registeredCount;
    }
}
