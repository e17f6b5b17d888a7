/*
 * Reports an ad's playback position, taken from the event's numeric "data" field, to the assigned
 * observer. evaluateEvent creates this task only when the ad was found.
 */
package ad.heartbeat;

import com.spotxchange.v4.datamodel.SpotXAd;

public class TimeUpdateTask extends BaseAdPlayer.ObserverTask {
    public final BaseAdPlayer owner;
    public final SpotXAd ad;
    public final double timeSeconds;

    public TimeUpdateTask(BaseAdPlayer owner, SpotXAd ad, double timeSeconds) {
        owner.super();
        this.owner = owner;
        this.ad = ad;
        this.timeSeconds = timeSeconds;
    }

    @Override
    public void run() {
        observer.onTimeUpdate(ad, timeSeconds);
    }
}
