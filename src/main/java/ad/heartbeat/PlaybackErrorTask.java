/*
 * Hands a playback failure, with the ad it concerns or null when that is unknown, to the assigned
 * observer. onPlaybackError builds this task and then shuts the player down.
 */
package ad.heartbeat;

import com.spotxchange.v4.datamodel.SpotXAd;
import com.spotxchange.v4.exceptions.SPXPlaybackException;

public class PlaybackErrorTask extends BaseAdPlayer.ObserverTask {
    public final BaseAdPlayer owner;
    public final SpotXAd ad;
    public final SPXPlaybackException error;

    public PlaybackErrorTask(BaseAdPlayer owner, SpotXAd ad, SPXPlaybackException error) {
        owner.super();
        this.owner = owner;
        this.ad = ad;
        this.error = error;
    }

    @Override
    public void run() {
        observer.onError(ad, error);
    }
}
