package app.home.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.constants.CacheCleaner;
import app.core.common.AppConfig;
import app.remote.ApiClient;
import app.remote.BackendRule;

import app.remote.Screens;
import com.belretra.viettelottcommons.manager.MenuManager;
import com.belretra.viettelottcommons.resource.ads.Placement;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.ui.activity.NavigationActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The home banner decision of the ad server stand-in, shown on the home screen of the main screen
 * (HomeAutoPlayFragment in NavigationActivity) and opened from there.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeBannerTest {
    @Rule
    public BackendRule server = new BackendRule();

    @Before
    public void setUp() {
        // On a device Retrofit answers on the main thread; under the JVM it must be told to.
        CacheCleaner.client = new ApiClient(server.backend.baseUrl());
        CacheCleaner.client.retrofit = CacheCleaner.client.retrofit.newBuilder()
                .callbackExecutor(new Handler(Looper.getMainLooper())::post).build();
        // The splash screen loads the menus before it opens the main screen.
        BackendRule.Answer<Object> menus = new BackendRule.Answer<>();
        MenuManager.getInstance().loadMenus(RuntimeEnvironment.getApplication(), menus);
        menus.ok();
    }

    @Test
    public void bannerDecisionReachesTheHomeRowAndItsClickOpensTheTarget() throws Exception {
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        HomeAutoPlayFragment home = (HomeAutoPlayFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.contentsFrame);
        RecyclerView row = null;
        for (long end = System.currentTimeMillis() + Screens.WAIT; row == null || row.getChildCount() < 2
                || ((ImageView) row.getChildAt(0).findViewById(R.id.poster)).getDrawable() == null
                || ((ImageView) row.getChildAt(1).findViewById(R.id.poster)).getDrawable() == null; ) {
            assertTrue("no banner row", System.currentTimeMillis() < end);
            run();
            // the user scrolls down to the stream-event row (the fourth)
            if (home.items != null && home.items.size() > 3) {
                home.recyclerView.scrollToPosition(3);
                row = home.recyclerView.findViewById(R.id.recycleViewStream);
            }
        }
        assertTrue(server.backend.ads.hits.contains("decision HANDHELD"));

        List<String> shown = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++) {
            View card = row.getChildAt(i);
            shown.add(((Placement) card.getTag()).getDescription());
            // the banner's image, as the ad server drew it at the size the card asked for
            Bitmap image = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.poster)).getDrawable()).getBitmap();
            assertEquals(AppConfig.posterWidth + "x" + AppConfig.posterHeight, image.getWidth() + "x" + image.getHeight());
        }
        assertEquals("[Summer blockbusters, Football tonight]", shown.toString());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // past the click debounce
        row.getChildAt(1).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(server.backend.baseUrl() + "ads/landing/banner-2", opened.getDataString());
        for (long end = System.currentTimeMillis() + Screens.WAIT; !server.backend.ads.hits.contains("banner-2 click"); ) {
            assertTrue("no click beacon", System.currentTimeMillis() < end);
            run();
        }
    }

    @Test
    public void theMainScreenClosedWhileTheHomeChannelsLoadDoesNotCrash() throws Exception {
        // the channel list is asked for, and answered with an error once the main screen is closed
        java.util.concurrent.CountDownLatch asked = new java.util.concurrent.CountDownLatch(1);
        java.util.concurrent.CountDownLatch closed = new java.util.concurrent.CountDownLatch(1);
        server.backend.server.createContext("/api1/contents/channels", ex -> {
            asked.countDown();
            try {
                closed.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            byte[] body = "{\"error\": {\"status\": 500, \"code\": \"C0500\", \"message\": \"Channels unavailable\"}}".getBytes("UTF-8");
            ex.sendResponseHeaders(500, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        ActivityController<NavigationActivity> screen = Robolectric.buildActivity(NavigationActivity.class).setup();
        HomeAutoPlayFragment home = (HomeAutoPlayFragment) screen.get().getSupportFragmentManager()
                .findFragmentById(R.id.contentsFrame);
        Screens.await(() -> asked.getCount() == 0 ? true : null);
        screen.pause().stop().destroy();
        closed.countDown();
        Screens.await(Screens.answered());
        Screens.pause();
        assertNull(home.items);
    }

    /** Runs the main looper for a moment (Picasso's dispatcher waits on the clock). */
    private static void run() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Thread.sleep(20);
    }
}
