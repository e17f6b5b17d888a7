/*
 * Holds one selected payment option string. It stays null until setSelected_payment_option or a
 * direct field write sets it.
 */
package com.belretra.viettelottcommons.resource.request;

public class RequestChangeMethod {

    public String selected_payment_option;

    public RequestChangeMethod() {
    }

    public void setSelected_payment_option(String selected_payment_option) {
        this.selected_payment_option = selected_payment_option;
    }
}
