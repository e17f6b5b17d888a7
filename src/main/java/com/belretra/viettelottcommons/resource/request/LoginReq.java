/*
 * Holds login credentials along with the client id, device description and service name. The only
 * constructor assigns all five public fields as given, with no checks on null or empty values.
 */
package com.belretra.viettelottcommons.resource.request;

public class LoginReq {
    public String id = null;
    public String password = null;
    public String client_id = null;
    public MyDeviceInfo device = null;
    public String service = null;

    public LoginReq(String id, String password, String client_id, MyDeviceInfo device, String service) {
        this.id = id;
        this.password = password;
        this.client_id = client_id;
        this.device = device;
        this.service = service;
    }
}
