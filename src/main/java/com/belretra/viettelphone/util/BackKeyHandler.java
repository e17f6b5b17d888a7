package com.belretra.viettelphone.util;

/**
 * A player controller that may use the back key itself (to leave timeshift, close a panel ...)
 * before the activity does.
 */
public interface BackKeyHandler {

    /** True when the key was used here and the activity should do nothing more. */
    boolean handleBackKey();
}
