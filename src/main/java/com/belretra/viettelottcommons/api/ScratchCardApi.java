package com.belretra.viettelottcommons.api;

/**
 * The result arrives through the callback.
 */
public interface ScratchCardApi {

    /**
     * Redeems a scratch card.
     * @param callback the callback containing result
     * @see WindmillCallback
     */
    public void redeemScratchCard(String url, String code, String phoneNumber, String channelName, WindmillCallback callback);
}
