/*
 * Posted by DelayedTimerTask onto the fragment's ad handler; schedules an ad check for the task's
 * time only while no ad request is pending.
 */
package com.belretra.viettelphone.ui.fragment;

public class DelayedTaskRunnable implements Runnable {
    public final DelayedTimerTask timerTask;

    public DelayedTaskRunnable(DelayedTimerTask task) {
        this.timerTask = task;
    }

    @Override
    public void run() {
        if (!timerTask.fragment.isAdRequestPending()) {
            timerTask.fragment.scheduleAdCheck(timerTask.time);
        }

    }
}
