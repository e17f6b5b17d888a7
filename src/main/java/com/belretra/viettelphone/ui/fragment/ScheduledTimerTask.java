/*
 * Timer task that moves its work off the Timer thread by posting a ScheduledTaskRunnable to the
 * fragment's main handler; value is carried unchanged to that runnable.
 */
package com.belretra.viettelphone.ui.fragment;

import java.util.TimerTask;

public class ScheduledTimerTask extends TimerTask {
    public  final PlayBackFragment fragment;
    public  final int value;

    public ScheduledTimerTask(PlayBackFragment fragment,int value) {
        this.fragment = fragment;
        this.value = value;
    }

    @Override
    public void run() {
        fragment.getMainHandler().post(new ScheduledTaskRunnable(this));
    }
}
