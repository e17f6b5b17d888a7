/*
 * Holds one group's list of additional Product entries; the list is null until set.
 */
package com.belretra.viettelottcommons.resource;

import java.util.ArrayList;

/**
 * A group of additional packages.
 */
public class AdditionalObject {

    public ArrayList<Product> product = null;

    public ArrayList<Product> getProduct() {
        return product;
    }
}
