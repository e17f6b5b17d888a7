package com.spotxchange.v4;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;

import ad.api.Message2;
import ad.heartbeat.BaseAdPlayer;

/**
 * Stand-in for the ad SDK's full-screen player (com.spotxchange.v4.SpotXInterstitialAdPlayer); the ad
 * network's SDK is not rebuilt. load() fetches the ads, start() shows them in the SDK's activity,
 * which closes when the group ends.
 */
public class SpotXInterstitialAdPlayer extends BaseAdPlayer {
    public View playerView;
    /**
     * The activity showing the ads, set by that activity.
     */
    public Activity shownIn;

    @Override
    public void load(Activity activity) {
        playerView = new FrameLayout(activity);
        super.load(activity);
    }

    public void start() {
        createActivity();
    }

    @Override
    public View getPlayerView() {
        return playerView;
    }

    @Override
    public PlayerSize getPlayerDimensions() {
        DisplayMetrics metrics = playerView.getResources().getDisplayMetrics();
        return new PlayerSize(metrics.widthPixels, metrics.heightPixels);
    }

    @Override
    public String getPlacementType() {
        return "interstitial";
    }

    @Override
    public void evaluateEvent(Message2 msg) {
        super.evaluateEvent(msg);
        if (AdEvent.fromString(msg.getString("eventStr")) == AdEvent.ADGROUPEND) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (shownIn != null) {
                        shownIn.finish();
                    }
                }
            });
        }
    }
}
