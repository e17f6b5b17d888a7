/*
 * Holds an id and so_id. The id field is read and written through getCustId and setCustId, not
 * through accessors named after id.
 */
package com.belretra.viettelottcommons.resource.response;

public class MeShowRes {
    public String id;
    public String so_id;

    public MeShowRes() {
    }

    public String getCustId() {
        return id;
    }

    public String getSo_id() {
        return so_id;
    }

    public void setCustId(String custId) {
        this.id = custId;
    }

    public void setSo_id(String so_id) {
        this.so_id = so_id;
    }
}
