/*
 * Runs on the UI thread when the ad manager reports a clip trigger at a buffer position. It stops
 * any running ad player, marks the mid-roll clip for that position as played, and shows it.
 */
package com.belretra.viettelphone.ui.fragment;

import com.belretra.viettelottcommons.resource.ads.PlacementDecision;

public class MidrollClipRunnable implements Runnable {
    public final PlaybackEventListener listener;
    public final int position;

    public MidrollClipRunnable(PlaybackEventListener listener,int position) {
        this.listener = listener;
        this.position = position;
    }

    @Override
    public void run() {
        listener.fragment.stopAdPlayer();
        PlacementDecision clip = listener.fragment.getAdManager().getMidrollClip(position);
        if (clip != null) {
            clip.setMidrollPlayed(true);
        }
        // The position is divided by 1000 with truncation, so 90500 gives 90. A null clip is still
        // handed to showAd.
        listener.fragment.showAd("MID-ROLL", listener.fragment.getAdManager(), listener.fragment.getAdContext(), PlayBackFragment.getLastRequestId(), PlayBackFragment.getLastGlbAddress(), position / 1000, clip);
    }
}
