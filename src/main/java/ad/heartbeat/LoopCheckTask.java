/*
 * Collects each loop-capable observer's vote on replaying an ad into a shared one-element array.
 * _loopRequest reads that array once all observers have run.
 */
package ad.heartbeat;

import com.spotxchange.v4.SpotXAdPlayer;
import com.spotxchange.v4.datamodel.SpotXAd;

public class LoopCheckTask extends BaseAdPlayer.ObserverTask {
    public final BaseAdPlayer owner;
    public final boolean[] shouldLoopFlags;
    public final SpotXAd ad;
    public final double playTime;
    public final long loopCount;

    public LoopCheckTask(BaseAdPlayer owner, boolean[] shouldLoopFlags, SpotXAd ad, double playTime, long loopCount) {
        owner.super();
        this.owner = owner;
        this.shouldLoopFlags = shouldLoopFlags;
        this.ad = ad;
        this.playTime = playTime;
        this.loopCount = loopCount;
    }

    @Override
    public void run() {
        if (observer instanceof SpotXAdPlayer.LoopObserver) {
            // The OR means any single yes wins: votes of false and then true give true, and a
            // later false cannot reset it.
            shouldLoopFlags[0] |= ((SpotXAdPlayer.LoopObserver) observer).adShouldLoop(ad, playTime, loopCount);
        }
    }
}
