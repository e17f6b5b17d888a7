/*
 * Nests user, device and ip as parsed objects; each field starts null, so callers check every
 * level before reading the IP.
 */
package com.belretra.viettelottcommons.resource.response;

/**
 * The set-top box of a user.
 */
public class STBInfo {

    public User user = null;

    public static class User {
        public Device device = null;

        public Device getDevice() {
            return device;
        }
    }

    public static class Device {
        public String ip = null;

        public String getIp() {
            return ip;
        }
    }

    public User getUser() {
        return user;
    }
}
