/*
 * Result of a coupon check, holding a code, a discount method string and an integer discount
 * value.
 */
package com.belretra.viettelottcommons.resource.response;

public class CheckCouponRes {

    /**
     * These constants are meant for comparing against discount_method. The setter does not limit
     * discount_method to them, and discount_value is an int with no range check.
     */
    public static final String METHOD_PRICE = "price";
    public static final String METHOD_RATE = "rate";

    public String code;
    public String discount_method;
    public int discount_value;

    public CheckCouponRes() {
    }

    public String getCode() {
        return code;
    }

    public String getDiscount_method() {
        return discount_method;
    }

    public int getDiscount_value() {
        return discount_value;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDiscount_method(String discount_method) {
        this.discount_method = discount_method;
    }

    public void setDiscount_value(int discount_value) {
        this.discount_value = discount_value;
    }
}
