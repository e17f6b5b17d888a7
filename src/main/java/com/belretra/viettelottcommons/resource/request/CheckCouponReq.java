/*
 * Mutable holder for a coupon check, made of a coupon transaction id and a product id. Both stay
 * null after the no-argument constructor until the setters or the public fields set them.
 */
package com.belretra.viettelottcommons.resource.request;

public class CheckCouponReq {
    
    public String coupon_tx_id;
    public String product_id;

    public CheckCouponReq() {
    }

    public String getCoupon_tx_id() {
        return coupon_tx_id;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setCoupon_tx_id(String coupon_tx_id) {
        this.coupon_tx_id = coupon_tx_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }
}
