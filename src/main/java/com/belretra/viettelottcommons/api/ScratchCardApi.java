package com.belretra.viettelottcommons.api;

/**
 * clientTime goes as a String; the result arrives through the callback.
 */
public interface ScratchCardApi {

    /**
     * Redeems a scratch card.
     * @param callback the callback containing result
     * @see WindmillCallback
     */
    public void redeemScratchCard(String cardCode, String serial, String phoneNumber, String clientTime, WindmillCallback callback);
}
