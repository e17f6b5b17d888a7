package com.belretra.viettelottcommons.resource.response;

/**
 * The code that a verified OTP gives back, handed to the next step of the flow.
 */
public class VerifyCodeRes {

    public String code = null;

    public String getCode() {
        return code;
    }
}
