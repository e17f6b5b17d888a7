/*
 * Holds one status text, null until filled, read through getText().
 */
package com.belretra.viettelottcommons.resource.response;

public class StatusObj {

    public String Text;

    public String getText() {
        return Text;
    }
}
