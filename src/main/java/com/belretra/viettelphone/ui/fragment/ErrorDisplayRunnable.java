/*
 * Turns a player error code into an ApiError and decides how the player recovers, running on the
 * UI thread. Code -2 takes its own branch: the first time it relaunches the activity with its own
 * intent, and later it reports H1000 directly. Every other code is mapped to an error key and a
 * message string. The fragment then either retries the current channel or rebuilds its controller,
 * and the dialog is posted through ErrorDialogRunnable. At the end, the controller is resumed or
 * its controls shown, unless an auto-retry on a live controller is expected.
 */
package com.belretra.viettelphone.ui.fragment;

import app.core.common.AppConfig;
import app.core.common.application.MainApplication;
import app.player.playback.VodControllerFragment;
import app.playback.controller.LivePlaybackFragment;

import com.belretra.viettelottcommons.manager.ChannelManager;
import com.belretra.viettelottcommons.resource.ApiError;

public class ErrorDisplayRunnable implements Runnable {
    public final PlaybackEventListener listener;
    public final int errorCode;

    public ErrorDisplayRunnable(PlaybackEventListener listener, int errorType) {
        this.listener = listener;
        errorCode = errorType;
    }

    @Override
    public void run() {
        listener.fragment.hideProgressBar();
        // The progress bar is hidden first, even when the fragment is detached or its activity is
        // finishing and nothing else happens.
        if (listener.fragment.getActivity() == null || listener.fragment.getActivity().isFinishing() || !listener.fragment.isAdded()) {
            return;
        }
        // Only one alert is shown at a time; returning here also skips the controller restore at
        // the end.
        if (MainApplication.isAlertShown()) {
            return;
        }
        int code = errorCode;
        String error = null;
        if (code != -2) {
            String errStr;
            // Example: -20485 gives h = 20485 & 0xFFF = 5, which is formatted into the message,
            // while the full code is still used for the key lookup.
            if (code <= -20480) {
                // codes at or below -20480 carry a detail value in their low 12 bits
                int h = Math.abs(code) & 0x0000FFF;
                error = ApiError.getErrorCode(code);
                errStr = listener.fragment.getString(ApiError.getErrerString(error), h);
            } else {
                error = ApiError.getErrorCode(code);
                // A code unknown to ApiError falls back to -99, so the error key and the code
                // stored in the ApiError below both refer to that fallback.
                if (error == null) {
                    code = -99;
                    error = ApiError.getErrorCode(-99);
                }
                errStr = listener.fragment.getString(ApiError.getErrerString(error));
            }
            // Mode 2 retries with ChannelManager's current channel; any other mode rebuilds the
            // controller and clears isLoading.
            if (PlayBackFragment.getPlaybackMode(listener.fragment) == 2) {
                listener.fragment.retryWithCurrentChannel(ChannelManager.getInstance().getCurrentChannel());
            } else {
                listener.fragment.setupControllerFragment();
                listener.fragment.isLoading = false;
            }
            final ApiError errorRes = new ApiError(code, error, errStr);
            // The dialog is posted to the UI thread, so it runs after this runnable returns rather
            // than inline.
            listener.fragment.getPlayerActivity().runOnUiThread(new ErrorDialogRunnable(this,errorRes));
        }
        if (errorCode == -2) {
            // The finished flag is static, so it is shared by all fragment instances. The first -2
            // sets it and relaunches, and only a later -2 with the flag already set shows H1000.
            if (!PlayBackFragment.isPlaybackFinished()) {
                PlayBackFragment.setPlaybackFinished(true);
                listener.fragment.startActivity(listener.fragment.getActivity().getIntent());
                return;
            }
            error = "H1000";
            final ApiError err = new ApiError(0, "H1000", listener.fragment.getString(ApiError.getErrerString(error)));
            listener.fragment.handlePlaybackError(err, errorCode);
        }
        // With auto-retry on, a live controller and an error the fragment says should be retried,
        // the controller is left untouched; codes at or below -20480 never take this path.
        if (AppConfig.autoRetryEnabled && listener.fragment.shouldRetryPlayback(error) && errorCode > -20480
                && listener.fragment.getController() != null && listener.fragment.getController() instanceof LivePlaybackFragment) {
            return;
        } else {
            // Otherwise a VOD controller resumes playback, and a live controller shows its
            // controls without a transition.
            if ( listener.fragment.getController() != null &&  listener.fragment.getController() instanceof VodControllerFragment) {
                ((VodControllerFragment) listener.fragment.getController()).resumePlayback();
            } else if ( listener.fragment.getController() != null &&  listener.fragment.getController() instanceof LivePlaybackFragment) {
                ((LivePlaybackFragment) listener.fragment.getController()).showControlsWithTransition(false);
            }
        }
    }
}
