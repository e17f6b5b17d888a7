/*
 * Forwards a clickthrough event for one ad to the observer that execForEachObserver assigns before
 * each run() call.
 */
package ad.heartbeat;

import com.spotxchange.v4.datamodel.SpotXAd;

public class AdClickTask extends BaseAdPlayer.ObserverTask {
    public final BaseAdPlayer owner;
    public final SpotXAd ad;

    public AdClickTask(BaseAdPlayer owner, SpotXAd ad) {
        owner.super();
        this.owner = owner;
        this.ad = ad;
    }

    @Override
    public void run() {
        observer.onClick(ad);
    }
}
