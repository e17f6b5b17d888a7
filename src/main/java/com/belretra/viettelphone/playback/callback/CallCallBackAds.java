/*
 * Extends the control-bar contract with an ad placement and its position.
 */
package com.belretra.viettelphone.playback.callback;

import com.belretra.viettelottcommons.resource.ads.Placement;

public interface CallCallBackAds extends ControlBarCallback {

    Placement getAdPlacement();

    int getAdPosition();
}
