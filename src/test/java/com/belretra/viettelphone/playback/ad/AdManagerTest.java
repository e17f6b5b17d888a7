package com.belretra.viettelphone.playback.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belretra.viettelottcommons.resource.ads.Ad;
import com.belretra.viettelottcommons.resource.ads.PlacementDecision;
import com.google.gson.Gson;

import org.junit.Test;

/**
 * Which ad break plays when: the rules PlayBackFragment's ad hooks rest on.
 */
public class AdManagerTest {
    static final String DECISIONS = "{\"result\":{\"success\":true},\"placementDecision\":["
            + "{\"id\":\"pre\",\"opportunityType\":\"PRE-ROLL\",\"mediaType\":\"VIDEO\"},"
            + "{\"id\":\"clip\",\"opportunityType\":\"MID-ROLL\",\"mediaType\":\"VIDEO\",\"timeOffset\":30},"
            + "{\"id\":\"image\",\"opportunityType\":\"MID-ROLL\",\"mediaType\":\"IMAGE\",\"timeOffset\":60},"
            + "{\"id\":\"post\",\"opportunityType\":\"post-roll\",\"mediaType\":\"VIDEO\"}]}";

    @Test
    public void midRollsFallDueOnceWhenPlaybackPassesThem() {
        AdManager manager = new AdManager(new Gson().fromJson(DECISIONS, Ad.class));
        assertFalse(manager.checkClipTrigger(29999));
        assertTrue(manager.checkClipTrigger(30400));
        // the player marks the clip played when it shows it
        PlacementDecision clip = manager.getMidrollClip(30400);
        clip.setMidrollPlayed(true);
        assertFalse(manager.checkClipTrigger(31000));

        assertNull(manager.getMidrollImage(59000));
        assertEquals("image", manager.getMidrollImage(60000).getId());
        assertNull(manager.getMidrollImage(61000));
    }

    @Test
    public void preAndPostRollAreTheVideoBreaksOfTheirTypeUnlessTheServerFailed() {
        AdManager manager = new AdManager(new Gson().fromJson(DECISIONS, Ad.class));
        assertEquals("pre", manager.getDecision("PRE-ROLL").getId());
        assertEquals("post", manager.getDecision("POST-ROLL").getId());

        AdManager failed = new AdManager(new Gson().fromJson(DECISIONS.replace("true", "false"), Ad.class));
        assertNull(failed.getDecision("PRE-ROLL"));
        assertNull(new AdManager(null).getDecision("PRE-ROLL"));
    }
}
