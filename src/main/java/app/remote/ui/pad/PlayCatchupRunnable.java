/*
 * Starts catch-up playback of the schedule held by a PlayScheduleRunnable, at the offset that
 * RcuFragment stored in timeOffset. The activity's current fragment decides the path: an open
 * PlaybackControlFragment plays the schedule in place, and otherwise the activity checks and plays
 * it.
 */
package app.remote.ui.pad;

import androidx.fragment.app.Fragment;

import com.belretra.viettelottcommons.resource.CatchupVodInfo;

import app.home.ui.PlaybackControlFragment;

public class PlayCatchupRunnable implements Runnable {
    public final PlayScheduleRunnable scheduleRunnable;

    public PlayCatchupRunnable(PlayScheduleRunnable scheduleRunnable) {
        this.scheduleRunnable = scheduleRunnable;
    }

    @Override
    public void run() {
        // A null current fragment starts the schedule without calling closePlayer first.
        Fragment fragment = scheduleRunnable.mHostActivity.getCurrentFragment();
        if (fragment != null) {
            if (fragment instanceof PlaybackControlFragment) {
                PlaybackControlFragment playbackControlFragment = (PlaybackControlFragment) fragment;
                // The in-place path starts at timeOffset, like the other paths.
                playbackControlFragment.getPlaybackFragment().play(new CatchupVodInfo(scheduleRunnable.schedule), Integer.parseInt(scheduleRunnable.callback.receiver.owner.timeOffset));
            } else {
                // The current fragment is not a PlaybackControlFragment, so closePlayer runs
                // before checkAndPlaySchedule.
                scheduleRunnable.mHostActivity.closePlayer(null);
                // timeOffset is parsed on every path, and a null or non-numeric value throws
                // NumberFormatException on the UI thread.
                scheduleRunnable.mHostActivity.checkAndPlaySchedule(scheduleRunnable.schedule, Integer.parseInt(scheduleRunnable.callback.receiver.owner.timeOffset));
            }
        } else {
            scheduleRunnable.mHostActivity.checkAndPlaySchedule(scheduleRunnable.schedule, Integer.parseInt(scheduleRunnable.callback.receiver.owner.timeOffset));
        }
    }
}
