/*
 * Receives the schedule list that ProgramLookupReceiver requested and turns it into UI work posted
 * to the activity. An empty result shows the H0213 toast, otherwise the first schedule plays
 * through PlayScheduleRunnable, and API or network failures open dialogs. It reaches the fragment,
 * activity and loading indicator through receiver.owner.
 */
package app.remote.ui.pad;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelottcommons.resource.response.ScheduleListRes;
import com.belretra.viettelphone.ui.activity.NavigationActivity;

import android.app.Activity;

import retrofit2.Call;

public class ScheduleCallback implements WindmillCallback {

    public final ProgramLookupReceiver receiver;

    public ScheduleCallback(ProgramLookupReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onSuccess(Object data) {
        final ScheduleListRes scheduleListRes = (ScheduleListRes) data;

        // check if any schedule data exists
        if (scheduleListRes == null
                || scheduleListRes.getData() == null
                || scheduleListRes.getData().isEmpty()) {
            // With no activity this returns before hideLoading, so the loading indicator is left
            // as it is.
            final Activity activity = receiver.owner.getActivity();
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(new NoScheduleToast(this));
            receiver.owner.hideLoading();
            return;
        }

        // Only the first schedule is used; the time window that ProgramLookupReceiver requested
        // decides which one that is.
        final Schedule schedule = scheduleListRes.getData().get(0);
        final NavigationActivity hostActivity = (NavigationActivity) receiver.owner.getActivity();
        // A missing or finishing activity also returns without hiding the loading indicator.
        if (hostActivity == null || hostActivity.isFinishing()) {
            return;
        }

        hostActivity.runOnUiThread(new PlayScheduleRunnable(this, hostActivity, schedule));
        // Runs right after posting, so loading ends before playback starts.
        receiver.owner.hideLoading();
    }

    @Override
    public void onError(ApiError error) {
        final Activity activity = receiver.owner.getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new ShowErrorDialog(this, error));
        receiver.owner.hideLoading();
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        final Activity activity = receiver.owner.getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new ShowFailureDialog(this));
        receiver.owner.hideLoading();
    }

}
