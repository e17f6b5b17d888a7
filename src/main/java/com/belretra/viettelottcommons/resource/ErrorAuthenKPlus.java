/*
 * Holds a single ErrorObj under a public error field with accessors.
 */
package com.belretra.viettelottcommons.resource;

public class ErrorAuthenKPlus {

    public ErrorObj error;

    public ErrorObj getError() {
        return error;
    }

    public void setError(ErrorObj error) {
        this.error = error;
    }
}
