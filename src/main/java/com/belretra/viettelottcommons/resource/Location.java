package com.belretra.viettelottcommons.resource;

/**
 * A stream location of a product.
 */
public class Location {

    public String locator = null;
    public boolean encryption = false;

    public String getLocator() {
        return locator;
    }

    public boolean isEncryption() {
        return encryption;
    }
}
