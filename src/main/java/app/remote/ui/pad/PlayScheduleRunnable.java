/*
 * Carries the chosen schedule, host activity and callback from ScheduleCallback to
 * PlayCatchupRunnable, which reads these fields back through its reference.
 */
package app.remote.ui.pad;

import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelphone.ui.activity.NavigationActivity;

public class PlayScheduleRunnable implements Runnable {

    public final Schedule schedule;
    public final NavigationActivity mHostActivity;
    public final ScheduleCallback callback;

    public PlayScheduleRunnable(ScheduleCallback callback, NavigationActivity mHostActivity, Schedule schedule) {
        this.callback = callback;
        this.mHostActivity = mHostActivity;
        this.schedule = schedule;

    }

    @Override
    public void run() {
        // ScheduleCallback has already posted this to the UI thread, so runOnUiThread runs
        // PlayCatchupRunnable at once.
        mHostActivity.runOnUiThread(new PlayCatchupRunnable(this));
    }
}
