/*
 * Authentication response with a numeric error code, a description, a message and an ErrorObj. The
 * four fields are independent: nothing keeps errCode consistent with error or message, and errCode
 * reads 0 when it was never set.
 */
package com.belretra.viettelottcommons.resource.response;

import com.belretra.viettelottcommons.resource.ErrorObj;

public class KPlusAuthenticationRes {

    public String description;
    public int errCode;
    public ErrorObj error;
    public String message;

    public KPlusAuthenticationRes() {
    }

    public String getDescription() {
        return description;
    }

    public int getErrCode() {
        return errCode;
    }

    public ErrorObj getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public void setError(ErrorObj error) {
        this.error = error;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
