package com.belretra.viettelottcommons.resource;

/**
 * The welcome image of the platform settings, per device kind.
 */
public class WelcomeObj {

    public String active = null;
    public String phone = null;
    public String tablet = null;

    public String getPhone() {
        return phone;
    }

    /**
     * True only when active, trimmed, is exactly "on".
     */
    public boolean isActive() {
        return active != null && active.trim().equals("on");
    }
}
