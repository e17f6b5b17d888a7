/*
 * Pairs the current and new password as public strings, which the only constructor assigns without
 * comparing or validating them.
 */
package com.belretra.viettelottcommons.resource.request;

public class ChangePasswordReq {
    public String current_password = null;
    public String new_password = null;

    public ChangePasswordReq(String current_password, String new_password) {
        this.current_password = current_password;
        this.new_password = new_password;
    }
}
