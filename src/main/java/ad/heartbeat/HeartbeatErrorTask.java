/*
 * Passes a heartbeat failure to the assigned observer as an error with a null ad; onHeartbeatError
 * runs it for every observer before shutting down.
 */
package ad.heartbeat;

import com.spotxchange.v4.exceptions.SPXHeartbeatException;

public class HeartbeatErrorTask extends BaseAdPlayer.ObserverTask {
    public final BaseAdPlayer owner;
    public final SPXHeartbeatException error;

    public HeartbeatErrorTask(BaseAdPlayer owner, SPXHeartbeatException error) {
        owner.super();
        this.owner = owner;
        this.error = error;
    }

    @Override
    public void run() {
        observer.onError(null, error);
    }
}
