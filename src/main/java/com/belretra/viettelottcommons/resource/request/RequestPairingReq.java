/*
 * Pairs an OTP with a hash, both set once by the constructor.
 */
package com.belretra.viettelottcommons.resource.request;

public class RequestPairingReq {
    public String otp = null;
    public String hash = null;

    public RequestPairingReq(String otp, String hash) {
        this.otp = otp;
        this.hash = hash;
    }

}
