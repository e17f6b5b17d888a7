package com.belretra.viettelottcommons.resource.response;

/**
 * The stored reservations: gzipped JSON in Base64.
 */
public class ReservationRes {

    public String data = null;

    public String getData() {
        return data;
    }
}
