/*
 * Runs on the UI thread after playback completes with ads enabled. It requests a post-roll
 * decision and shows it with position -1. When no decision comes back, it sends the media finished
 * broadcast that onCompleted sends directly when ads are off.
 */
package com.belretra.viettelphone.ui.fragment;

import android.content.Intent;

import com.belretra.viettelottcommons.resource.ads.PlacementDecision;

public class PostRollRunnable implements Runnable {
    public final PlaybackEventListener listener;

    public PostRollRunnable(PlaybackEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        PlacementDecision decision = listener.fragment.requestAd(listener.fragment.getAdManager(), "POST-ROLL");
        if (decision != null) {
            listener.fragment.showAd("POST-ROLL", listener.fragment.getAdManager(), listener.fragment.getAdContext(), PlayBackFragment.getLastRequestId(), PlayBackFragment.getLastGlbAddress(), -1, decision);
        } else {
            listener.fragment.getBroadcastSender().sendBroadcast(new Intent("GlobalActivity.ACTION_MEDIA_FINISHED"));
        }

    }
}
