/*
 * Tells observers that implement SkippabilityObserver whether the current ad may now be skipped.
 * The flag comes from the event's boolean "data" field; other observers are ignored.
 */
package ad.heartbeat;

import com.spotxchange.v4.SpotXAdPlayer;
import com.spotxchange.v4.datamodel.SpotXAd;

public class SkippableStateTask extends BaseAdPlayer.ObserverTask {
    public final BaseAdPlayer owner;
    public final SpotXAd ad;
    public final boolean skippable;

    public SkippableStateTask(BaseAdPlayer owner, SpotXAd ad, boolean skippable) {
        owner.super();
        this.owner = owner;
        this.ad = ad;
        this.skippable = skippable;
    }

    @Override
    public void run() {
        if (observer instanceof SpotXAdPlayer.SkippabilityObserver) {
            ((SpotXAdPlayer.SkippabilityObserver) observer).onSkippableStateChange(ad, skippable);
        }
    }
}
