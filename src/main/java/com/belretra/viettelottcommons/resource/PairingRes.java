/*
 * Pairing response carrying family, device and code strings on top of the fields of ApiError.
 */
package com.belretra.viettelottcommons.resource;

public class PairingRes extends ApiError {

    public String family_id = null;
    public String device_id = null;
    public String code = null;

    public String getCode() {
        return code;
    }

    public String getDeviceId() {
        return device_id;
    }

    public String getFamilyId() {
        return family_id;
    }
}
