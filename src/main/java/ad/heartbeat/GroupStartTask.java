/*
 * Reports the start of the owner's ad group, reading owner.adGroup at the moment each observer is
 * called.
 */
package ad.heartbeat;

public class GroupStartTask extends BaseAdPlayer.ObserverTask {
    public final BaseAdPlayer owner;

    public GroupStartTask(BaseAdPlayer owner) {
        owner.super();
        this.owner = owner;
    }

    @Override
    public void run() {
        observer.onGroupStart(owner.adGroup);
    }
}
