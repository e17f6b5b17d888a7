/*
 * Posted to the UI thread by ErrorDisplayRunnable; hands the ApiError built there, with the
 * original player error code, to the fragment's playback error handler.
 */
package com.belretra.viettelphone.ui.fragment;

import com.belretra.viettelottcommons.resource.ApiError;

public class ErrorDialogRunnable implements Runnable {
    public final ErrorDisplayRunnable displayRunnable;
    public  final ApiError error;

    public ErrorDialogRunnable(ErrorDisplayRunnable displayRunnable, ApiError error) {
        this.displayRunnable = displayRunnable;
        this.error = error;
    }

    @Override
    public void run() {
        displayRunnable.listener.fragment.handlePlaybackError(error, displayRunnable.errorCode);
    }
}
