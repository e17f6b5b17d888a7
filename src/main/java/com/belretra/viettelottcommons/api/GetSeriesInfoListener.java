package com.belretra.viettelottcommons.api;

import com.belretra.viettelottcommons.resource.Series;
import com.belretra.viettelottcommons.resource.Vod;

import java.util.ArrayList;

/**
 * Receives a {@link Series} together with a list of {@link Vod}s.
 */
public interface GetSeriesInfoListener {

    /**
     * Delivers the series and its VOD list together in one call.
     */
    public void onSeriesInfoReceived(Series series, ArrayList<Vod> vodList);

}
