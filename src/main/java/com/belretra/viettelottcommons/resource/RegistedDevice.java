package com.belretra.viettelottcommons.resource;

/**
 * The devices registered to an account; registered is how many.
 */
public class RegistedDevice {

    public int registered = 0;

    public int getRegistered() {
        return registered;
    }
}
