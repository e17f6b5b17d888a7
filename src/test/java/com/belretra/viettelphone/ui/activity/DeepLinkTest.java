/*
 * Starts the app as the system would: SplashActivity is built with a crafted intent, the intent it
 * hands on is taken, and NavigationActivity is built from that. The test then waits for the page
 * the link or push should open. Link intents carry the target under target_url in an app-link data
 * bundle. Pushes carry key and id in a NOTIFICATION bundle. A page counts as open only once its
 * fragment has a view. CastPlaybackActivity keeps launch state in static fields, which are reset
 * after each test so that one launch can't steer the next.
 */
package com.belretra.viettelphone.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.belretra.viettelphone.NotificationServiceSample;
import com.belretra.viettelphone.onme.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import account.fragment.PackageListFragment;
import app.catchup.schedule.ChannelPlaybackFragment;
import app.home.ui.HomeAutoPlayFragment;
import app.playback.CastPlaybackActivity;
import app.home.ui.AuthenFlowFragment;
import app.remote.Screens;
import app.ui.browse.notify.NotifyFragment;

/**
 * Links and pushes from the start: the app started with an app link (a VOD, a channel, an action,
 * the link-nested form, an id that doesn't exist) or with a tapped push (vod, channel, package)
 * opens its target once the home has loaded; a tapped inbox row opens its VOD.
 */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {
    @Rule
    public Screens rule = new Screens();

    @After
    public void forget() {
        CastPlaybackActivity.isSpecialMode = false;
        CastPlaybackActivity.pushLaunch = false;
        CastPlaybackActivity.lastVodId = null;
        CastPlaybackActivity.lastVodPath = null;
        CastPlaybackActivity.pushType = null;
        CastPlaybackActivity.pushContentId = null;
    }

    @Test
    public void linksOpenTheirTarget() throws Exception {
        // a VOD: its player asks a guest to sign in
        NavigationActivity home = start(link("https://onme.example/open?programId=vod-free"));
        Screens.await(() -> page(home, AuthenFlowFragment.class));

        // Here the channel id sits in a URL nested as the link parameter, encoded so that its own
        // ? and = don't split the outer query.
        ChannelPlaybackFragment tv = (ChannelPlaybackFragment) Screens.await(() ->
                start(link("https://onme.example/open?link=" + android.net.Uri.encode("onme://x?channelId=ch-kids")))
                        .getSupportFragmentManager().findFragmentByTag("channeltag"));
        // The player found under the channeltag tag is playing the linked channel.
        assertEquals("ch-kids", tv.currentProduct.getChannel().getId());

        // an action: the package list asks a guest to sign in
        NavigationActivity action = start(link("https://onme.example/open?link=" + android.net.Uri.encode("onme://x?action=package")));
        Screens.await(() -> page(action, AuthenFlowFragment.class));

        // an id that doesn't exist: home stays, nothing opens over it
        NavigationActivity missing = start(link("https://onme.example/open?programId=vod-none"));
        // With nothing to wait for, the looper runs for a fixed second before the checks that
        // nothing appeared.
        AccountFlowTest.run(1000);
        assertTrue(missing.getSupportFragmentManager().findFragmentById(R.id.contentsFrame) instanceof HomeAutoPlayFragment);
        assertNull(missing.getPlaybackFragment());
        assertNull(page(missing, AuthenFlowFragment.class));
    }

    @Test
    public void pushesAndTheInboxOpenTheirTarget() throws Exception {
        NavigationActivity vod = start(push("vod", "vod-free"));
        Screens.await(() -> page(vod, AuthenFlowFragment.class));

        NavigationActivity channel = start(push("channel", "ch-news"));
        // The push's channel id reaches the player found under channeltag.
        assertEquals("ch-news", ((ChannelPlaybackFragment) Screens.await(() -> channel.getSupportFragmentManager()
                .findFragmentByTag("channeltag"))).currentProduct.getChannel().getId());

        NavigationActivity pack = start(push("package", "pkg-sport"));
        Screens.await(() -> page(pack, PackageListFragment.class));

        // a message received and tapped in the inbox
        Bundle message = new Bundle();
        message.putString("header", "New film");
        message.putString("key", "VOD");
        message.putString("id", "vod-free");
        // handleMessage stores the message as the inbox receives it. The app then starts with an
        // empty intent, so only the inbox row can lead to the VOD.
        new NotificationServiceSample().handleMessage(RuntimeEnvironment.getApplication(), message);
        NavigationActivity app = start(new Intent());
        app.findViewById(R.id.layoutNotify).performClick();
        NotifyFragment inbox = Screens.await(() -> page(app, NotifyFragment.class));
        // Opening the inbox alone must not bring up sign-in; that comes only from the row tap
        // below.
        assertNull(page(app, AuthenFlowFragment.class));
        // Waits until the first row has a bound view holder, then taps it.
        Screens.await(() -> inbox.recyclerView.findViewHolderForAdapterPosition(0)).itemView.performClick();
        Screens.await(() -> page(app, AuthenFlowFragment.class));
    }

    static Intent link(String target) {
        Bundle data = new Bundle();
        data.putString("target_url", target);
        // The target is nested in a bundle under al_applink_data on a VIEW intent, the form in
        // which the splash reads links.
        return new Intent(Intent.ACTION_VIEW).putExtra("al_applink_data", data);
    }

    static Intent push(String key, String id) {
        Bundle bundle = new Bundle();
        bundle.putString("key", key);
        bundle.putString("id", id);
        return new Intent().putExtra("NOTIFICATION", bundle);
    }

    /** SplashActivity started with the intent, then the screen it hands on to. */
    static NavigationActivity start(Intent intent) throws Exception {
        // setClass keeps the intent's action and extras but aims the intent at the splash.
        intent.setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        // The splash may hand on only after background work, so the looper is idled on each poll
        // until the splash has started its next activity.
        Intent next = Screens.await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return shadowOf(splash).getNextStartedActivity();
        });
        assertNotNull(next);
        // Robolectric records started activities without launching them, so the next screen is
        // built by hand from the recorded intent.
        NavigationActivity home = Robolectric.buildActivity(NavigationActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    static <T extends Fragment> T page(NavigationActivity activity, Class<T> type) {
        Fragment f = NavigationVodTest.find(activity, type);
        // A fragment found but without a view yet counts as not open, which keeps await polling.
        return f != null && f.getView() != null ? type.cast(f) : null;
    }
}
