/*
 * Forwards a pause event to the observer assigned by execForEachObserver; a null ad, which
 * findAdInGroup returns for an unknown id, is not forwarded.
 */
package ad.heartbeat;

import com.spotxchange.v4.datamodel.SpotXAd;

public class AdPauseTask extends BaseAdPlayer.ObserverTask {
    public final BaseAdPlayer owner;
    public final SpotXAd ad;

    public AdPauseTask(BaseAdPlayer owner, SpotXAd ad) {
        owner.super();
        this.owner = owner;
        this.ad = ad;
    }

    @Override
    public void run() {
        if (ad != null) {
            observer.onPause(ad);
        }
    }
}
