package com.spotxchange.internal.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import ad.heartbeat.BaseAdPlayer;
import ad.view.AdVisibilityView;

import com.spotxchange.v4.SpotXInterstitialAdPlayer;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the ad SDK's full-screen ad activity (com.spotxchange.internal.view.SpotXActivity); the
 * ad network's SDK is not rebuilt. It shows the player's view inside the SDK's AdVisibilityView,
 * which starts, pauses and resumes the player; a tap on the ad is a click on it, and leaving the
 * activity closes the ad.
 */
public class SpotXActivity extends Activity {
    private static final Map<Integer, BaseAdPlayer> players = new HashMap<>();
    private static int nextId = 0;

    public BaseAdPlayer player;

    /**
     * Keeps the player for the activity that the returned id is handed to (extra "adPlayer").
     */
    public static synchronized int a(BaseAdPlayer player) {
        players.put(++nextId, player);
        return nextId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        synchronized (SpotXActivity.class) {
            player = players.remove(getIntent().getIntExtra("adPlayer", -1));
        }
        if (player == null) {
            finish();
            return;
        }
        if (player instanceof SpotXInterstitialAdPlayer) {
            ((SpotXInterstitialAdPlayer) player).shownIn = this;
        }
        AdVisibilityView frame = new AdVisibilityView(this, player);
        View view = player.getPlayerView();
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player.runtime != null) {
                    player.runtime.script.click();
                }
            }
        });
        frame.addView(view);
        setContentView(frame);
    }

    @Override
    protected void onDestroy() {
        if (player != null && !isChangingConfigurations()) {
            player.close();
        }
        super.onDestroy();
    }
}
