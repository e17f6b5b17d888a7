/*
 * Holds a home-screen event banner's settings as strings: an active flag, a type, a separate
 * banner_active value, a banner id and a link.
 */
package com.belretra.viettelottcommons.resource;

public class HomeEventBanner {

    public String active;
    public String type;
    public String banner_active;
    public String bannerId;
    public String link;

    public String getActive() {
        return active;
    }

    public String getBannerId() {
        return bannerId;
    }

    public String getBanner_active() {
        return banner_active;
    }

    public String getLink() {
        return link;
    }

    public String getType() {
        return type;
    }

    /**
     * Reads only active, never banner_active, and is true when the trimmed value equals "on"
     * exactly; for example " on " gives true, while "On" and null give false.
     */
    public boolean isActive() {
        return active != null && active.trim().equals("on");
    }

    public void setActive(String active) {
        this.active = active;
    }

    public void setBannerId(String bannerId) {
        this.bannerId = bannerId;
    }

    public void setBanner_active(String banner_active) {
        this.banner_active = banner_active;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setType(String type) {
        this.type = type;
    }
}
