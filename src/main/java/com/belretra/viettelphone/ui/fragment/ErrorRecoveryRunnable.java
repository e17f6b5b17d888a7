/*
 * Runs on the UI thread when a player error arrives while an ad player fragment exists. It
 * rebuilds the controller, then stops the ad player, and shows no error dialog.
 */
package com.belretra.viettelphone.ui.fragment;

public class ErrorRecoveryRunnable implements Runnable {
    public final PlaybackEventListener listener;

    public ErrorRecoveryRunnable(PlaybackEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.fragment.setupControllerFragment();
        listener.fragment.stopAdPlayer();
    }
}
