/*
 * Carries the parameters of an automatic detection request: client address and id, a hash, the
 * device description, a service name and an inspection flag. The only constructor assigns all six
 * public fields as given, with no checks, so null values pass straight through.
 */
package com.belretra.viettelottcommons.resource.request;

public class AutomaticDetectionReq {
    public String client_ip = null;
    public String client_id = null;
    public String hash = null;
    public MyDeviceInfo device = null;
    public String service = null;
    public boolean inspection = false;

    public AutomaticDetectionReq(String client_ip, String client_id, String hash, MyDeviceInfo device, String service, boolean inspection) {
        this.client_ip = client_ip;
        this.client_id = client_id;
        this.hash = hash;
        this.device = device;
        this.service = service;
        this.inspection = inspection;
    }
}
