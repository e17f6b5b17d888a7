/*
 * Pairs an id with an auto_renewal value that is kept as a string. Both stay null after the
 * no-argument constructor until the setters or direct field writes fill them.
 */
package com.belretra.viettelottcommons.resource.request;

public class AutomaticRenewalBody {

    public String id;
    public String auto_renewal;

    public AutomaticRenewalBody() {
    }


    public String getAuto_renewal() {
        return auto_renewal;
    }

    public String getId() {
        return id;
    }

    public void setAuto_renewal(String auto_renewal) {
        this.auto_renewal = auto_renewal;
    }

    public void setId(String id) {
        this.id = id;
    }
}
