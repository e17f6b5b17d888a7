/*
 * Forwards a playing event to the observer assigned by execForEachObserver, and skips the call
 * when no matching ad was found in the group.
 */
package ad.heartbeat;

import com.spotxchange.v4.datamodel.SpotXAd;

public class AdPlayTask extends BaseAdPlayer.ObserverTask {
    public final BaseAdPlayer owner;
    public final SpotXAd ad;

    public AdPlayTask(BaseAdPlayer owner, SpotXAd ad) {
        owner.super();
        this.owner = owner;
        this.ad = ad;
    }

    @Override
    public void run() {
        if (ad != null) {
            observer.onPlay(ad);
        }
    }
}
