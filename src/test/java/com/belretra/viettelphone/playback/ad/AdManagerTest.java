/*
 * Checks the ad-break rules at two levels. AdManager is first built straight from DECISIONS,
 * parsed by Gson into an Ad. Then a VOD opened from the main screen is played through its breaks.
 * DECISIONS holds one pre-roll, a video mid-roll at 30, an image mid-roll at 60 and a post-roll
 * whose type is written in lower case. The playback test waits through the shared await helper,
 * which moves the main looper's clock 100 ms at a time until a condition returns something
 * non-null. playAd drives one ad at a time and hits counts the beacons the ad backend recorded.
 */
package com.belretra.viettelphone.playback.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.remote.Screens;
import com.belretra.viettelottcommons.resource.ads.Ad;
import com.belretra.viettelottcommons.resource.ads.PlacementDecision;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowLooper;

import android.graphics.SurfaceTexture;

import androidx.fragment.app.Fragment;

import app.playback2.PlaybackFragment;
import app.remote.BackendRule;
import app.remote.ProgramRepository;
import app.remote.ui.pad.RcuFragmentTest;

import com.belretra.viettelottcommons.manager.ChannelManager;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.playback.fragment.AdPlayerFragment;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.belretra.viettelphone.ui.activity.NavigationVodTest;
import com.belretra.viettelphone.ui.fragment.PlayBackFragment;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Which ad break plays when: the rules PlayBackFragment's ad hooks rest on, and a VOD played from
 * the main screen (each stream 90 s long on the looper's clock) with the ad stand-in's breaks.
 */
@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    @Rule
    public BackendRule server = new BackendRule();

    /**
     * Offsets are given in seconds, while AdManager is asked in milliseconds: 30 here is due at
     * 30000 below. The lower-case post-roll type shows that the POST-ROLL lookup ignores case.
     */
    static final String DECISIONS = "{\"result\":{\"success\":true},\"placementDecision\":["
            + "{\"id\":\"pre\",\"opportunityType\":\"PRE-ROLL\",\"mediaType\":\"VIDEO\"},"
            + "{\"id\":\"clip\",\"opportunityType\":\"MID-ROLL\",\"mediaType\":\"VIDEO\",\"timeOffset\":30},"
            + "{\"id\":\"image\",\"opportunityType\":\"MID-ROLL\",\"mediaType\":\"IMAGE\",\"timeOffset\":60},"
            + "{\"id\":\"post\",\"opportunityType\":\"post-roll\",\"mediaType\":\"VIDEO\"}]}";

    @Test
    public void midRollsFallDueOnceWhenPlaybackPassesThem() {
        AdManager manager = new AdManager(new Gson().fromJson(DECISIONS, Ad.class));
        // 29999 ms is one millisecond short of the clip's 30 s, so nothing is due; 30400 is past
        // it.
        assertFalse(manager.checkClipTrigger(29999));
        assertTrue(manager.checkClipTrigger(30400));
        // the player marks the clip played when it shows it
        PlacementDecision clip = manager.getMidrollClip(30400);
        // Once flagged as played, the clip no longer triggers, so a later position such as 31000
        // doesn't bring it back.
        clip.setMidrollPlayed(true);
        assertFalse(manager.checkClipTrigger(31000));

        // Unlike the clip, the image is returned here only at 60000; one second before or after
        // gives null.
        assertNull(manager.getMidrollImage(59000));
        assertEquals("image", manager.getMidrollImage(60000).getId());
        assertNull(manager.getMidrollImage(61000));
    }

    @Test
    public void preAndPostRollAreTheVideoBreaksOfTheirTypeUnlessTheServerFailed() {
        AdManager manager = new AdManager(new Gson().fromJson(DECISIONS, Ad.class));
        assertEquals("pre", manager.getDecision("PRE-ROLL").getId());
        assertEquals("post", manager.getDecision("POST-ROLL").getId());

        // The only "true" in DECISIONS is result.success, so this parses the same breaks with a
        // failed result. Those breaks are then ignored, as they are for a null Ad.
        AdManager failed = new AdManager(new Gson().fromJson(DECISIONS.replace("true", "false"), Ad.class));
        assertNull(failed.getDecision("PRE-ROLL"));
        assertNull(new AdManager(null).getDecision("PRE-ROLL"));
    }

    @After
    public void forgetChannels() {
        // ChannelManager is a singleton, so channels loaded by the playback test would otherwise
        // carry over into later tests.
        ChannelManager.getInstance().clear();
    }

    @Test
    public void aVodPlaysItsMidRollAtItsTimeAndItsPostRollAtItsEnd() throws Exception {
        // Every media source reports 90000 ms, the length against which the positions below are
        // compared.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(90000, 0));
        NavigationActivity activity = RcuFragmentTest.startSignedIn(server);
        NavigationVodTest.giveSurfaces(activity);
        BackendRule.Answer<Object> vod = new BackendRule.Answer<>();
        ProgramRepository.getInstance().getVodById("vod-free", vod);
        activity.showVodDetail((Vod) vod.ok());
        // Returns the PlayBackFragment inside the page in overlayFrame only once it reports
        // isPrepared; until then null keeps await running the looper.
        PlayBackFragment player = await(() -> {
            Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.overlayFrame);
            PlayBackFragment p = page instanceof PlaybackFragment ? ((PlaybackFragment) page).getPlaybackFragment() : null;
            return p != null && p.isPrepared() ? p : null;
        });

        // The first ad ends with the content still before 60 s, so the next break awaited is the
        // one at that time.
        playAd(player);
        assertTrue(player.getCurrentPosition() < 60000);
        playAd(player);
        // the break's time: 60 s
        assertTrue(player.getCurrentPosition() >= 60000);
        // The count so far is kept so that the post-roll check can demand a strictly higher one,
        // proving another video-2 impression came after the mid-roll.
        int midRoll = hits("video-2 impression");
        assertTrue(server.backend.ads.hits.toString(), midRoll > 0);
        // the content's end brings the post-roll
        playAd(player);
        assertTrue(server.backend.ads.hits.toString(), hits("video-2 impression") > midRoll);
    }

    /** Waits for the player's next ad, gives its view a surface and waits until it has played. */
    void playAd(PlayBackFragment player) throws Exception {
        // Waits until the player holds an ad fragment whose texture view already exists, since the
        // surface can only be handed to that view.
        AdPlayerFragment ad = await(() -> player.getAdPlayerFragment() != null && player.getAdPlayerFragment().textureView != null
                ? player.getAdPlayerFragment() : null);
        // The texture view gets no surface on its own here, so its listener is called directly
        // with a 320x200 texture, which lets the ad start.
        ad.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 200);
        // Yields true only once the player's ad fragment is no longer this one, that is, the ad
        // was removed or replaced after playing.
        await(() -> player.getAdPlayerFragment() != ad ? true : null);
    }

    /**
     * Counts exact matches of the beacon among every hit the ad backend recorded, duplicates
     * included.
     */
    int hits(String beacon) {
        int n = 0;
        for (String hit : server.backend.ads.hits) {
            if (hit.equals(beacon)) n++;
        }
        return n;
    }

    /** Runs the main looper (its clock 100 ms a step) until what is awaited is there. */
    static <T> T await(Callable<T> what) throws Exception {
        // The loop is bounded by wall time (Screens.WAIT), while each pass moves the looper's
        // clock 100 ms. Reaching the 90 s content's end thus takes about 900 passes. The 2 ms
        // sleep gives work on other threads time to post its results.
        for (long end = System.currentTimeMillis() + Screens.WAIT; System.currentTimeMillis() < end; Thread.sleep(2)) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            // A non-null result ends the wait. A call that throws fails the test at once.
            T found = what.call();
            if (found != null) {
                return found;
            }
        }
        throw new AssertionError("timed out");
    }
}
