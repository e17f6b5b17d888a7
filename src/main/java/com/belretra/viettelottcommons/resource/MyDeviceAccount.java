/*
 * Wraps the registered-devices record of an account behind one getter.
 */
package com.belretra.viettelottcommons.resource;

public class MyDeviceAccount {

    public RegistedDevice registered_device = null;

    public RegistedDevice getRegistered_device() {
        return registered_device;
    }
}
