/*
 * Callback that reports a failure as an error type plus a code.
 */
package com.belretra.viettelottcommons.playback;

public interface OnErrorListener {
    void onError(int errType, int errCode);
}
