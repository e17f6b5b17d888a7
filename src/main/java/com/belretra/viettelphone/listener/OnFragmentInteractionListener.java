/*
 * Callbacks through which a fragment hands user choices to its listener. A choice can be a generic
 * object with a flag for showing detail, or a typed selection: a channel product, VOD, schedule,
 * campaign or ad placement. A submitted query string also comes through here.
 */
package com.belretra.viettelphone.listener;

import com.belretra.viettelottcommons.resource.Campaigns;
import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.resource.ads.Placement;

public interface OnFragmentInteractionListener {
    void onItemSelected(Object object, boolean showDetail);

    void onChannelProductSelected(ChannelProduct channelProduct);

    void onVodSelected(Vod vod);

    void onQuerySubmitted(String query);

    void onScheduleSelected(Schedule schedule);

    void onCampaignSelected(Campaigns product);

    void onPlacementSelected(Placement placement);



}
