/*
 * Single callback fired when an item's image is touched.
 */
package com.belretra.viettelphone.listener;

public interface OnItemImageTouchListener {
    void onImageTouched();
}
