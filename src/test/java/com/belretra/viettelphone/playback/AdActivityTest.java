/*
 * Creates the pre-roll screen with no ad handed over, then checks that it finishes during onCreate
 * and that, once destroyed, every media player it made has been released. Players are caught as
 * Robolectric creates them, so the test needs no access to the activity's fields.
 */
package com.belretra.viettelphone.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.remote.BackendRule;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The full-screen pre-roll screen and the player it holds.
 */
@RunWith(RobolectricTestRunner.class)
public class AdActivityTest {
    @Rule
    public BackendRule server = new BackendRule();

    @Test
    public void anAdScreenWithNothingToPlayClosesAndReleasesItsPlayer() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Each MediaPlayer created from here on adds its shadow to players, so the test also sees
        // players the activity keeps to itself.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(shadow));
        ActivityController<AdActivity> screen = Robolectric.buildActivity(AdActivity.class).create();
        // no pre-roll was handed over: the screen finishes in onCreate and is destroyed
        assertTrue(screen.get().isFinishing());
        // Destroying runs onDestroy, and the state checks below only hold after it.
        screen.destroy();

        // Keeps the loop below from passing with nothing to check: at least one player must have
        // been made.
        assertFalse(players.isEmpty());
        for (ShadowMediaPlayer player : players) {
            // END is the state a ShadowMediaPlayer reaches after release(), so each player was
            // released.
            assertEquals(ShadowMediaPlayer.State.END, player.getState());
        }
    }
}
