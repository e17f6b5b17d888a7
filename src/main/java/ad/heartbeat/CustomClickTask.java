/*
 * Delivers an interaction event only to observers that also implement CustomClickObserver. Other
 * observers in the execForEachObserver loop are passed over silently.
 */
package ad.heartbeat;

import com.spotxchange.v4.SpotXAdPlayer;
import com.spotxchange.v4.datamodel.SpotXAd;

public class CustomClickTask extends BaseAdPlayer.ObserverTask {
    public final BaseAdPlayer owner;
    public final SpotXAd ad;

    public CustomClickTask(BaseAdPlayer owner, SpotXAd ad) {
        owner.super();
        this.owner = owner;
        this.ad = ad;
    }

    @Override
    public void run() {
        if (observer instanceof SpotXAdPlayer.CustomClickObserver) {
            ((SpotXAdPlayer.CustomClickObserver) observer).onCustomClick(ad);
        }
    }
}
