/*
 * Holds a game entry's active flag and link as strings.
 */
package com.belretra.viettelottcommons.resource;

public class GameObj {
    public String active;
    public String link;

    public String getActive() {
        return active;
    }

    public String getLink() {
        return link;
    }

    /**
     * True only when active, trimmed, equals "on" exactly, so null or "ON" give false.
     */
    public boolean isActive() {
        return active != null && active.trim().equals("on");
    }

    public void setActive(String active) {
        this.active = active;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
