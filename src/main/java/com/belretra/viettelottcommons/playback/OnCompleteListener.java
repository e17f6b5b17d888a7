package com.belretra.viettelottcommons.playback;

/**
 * Called once an operation (playback teardown, an overlay removal, a dialog flow) has finished.
 */
public interface OnCompleteListener {
    void onComplete();
}
