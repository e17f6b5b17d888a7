/*
 * Tests the SpotX interstitial adapter the way MoPub calls it, against a local ad server. For each
 * test the server's base URL takes the place of AppConfig.baseUrl, and the server records the
 * requests it gets as strings such as "video-1 impression". The listener given to the adapter
 * turns each MoPub callback into a short word in heard, so tests can check which callbacks came
 * and in what order. load starts a request and finishes the player's web page by hand; show builds
 * the ad activity from the intent the host started. await pumps the main looper until a condition
 * holds.
 */
package com.spotxchange.v4.adapters.mopub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import app.core.common.AppConfig;
import app.remote.Screens;
import stubs.ads.AdServer;

import com.spotxchange.internal.view.InAppBrowserActivity;
import com.spotxchange.internal.view.SpotXActivity;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Video ads through the ad SDK, as MoPub drives its SpotX adapter, against the stand-in ad server:
 * the request, the playing, skipping, clicking and closing, and the tracking calls they make.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SpotXInterstitialTest {
    AdServer ads;
    String baseUrl;
    Activity host;
    SpotXInterstitial adapter;
    /**
     * Tests compare this list by exact content and order, as in the skip test and the
     * missing-channel test.
     */
    final List<String> heard = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws Exception {
        ads = AdServer.start();
        // Kept so that tearDown can restore the static URL; otherwise later tests would reach the
        // stopped ad server.
        baseUrl = AppConfig.baseUrl;
        AppConfig.baseUrl = ads.baseUrl();
        // setup() brings the host activity to the resumed state, so it can start the ad and
        // browser activities.
        host = Robolectric.buildActivity(Activity.class).setup().get();
        adapter = new SpotXInterstitial();
    }

    @After
    public void tearDown() {
        AppConfig.baseUrl = baseUrl;
        ads.stop();
    }

    @Test
    public void preRollIsRequestedPlayedSkippedAndTracked() throws Exception {
        load("onme-preroll");
        await(() -> heard.contains("loaded"));
        assertTrue(ads.hits.contains("ads onme-preroll"));

        show();
        await(() -> heard.contains("shown") && ads.hits.contains("video-1 impression"));
        // the first ad plays its 6 s to the end, past the heartbeat's 5 s window
        await(() -> ads.hits.containsAll(Arrays.asList("video-1 complete", "video-2 impression")));
        // The quartile hits are checked only after "complete", by which point all three are
        // expected to have arrived.
        assertTrue(ads.hits.containsAll(Arrays.asList("video-1 firstQuartile", "video-1 midpoint",
                "video-1 thirdQuartile")));

        // one second in, the second ad may be skipped, which ends the break
        await(() -> ads.hits.contains("video-2 firstQuartile"));
        // Skipping the second ad is expected to end the whole break: the adapter reports
        // dismissed, the server gets a skip and never gets a complete for it.
        adapter._player.skip();
        await(() -> heard.contains("dismissed") && ads.hits.contains("video-2 skip"));
        assertFalse(ads.hits.contains("video-2 complete"));
        // Exactly three callbacks: this run produces no impression, click or leave callbacks.
        assertEquals(Arrays.asList("loaded", "shown", "dismissed"), heard);
    }

    @Test
    public void clickOpensTheClickThroughAndLeavingClosesTheAd() throws Exception {
        load("onme-preroll");
        await(() -> heard.contains("loaded"));
        ActivityController<SpotXActivity> shown = show();
        await(() -> ads.hits.contains("video-1 impression"));

        adapter._player.getPlayerView().performClick();
        await(() -> heard.contains("clicked") && ads.hits.contains("video-1 click"));
        // show() already consumed the ad activity's intent, so the next started activity is the
        // click-through browser.
        Intent browser = await(() -> shadowOf(host).getNextStartedActivity());
        assertEquals(InAppBrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals(ads.baseUrl() + "ads/landing/video-1", browser.getStringExtra("in_app_browser_url"));
        // the ad pauses while its click-through is open
        await(() -> ads.hits.contains("video-1 pause"));

        // Taking the ad activity through pause, stop and destroy is how leaving is simulated; the
        // adapter is expected to report dismissed and send close.
        shown.pause().stop().destroy();
        await(() -> heard.contains("dismissed") && ads.hits.contains("video-1 close"));
    }

    @Test
    public void channelWithoutAdsIsNoFill() throws Exception {
        load("no-such-channel");
        await(() -> heard.contains("failed " + MoPubErrorCode.NETWORK_NO_FILL));
        assertTrue(ads.hits.contains("ads no-such-channel"));
    }

    @Test
    public void missingChannelFailsBeforeAnyRequest() {
        // Without channel_id the adapter fails synchronously: no looper is idled, yet heard
        // already holds exactly one failure, and _player stays null because no player was created.
        Map<String, Object> server = new HashMap<>();
        server.put("apikey", "key");
        adapter.loadInterstitial(host, listener(), server, new HashMap<String, String>());
        assertEquals(Collections.singletonList("failed " + MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR), heard);
        assertNull(adapter._player);
    }

    private void load(String channel) {
        Map<String, Object> server = new HashMap<>();
        server.put("apikey", "key");
        server.put("channel_id", channel);
        adapter.loadInterstitial(host, listener(), server, new HashMap<String, String>());
        // the player sets itself up on the main thread, then waits for its runtime's page to load
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric's WebView loads no pages, so onPageFinished is called with the last
        // requested URL to let the player go on.
        WebView page = adapter._player.runtime.getWebView();
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
    }

    private ActivityController<SpotXActivity> show() {
        adapter.showInterstitial();
        // Robolectric does not launch activities that are started, so the intent is taken from the
        // host and checked before the activity is built.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(SpotXActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SpotXActivity.class, intent).setup();
    }

    /**
     * Each callback appends a fixed word, and failures carry their error code, for example "failed
     * NETWORK_NO_FILL".
     */
    private CustomEventInterstitial.CustomEventInterstitialListener listener() {
        return new CustomEventInterstitial.CustomEventInterstitialListener() {
            public void onInterstitialLoaded() { heard.add("loaded"); }
            public void onInterstitialFailed(MoPubErrorCode code) { heard.add("failed " + code); }
            public void onInterstitialShown() { heard.add("shown"); }
            public void onInterstitialClicked() { heard.add("clicked"); }
            public void onInterstitialImpression() { heard.add("impression"); }
            public void onLeaveApplication() { heard.add("left"); }
            public void onInterstitialDismissed() { heard.add("dismissed"); }
        };
    }

    /**
     * Runs the main looper until the condition holds (true or non-null), for up to Screens.WAIT.
     */
    static <T> T await(Callable<T> condition) throws Exception {
        // The deadline uses wall-clock time, because background work such as HTTP calls to the ad
        // server runs in real time.
        long end = System.currentTimeMillis() + Screens.WAIT;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.call();
            // Any non-null value other than Boolean.FALSE counts as done, so a condition can be a
            // test or a lookup that returns what it found, such as an Intent.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            // The deadline is checked after the condition, so the condition is always tried at
            // least once.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // The pause gives other threads time to move on before the looper is idled again.
            Thread.sleep(50);
        }
    }
}
