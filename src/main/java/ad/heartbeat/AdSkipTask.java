/*
 * Tells the assigned observer that an ad was skipped; evaluateEvent creates this task only for a
 * found ad, after clearing the heartbeat.
 */
package ad.heartbeat;

import com.spotxchange.v4.datamodel.SpotXAd;

public class AdSkipTask extends BaseAdPlayer.ObserverTask {
    public final BaseAdPlayer owner;
    public final SpotXAd ad;

    public AdSkipTask(BaseAdPlayer owner, SpotXAd ad) {
        owner.super();
        this.owner = owner;
        this.ad = ad;
    }

    @Override
    public void run() {
        observer.onSkip(ad);
    }
}
