/*
 * Paired callbacks reporting when something is shown and when it is hidden.
 */
package com.belretra.viettelphone.listener;

public interface ShowHideListener {
    void onShow();
    void onHide();
}
