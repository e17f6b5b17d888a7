/*
 * Gathers the device and client details for a K+ authentication: device uid, brand, type and OS
 * version, IP and MAC values, a timestamp and a phone number. The ten-argument constructor fills
 * every field from its parameters. Each field also has a matching getter and setter, so callers
 * can build the object in one call and change single values afterwards.
 */
package com.belretra.viettelottcommons.resource.request;

public class KPlusAuthenBody {

    public String device_uid;
    public String client_id;
    /**
     * Kept as a plain string; nothing here fixes its format or checks it against a clock.
     */
    public String time_stamp;
    public String device_brand;
    public String device_type;
    public String os_version;
    public String ip_address;
    /**
     * mac_address and mac are separate fields with separate constructor arguments. Swapping them
     * at a call site still compiles and is not detected.
     */
    public String mac_address;
    public String mac;
    public String phone_number;

    /**
     * All ten parameters are Strings, so the compiler cannot catch arguments passed in the wrong
     * order. The expected order is device_uid, client_id, time_stamp, device_brand, device_type,
     * os_version, ip_address, mac_address, mac, phone_number, which matches the field
     * declarations.
     */
    public KPlusAuthenBody(String device_uid,
                           String client_id,
                           String time_stamp,
                           String device_brand,
                           String device_type,
                           String os_version,
                           String ip_address,
                           String mac_address,
                           String mac,
                           String phone_number
    ) {
        this.device_uid = device_uid;
        this.client_id = client_id;
        this.time_stamp = time_stamp;
        this.device_brand = device_brand;
        this.device_type = device_type;
        this.os_version = os_version;
        this.ip_address = ip_address;
        this.mac_address = mac_address;
        this.mac = mac;
        this.phone_number = phone_number;
    }

    public String getDevice_uid() {
        return device_uid;
    }

    public String getClient_id() {
        return client_id;
    }

    public String getTime_stamp() {
        return time_stamp;
    }

    public String getDevice_brand() {
        return device_brand;
    }

    public String getDevice_type() {
        return device_type;
    }

    public String getOs_version() {
        return os_version;
    }

    public String getIp_address() {
        return ip_address;
    }

    public String getMac_address() {
        return mac_address;
    }

    public String getMac() {
        return mac;
    }

    public String getPhone_number() {
        return phone_number;
    }

    /**
     * Each setter overwrites its field without any check, so null is accepted.
     */
    public void setDevice_uid(String device_uid) {
        this.device_uid = device_uid;
    }

    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }

    public void setTime_stamp(String time_stamp) {
        this.time_stamp = time_stamp;
    }

    public void setDevice_brand(String device_brand) {
        this.device_brand = device_brand;
    }

    public void setDevice_type(String device_type) {
        this.device_type = device_type;
    }

    public void setOs_version(String os_version) {
        this.os_version = os_version;
    }

    public void setIp_address(String ip_address) {
        this.ip_address = ip_address;
    }

    public void setMac_address(String mac_address) {
        this.mac_address = mac_address;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }
}
