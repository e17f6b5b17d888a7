/*
 * Posted by ScheduleCallback.onFailure; it shows the network error dialog in the owning
 * RcuFragment's child fragment manager, with a NoopDismissListener.
 */
package app.remote.ui.pad;

import app.core.common.application.MainApplication;

public class ShowFailureDialog implements Runnable {
    public final ScheduleCallback callback;

    public ShowFailureDialog(ScheduleCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        MainApplication.showNetworkErrorDialog(callback.receiver.owner.getActivity(),
                callback.receiver.owner.getChildFragmentManager(),
                new NoopDismissListener(this));
    }

}
