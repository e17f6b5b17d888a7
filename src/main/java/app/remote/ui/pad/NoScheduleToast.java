/*
 * Runnable that ScheduleCallback posts to the UI thread when no schedule comes back; it shows the
 * H0213 toast using the owning RcuFragment's activity and strings.
 */
package app.remote.ui.pad;

import app.core.common.application.MainApplication;

import com.belretra.viettelphone.onme.R;

public class NoScheduleToast implements Runnable {
    public final ScheduleCallback callback;

    public NoScheduleToast(ScheduleCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        MainApplication.makeToast(callback.receiver.owner.getActivity(),
                "H0213",
                callback.receiver.owner.getString(R.string.error_h0213), true).show();
    }

}
