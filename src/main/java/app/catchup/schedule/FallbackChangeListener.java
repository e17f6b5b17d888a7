/*
 * Builds a replacement live player for a channel once the previous player reports completion. It
 * then hands preparation to FallbackPrepareListener, so the owner's current channel and schedule
 * change only after preparation.
 */
package app.catchup.schedule;

import com.belretra.viettelottcommons.playback.OnCompleteListener;
import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelphone.ui.fragment.PlayBackFragment;

public class FallbackChangeListener implements OnCompleteListener {

    public final ChannelProduct channelProduct;
    public final Schedule schedule;
    /**
     * Its playbackFragment field is overwritten directly, and FallbackPrepareListener reads
     * channelProduct and schedule back through this object.
     */
    public final ChannelPlaybackFragment owner;

    public FallbackChangeListener(ChannelPlaybackFragment owner,
                                  ChannelProduct channelProduct, Schedule schedule) {
        this.owner = owner;
        this.channelProduct = channelProduct;
        this.schedule = schedule;
    }

    @Override
    public void onComplete() {
        owner.playbackFragment = new PlayBackFragment();
        owner.playbackFragment.setPlayMode(ChannelPlaybackFragment.STATE_TWO);
        owner.playbackFragment.setChannel(channelProduct);
        owner.playbackFragment.setOnShowHideControllerListener(owner.showHideListener);
        owner.playbackFragment.setOnPrepareListener(new FallbackPrepareListener(this));
        owner.attachPlayer();
    }
}
