/*
 * Reports the end of the player's ad group, reading owner.adGroup when each observer is called
 * rather than at construction.
 */
package ad.heartbeat;

public class GroupCompleteTask extends BaseAdPlayer.ObserverTask {
    public final BaseAdPlayer owner;

    public GroupCompleteTask(BaseAdPlayer owner) {
        owner.super();
        this.owner = owner;
    }

    @Override
    public void run() {
        observer.onGroupComplete(owner.adGroup);
    }
}
