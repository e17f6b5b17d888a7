/*
 * Handles the result of refetching a playback URL after a player error. It keeps the original
 * ApiError and player code, so an API error or a transport failure of the refetch reports that
 * original error, not the new one. On success it stores and plays the new URL and sets the resume
 * position to -1.
 */
package com.belretra.viettelphone.ui.fragment;

import android.net.Uri;

import app.playback.controller.LivePlaybackFragment;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.resource.ApiError;

import retrofit2.Call;

public class RetryPlaybackCallback implements WindmillCallback {
    public final PlayBackFragment fragment;
    public final ApiError error;
    public final int code;

    public RetryPlaybackCallback(PlayBackFragment fragment, ApiError err, int playerErrorCode) {
        this.fragment = fragment;
        error = err;
        code = playerErrorCode;
    }

    @Override
    public void onError(ApiError error) {
        fragment.hideProgressBar();
        // Uses the stored this.error; the error passed to this method is not reported.
        fragment.handlePlaybackError(this.error, code);
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        fragment.hideProgressBar();
        fragment.handlePlaybackError(this.error, code);
    }

    @Override
    public void onSuccess(Object result) {

        String playbackUrl = (String) result;
        fragment.setPlaybackUri(Uri.parse(playbackUrl));
        // A live controller plays with mode 2 and any other controller with mode 1. The URL is
        // read back from the fragment after setPlaybackUri has stored it.
        if (fragment.getController() instanceof LivePlaybackFragment) {
            fragment.getVideoPlayback().play(fragment.getPlaybackUrl(), 2);
        } else {
            fragment.getVideoPlayback().play(fragment.getPlaybackUrl(), 1);
        }
        fragment.resumePositionMillis = -1;
        fragment.hideProgressBar();

    }
}
