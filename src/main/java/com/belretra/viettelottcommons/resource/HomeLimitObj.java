/*
 * Holds vertical and horizontal limits as strings and parses each into an int, falling back to a
 * fixed default when the text is missing or is not a number.
 */
package com.belretra.viettelottcommons.resource;

public class HomeLimitObj {
    public static final int DEFAULT_VERTICAL = 5;
    public static final int DEFAULT_HORIZONTAL = 24;
    public String vertical;
    public String horizontal;

    public String getHorizontal() {
        return horizontal;
    }

    /**
     * Null, empty or unparsable text keeps the default of 24; "12" gives 12, while "abc" or " 12"
     * gives 24, because parseInt does not trim spaces.
     */
    public int getHorizontalLimit() {
        int limit = DEFAULT_HORIZONTAL;
        if (horizontal != null && !horizontal.isEmpty()) {
            try {
                limit = Integer.parseInt(horizontal);
            } catch (NumberFormatException e) {
                // Ignore
            }
        }
        return limit;
    }

    public String getVertical() {
        return vertical;
    }

    /**
     * Follows the same rule with a default of 5; "-1" parses and is returned unchanged.
     */
    public int getVerticalLimit() {
        int limit = DEFAULT_VERTICAL;
        if (vertical != null && !vertical.isEmpty()) {
            try {
                limit = Integer.parseInt(vertical);
            } catch (NumberFormatException e) {
                // Ignore
            }
        }
        return limit;
    }

    public void setHorizontal(String horizontal) {
        this.horizontal = horizontal;
    }

    public void setVertical(String vertical) {
        this.vertical = vertical;
    }

}
