/*
 * Stores one static long shared process-wide; setValue widens an int into it.
 */
package com.belretra.viettelottcommons.resource;

public class DataTrial {
    public static long value;

    public static long getValue() {
        return value;
    }

    public static void setValue(int time) {
        value = time;
    }
}
