/*
 * Applies the result of preparing the player built by PendingChangeListener. Success moves the
 * owner's current channel and schedule to the requested pair and refreshes the info pane; failure
 * restores the owner's previous channel in ChannelManager.
 */
package app.catchup.schedule;

import com.belretra.viettelottcommons.manager.ChannelManager;
import com.belretra.viettelottcommons.playback.OnPrepareListener;

public class PendingChangePrepareListener implements OnPrepareListener {

    public final PendingChangeListener parent;

    public PendingChangePrepareListener(PendingChangeListener parent) {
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
