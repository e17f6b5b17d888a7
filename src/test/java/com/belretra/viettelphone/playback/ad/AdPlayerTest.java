/*
 * Plays HLS playlists from a local ad server, which is started before each test and stopped after
 * it, through AdPlayer and its HLS renderer builder. Each state change the player reports is
 * recorded in heard as "playWhenReady state", and each error as "error", so the tests can compare
 * the exact sequence. The player only advances when the main looper is idled, either for a fixed
 * span or step by step until an expected entry appears.
 */
package com.belretra.viettelphone.playback.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import app.ads.player.HlsRendererBuilder;
import app.remote.Screens;
import stubs.ads.AdServer;

import com.google.android.exoplayer.ExoPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * An ad's HLS stream from the stand-in ad server, played as AdPlayerFragment plays it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdPlayerTest {
    AdServer ads;
    /**
     * A fresh list per test, because JUnit builds a new instance for each test method.
     */
    final List<String> heard = new ArrayList<>();
    final AdPlayer.Listener listener = new AdPlayer.Listener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            heard.add(playWhenReady + " " + playbackState);
        }

        @Override
        public void onError(Exception e) {
            heard.add("error");
        }

        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float ratio) {
        }
    };

    @Before
    public void setUp() throws Exception {
        ads = AdServer.start();
    }

    @After
    public void tearDown() {
        ads.stop();
    }

    @Test
    public void adStreamPlaysToItsEnd() throws Exception {
        AdPlayer player = play("ads/video/video-2.m3u8");
        // READY while not yet playing means preparation has finished and the duration is known.
        awaitHeard("false " + ExoPlayer.STATE_READY);
        // the playlist holds 4 s of video
        assertEquals(4000, player.getDuration());

        player.setPlayWhenReady(true);
        // Idling the looper for the stream's 4 s plays it through to ENDED.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(Arrays.asList("false " + ExoPlayer.STATE_PREPARING, "false " + ExoPlayer.STATE_READY,
                "true " + ExoPlayer.STATE_READY, "true " + ExoPlayer.STATE_ENDED), heard);
        // At the end the position equals the duration, 4000 ms.
        assertEquals(4000, player.getCurrentPosition());
    }

    @Test
    public void streamThatCannotBeLoadedIsAnErrorAndLeavesThePlayerIdle() throws Exception {
        AdPlayer player = play("ads/video/none.m3u8");
        awaitHeard("false " + ExoPlayer.STATE_IDLE);
        // A playlist the server can't supply puts one error between PREPARING and IDLE, and no
        // READY is ever heard.
        assertEquals(Arrays.asList("false " + ExoPlayer.STATE_PREPARING, "error", "false " + ExoPlayer.STATE_IDLE), heard);
        assertEquals(ExoPlayer.STATE_IDLE, player.getPlaybackState());
    }

    private AdPlayer play(String path) {
        AdPlayer player = new AdPlayer(new HlsRendererBuilder(RuntimeEnvironment.getApplication(), "test",
                ads.baseUrl() + path));
        player.addListener(listener);
        // The position is set before prepare, so playback starts at 0.
        player.seekTo(0);
        player.prepare();
        return player;
    }

    private void awaitHeard(String entry) throws InterruptedException {
        long end = System.currentTimeMillis() + Screens.WAIT;
        while (!heard.contains(entry)) {
            // Fails once Screens.WAIT ms of wall time pass without the entry.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The sleep lets loading threads fetch from the server before idle runs what they
            // posted to the main looper.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
