/*
 * Builds the player requested by changeChannel after a player that was not yet prepared has been
 * stopped. On completion, a new STATE_TWO player for the channel is created, given the owner's
 * controller listener and attached.
 */
package app.catchup.schedule;

import com.belretra.viettelottcommons.playback.OnCompleteListener;
import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelphone.ui.fragment.PlayBackFragment;

public class PendingChangeListener implements OnCompleteListener {

    public final ChannelProduct channelProduct;
    public final Schedule schedule;
    public final ChannelPlaybackFragment owner;

    public PendingChangeListener(ChannelPlaybackFragment owner,ChannelProduct channelProduct, Schedule schedule) {
        this.owner = owner;
        this.channelProduct = channelProduct;
        this.schedule = schedule;
    }

    @Override
    public void onComplete() {
        // The owner's field is replaced directly, so the owner stops referring to the stopped
        // instance.
        owner.playbackFragment = new PlayBackFragment();
        owner.playbackFragment.setPlayMode(ChannelPlaybackFragment.STATE_TWO);
        owner.playbackFragment.setChannel(channelProduct);
        owner.playbackFragment.setOnShowHideControllerListener(owner.showHideListener);
        owner.playbackFragment.setOnPrepareListener(new PendingChangePrepareListener(this));
        owner.attachPlayer();
    }
}
