/*
 * Finishes a channel change started by FallbackChangeListener. On success, the owner's current
 * channel and schedule become the requested ones and the info pane is refreshed; on failure,
 * ChannelManager is pointed back at the owner's previous channel.
 */
package app.catchup.schedule;

import com.belretra.viettelottcommons.manager.ChannelManager;
import com.belretra.viettelottcommons.playback.OnPrepareListener;

public class FallbackPrepareListener implements OnPrepareListener {

    public final FallbackChangeListener parent;

    public FallbackPrepareListener(FallbackChangeListener parent) {
        this.parent = parent;
    }

    @Override
    public void onPrepared(boolean success) {
        if (success) {
            parent.owner.currentProduct = parent.channelProduct;
            parent.owner.currentSchedule = parent.schedule;
            parent.owner.channelInfoFragment.reloadChannelList();
            // A null schedule refreshes the schedule tab; otherwise that schedule is shown.
            if (parent.schedule == null) {
                parent.owner.channelInfoFragment.refreshScheduleTab();
            } else {
                parent.owner.channelInfoFragment.showSchedule(parent.schedule, true);
            }
        } else {
            ChannelManager.getInstance().setCurrentChannel(parent.owner.currentProduct);
        }
    }
}
