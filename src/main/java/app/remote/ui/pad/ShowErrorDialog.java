/*
 * Runnable that ScheduleCallback.onError posts; it shows the API alert dialog for the stored error
 * in the owning RcuFragment's child fragment manager, with an ErrorDismissListener.
 */
package app.remote.ui.pad;

import app.core.common.application.MainApplication;

import com.belretra.viettelottcommons.resource.ApiError;

public class ShowErrorDialog implements Runnable {

    public final ScheduleCallback callback;
    public final ApiError error;

    public ShowErrorDialog(ScheduleCallback callback, ApiError error) {
        this.callback = callback;
        this.error = error;
    }

    @Override
    public void run() {
        MainApplication.showApiAlertDialog(callback.receiver.owner.getActivity(),
                callback.receiver.owner.getChildFragmentManager(),
                error,
                new ErrorDismissListener(this));
    }
}
