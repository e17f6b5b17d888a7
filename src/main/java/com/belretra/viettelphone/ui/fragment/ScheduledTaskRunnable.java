/*
 * Posted to the fragment's main handler by ScheduledTimerTask; runs the fragment's status check
 * with the task's value only while no ad request is pending.
 */
package com.belretra.viettelphone.ui.fragment;

public class ScheduledTaskRunnable implements Runnable {
    public final ScheduledTimerTask timerTask;

    public ScheduledTaskRunnable(ScheduledTimerTask scheduledTimerTask) {
        this.timerTask = scheduledTimerTask;
    }

    @Override
    public void run() {
        if (!timerTask.fragment.isAdRequestPending()) {
            timerTask.fragment.checkKPlusStatus(timerTask.value);
        }
    }
}
