/*
 * Receives player events for one PlayBackFragment and turns them into fragment calls, local
 * broadcasts, and runnables posted to the UI thread. onError, onPause, onResume and onCompleted
 * first check that the fragment is added and its activity is not finishing. Errors go to
 * ErrorRecoveryRunnable or ErrorDisplayRunnable. Buffer reports drive mid-roll clips and images.
 * Completion leads to a post-roll ad or a finished broadcast.
 */
package com.belretra.viettelphone.ui.fragment;

import android.content.Intent;
import android.os.Message;
import android.util.Log;

import app.core.common.AppConfig;
import app.datetime.Logger;

import com.belretra.viettelottcommons.resource.ads.PlacementDecision;
import com.belretra.viettelphone.playback.callback.PlaybackCallback;

import java.lang.ref.WeakReference;

public class PlaybackEventListener implements PlaybackCallback {
    public final PlayBackFragment fragment;

    public PlaybackEventListener(PlayBackFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSeek(int remainingTime) {
        if (fragment.getVideoPlayback() == null) {
            return;
        }
        if (!fragment.getVideoPlayback().isPlaying()) {
            return;
        }
        // Watch time is measured between a 0 report and a 100 report while playing, and other
        // values are ignored. Example: a start at 10000 and a 100 report at 25000 adds 15000,
        // flushes it, and resets the start to -1, so a second 100 without a new 0 adds nothing.
        if (remainingTime == 0) {
            fragment.setPlayStartTime(System.currentTimeMillis());
        } else if (remainingTime == 100) {
            long curTime = System.currentTimeMillis();
            // Both conditions skip a reset start (-1) and a clock that has moved backwards.
            if (curTime > fragment.getPlayStartTime() && fragment.getPlayStartTime() > 0) {
                fragment.addWatchTime(curTime - fragment.getPlayStartTime());
                fragment.flushWatchTime();
                fragment.setPlayStartTime(-1);
            }
        }
    }

    @Override
    public void onPrepared() {
        fragment.hideProgressBar();
        fragment.onSourcePrepared();
    }

    @Override
    public void onRenderingStarted() {

        Logger.d(PlayBackFragment.getLogTag(), "onVideoRenderingStarted");
        Message msg = Message.obtain();
        // The message holds only a weak reference, so a queued message does not keep the fragment
        // reachable.
        msg.obj = new WeakReference<PlayBackFragment>(fragment);
        msg.what = PlayBackFragment.MSG_VIDEO_STARTED;
        fragment.getHandler().sendMessage(msg);
        fragment.onVideoStarted();
    }

    @Override
    public void onError(int errorType) {
        // isLoading is cleared before the attachment check, so it is reset even when the error is
        // then ignored.
        fragment.isLoading = false;
        if (fragment.getActivity() == null || fragment.getActivity().isFinishing() || !fragment.isAdded()) {
            return;
        }
        if (fragment.getAdPlayerFragment() !=null) {
            fragment.getActivity().runOnUiThread(new ErrorRecoveryRunnable(this));
        } else {
            fragment.stopAdPlayer();
            // A waiting prepare listener is told the current prepared state once and then cleared,
            // so it cannot be called again.
            if (fragment.getPrepareListener() != null) {
                fragment.getPrepareListener().onPrepared(fragment.isPrepared());
                fragment.setPrepareListener(null);
            }
            fragment.getActivity().runOnUiThread(new ErrorDisplayRunnable(this, errorType));
        }
    }

    @Override
    public void onPause() {
        if (fragment.getActivity() == null || fragment.getActivity().isFinishing() || !fragment.isAdded()) {
            return;
        }
        fragment.hideProgressBar();
        fragment.getBroadcastSender().sendBroadcast(new Intent("GlobalActivity.ACTION_MEDIA_PAUSED"));
    }

    @Override
    public void onResume() {
        if (fragment.getActivity() == null || fragment.getActivity().isFinishing() || !fragment.isAdded()) {
            return;
        }

        Logger.d(PlayBackFragment.getLogTag(), "playback onResume " + fragment.isPrepared());
        fragment.getBroadcastSender().sendBroadcast(new Intent("GlobalActivity.ACTION_MEDIA_RESUMED"));
        fragment.setPlaybackState(0);
    }

    @Override
    public void onBuffer(int i) {
        // Every buffer report broadcasts the current position, and i is also the position checked
        // for mid-roll ads. A clip trigger takes precedence over an image at the same position. An
        // image is kept in currentImageDecision and shown for its exposure duration.
        fragment.hideLogo();
        Intent intent = new Intent("GlobalActivity.ACTION_MEDIA_PROGRESS");
        intent.putExtra("GlobalActivity.PARAM_MEDIA_PROGRESS", fragment.getVideoPlayback().getCurrentPosition());
        fragment.getBroadcastSender().sendBroadcast(intent);
        if (AppConfig.adEnabled && fragment.getAdManager() != null) {
            if (fragment.getAdManager().checkClipTrigger(i)) {
                fragment.getPlayerActivity().runOnUiThread(new MidrollClipRunnable(this, i));
            } else {
                PlacementDecision midrollImage = fragment.getAdManager().getMidrollImage(i);
                if (midrollImage != null) {
                    fragment.currentImageDecision = midrollImage;
                    Log.e("Show midroll-image", "OK");
                    fragment.showTimeshowAd(fragment.currentImageDecision.getMidRollEvent().getExposureDurationTime());
                }
            }
        }
    }

    @Override
    public void onCompleted() {
        if (fragment.getActivity() == null || fragment.getActivity().isFinishing() || !fragment.isAdded()) {
            return;
        }
        // Ad timers are cancelled and the ended flag is set before any post-roll. The checkpoint
        // removal broadcast is sent whether or not ads are enabled.
        fragment.cancelAdTimers();
        fragment.setPlaybackEnded(true);
        fragment.getBroadcastSender().sendBroadcast(new Intent("VodControllerFragment.ACTION_REMOVE_CHECKPOINT"));
        if (AppConfig.adEnabled) {

            fragment.getPlayerActivity().runOnUiThread(new PostRollRunnable(this));
        } else {

            fragment.getBroadcastSender().sendBroadcast(new Intent("GlobalActivity.ACTION_MEDIA_FINISHED"));
        }
    }

    @Override
    public void onUrlLoaded(String fingerprint) {
        // Fingerprints are processed only while retryOnFail is on and no load is in progress;
        // otherwise they are dropped.
        if (!AppConfig.retryOnFail) {
            return;
        }
        if (fragment.isLoading) {
            return;
        }
        fragment.getPlayerActivity().runOnUiThread(new FingerprintRunnable(this, fingerprint));
    }
}
