/*
 * Callback for finished preparation, with a flag for whether DRM succeeded.
 */
package com.belretra.viettelottcommons.playback;

public interface OnPrepareListener {
    void onPrepared(boolean isDrmSuccess);
}
