/*
 * Timer task that hands its work to the fragment's ad handler, so the ad check in
 * DelayedTaskRunnable runs on that handler's thread rather than the Timer thread.
 */
package com.belretra.viettelphone.ui.fragment;

import java.util.TimerTask;

public class DelayedTimerTask extends TimerTask {
    public final PlayBackFragment fragment;
    /**
     * Passed unchanged to scheduleAdCheck when the posted runnable runs.
     */
    public final long time;

    public DelayedTimerTask(PlayBackFragment fragment,long time) {
        this.fragment = fragment;
        this.time = time;
    }

    @Override
    public void run() {
        fragment.getAdHandler().post(new DelayedTaskRunnable(this));
    }
}
