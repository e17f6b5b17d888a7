package app.home.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.remote.BackendRule;
import app.signup.MessageDialog;
import app.support.CastManager;

import com.belretra.viettelottcommons.manager.ChannelManager;
import com.belretra.viettelottcommons.manager.MenuManager;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.google.android.gms.cast.MediaMetadata;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import stubs.cast.Chromecast;

/**
 * Casting from the main screen to a Chromecast (stubs.cast.Chromecast) with a session connected: a
 * channel or a VOD handed to the cast is loaded on the remote player, the cast bar and the cast
 * controller show its title, and the controller's play, seek and channel keys reach the remote
 * player; an encrypted channel is refused with the app's notice.
 */
@RunWith(RobolectricTestRunner.class)
public class ChromeControlFragmentTest {
    @Rule
    public BackendRule server = new BackendRule();

    private NavigationActivity activity;
    private Chromecast tv;

    @Before
    public void connect() {
        server.signIn("0987000001", "lan-secret");
        // What the start has loaded before the main screen opens
        BackendRule.Answer<Object> loaded = new BackendRule.Answer<>();
        MenuManager.getInstance().loadMenus(RuntimeEnvironment.getApplication(), loaded);
        loaded.ok();
        loaded = new BackendRule.Answer<>();
        ChannelManager.getInstance().loadChannels(loaded);
        loaded.ok();
        activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        tv = new Chromecast(activity);
        activity.sessionManagerListener.onSessionStarted(tv, "cast-session-1");
        run(300);
    }

    @After
    public void disconnect() {
        activity.sessionManagerListener.onSessionEnded(tv, 0);
        run(100);
        ChannelManager.getInstance().clear();
    }

    @Test
    public void castsChannelAndPausesIt() {
        String title = castChannel("ch-kids");
        String stream = ChannelManager.getInstance().getChannelProduct("ch-kids").getService_id() + ".m3u8";
        assertTrue(last(), last().startsWith("load ") && last().contains(stream));
        assertEquals(title, tv.player.getMediaInfo().getMetadata().getString(MediaMetadata.KEY_SUBTITLE));
        assertEquals(title, text(R.id.txtCastName));

        activity.findViewById(R.id.txtCastName).performClick();
        run(300);
        assertEquals(title, text(R.id.txtScheduleTitle));
        activity.findViewById(R.id.imvChromePlay).performClick();
        run(100);
        assertEquals("pause", last());
        assertFalse(tv.player.isPlaying());
    }

    @Test
    public void encryptedChannelIsRefusedWhileCasting() {
        String title = castChannel("ch-kids");
        activity.findViewById(R.id.txtCastName).performClick();
        run(300);
        // Channel up is ch-sport, an encrypted channel: the notice shows, nothing reaches the device
        activity.findViewById(R.id.imvChannelUp).performClick();
        run(300);
        assertEquals(1, tv.player.requests.size());
        assertEquals(title, text(R.id.txtScheduleTitle));
        DialogFragment notice = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(MessageDialog.TAG);
        assertEquals(activity.getString(R.string.cannotWatchContent),
                ((TextView) notice.getDialog().findViewById(R.id.message)).getText().toString());
        assertTrue(activity.requiresEncryptedCast("ch-sport"));
        assertFalse(activity.requiresEncryptedCast("ch-kids"));
        activity.sessionManagerListener.onSessionEnded(tv, 0);
        assertFalse(activity.requiresEncryptedCast("ch-sport"));
    }

    @Test
    public void castsVodAndSeeksIt() {
        final Vod[] vod = new Vod[1];
        MenuManager.getInstance().getVodDetail("vod-free", null, null, new MenuManager.OnVodDetailListener() {
            public void onVodLoaded(Vod v) { vod[0] = v; }
            public void onError(ApiError error) { }
            public void onFail(int statusCode) { }
            public void onLoadingChanged(boolean loading) { }
        });
        for (int i = 0; i < 200 && vod[0] == null; i++) run(10);
        activity.playVod(vod[0], 0);
        assertEquals("load", untilRequest(0));
        assertTrue(last(), last().contains(server.backend.baseUrl() + "vod-free.m3u8?"));
        assertEquals("Green Valley", text(R.id.txtCastName));

        activity.findViewById(R.id.txtCastName).performClick();
        run(300);
        assertEquals("Green Valley", text(R.id.txtVodChromeName));
        SeekBar bar = (SeekBar) activity.findViewById(R.id.seekbarChrome);
        int at = bar.getProgress();
        activity.findViewById(R.id.imvNext).performClick();
        run(100);
        assertEquals("seek " + (at + 30) * 1000, last());
        assertEquals(at + 30, bar.getProgress());
    }

    /** Casts the schedule on air on the channel as the live player does when a session connects. */
    private String castChannel(String channelId) {
        BackendRule.Answer<Object> schedules = new BackendRule.Answer<>();
        ChannelManager.getInstance().loadSchedules(schedules);
        schedules.ok();
        Schedule schedule = ChannelManager.getInstance().getCurrentSchedule(channelId);
        CastManager.getInstance().castSchedule(schedule, 0);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("CAST_CHANNEL"));
        untilRequest(0);
        return schedule.getTitle("en");
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String last() {
        List<String> requests = tv.player.requests;
        return requests.get(requests.size() - 1);
    }

    /** The first word of the remote player's request number index, once it has come. */
    private String untilRequest(int index) {
        for (int i = 0; i < 500 && tv.player.requests.size() <= index; i++) run(10);
        assertTrue("no request " + index + " " + tv.player.requests, tv.player.requests.size() > index);
        return tv.player.requests.get(index).split(" ")[0];
    }

    /** Runs the main looper for about ms; the backend answers on other threads. */
    private static void run(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } while (System.currentTimeMillis() < end);
    }
}
