/*
 * Opens the TV tab signed in through LiveTvTest.start, idles for three seconds, and takes the
 * LivePlaybackFragment that controls the channel fragment's player; both tests read that
 * controller's views and playback URL. One test starts a cast session on the activity's session
 * listener and reads the cast object's request log. The other drives the control bar's −30 s
 * button into timeshift and then back to live through the exit dialog.
 */
package app.catchup.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.playback.controller.LivePlaybackFragment;
import app.remote.BackendRule;

import com.belretra.viettelottcommons.manager.ChannelManager;
import com.belretra.viettelottcommons.manager.MenuManager;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.playback.dialog.TstvExitDialog;
import com.belretra.viettelphone.ui.activity.NavigationActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import stubs.cast.Chromecast;

/**
 * The live controller of a channel playing from the TV tab gets the channel's schedules: its title
 * bar shows the programme on air, and a cast session connected while it plays casts that programme.
 */
@RunWith(RobolectricTestRunner.class)
public class TimeshiftTest {
    @Rule
    public BackendRule server = new BackendRule();

    NavigationActivity activity;
    /**
     * Set only in the cast test, so tearDown ends a session only when one was started.
     */
    Chromecast cast;

    @After
    public void tearDown() {
        // The cast session is ended before the channels are cleared.
        if (cast != null) activity.sessionManagerListener.onSessionEnded(cast, 0);
        ChannelManager.getInstance().clear();
    }

    @Test
    public void playingChannelShowsItsProgrammeAndCastsItOnConnect() {
        LivePlaybackFragment live = openTvTab();
        assertEquals("ch-news", live.getChannelProduct().getChannel().getId());
        String[] day = {"Night News", "Morning Report", "Midday Headlines", "Evening News"};
        // The on-air title is picked from the hour, each of the four programmes covering six
        // hours: at 14:xx, 14 / 6 = 2 gives Midday Headlines.
        String onAir = day[Calendar.getInstance().get(Calendar.HOUR_OF_DAY) / 6];
        assertEquals(onAir, ((TextView) live.rootView.findViewById(R.id.channelTitle)).getText().toString());

        cast = new Chromecast(activity);
        activity.sessionManagerListener.onSessionStarted(cast, "cast-session-1");
        // Waits up to 100 rounds of 20 ms for the first request to reach the cast player.
        for (int i = 0; i < 100 && cast.player.requests.isEmpty(); i++) LiveTvTest.idle(20);
        List<String> requests = cast.player.requests;
        // Exactly one request is expected: the programme is loaded once when the session starts.
        assertEquals(1, requests.size());
        // 101.m3u8 under the backend's base URL is the stream of ch-news, the channel the
        // controller plays.
        assertTrue(requests.get(0), requests.get(0).startsWith("load " + server.backend.baseUrl() + "101.m3u8?"));
        assertEquals(onAir, ((TextView) activity.findViewById(R.id.txtCastName)).getText().toString());
    }

    @Test
    public void rewindStartsTimeshiftAndTheExitDialogReturnsToLive() {
        LivePlaybackFragment live = openTvTab();
        View prev30 = live.controlBarFragment.getView().findViewById(R.id.txtPrev30);
        assertTrue(prev30.isShown() && prev30.isEnabled());
        prev30.performClick();
        // the bar's -30 s animation runs 800 ms before it seeks
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        LiveTvTest.idle(3000);
        long shift = Long.parseLong(live.getPlayback().getPlaybackUrl().getQueryParameter("TIMESHIFT"));
        // TIMESHIFT is read from the playback URL's query, and after one −30 s step it must be at
        // least 30.
        assertTrue("" + shift, shift >= 30);
        assertEquals(View.VISIBLE, live.titleBarFragment.quitTimeShiftButton.getVisibility());

        live.controlBarFragment.getView().findViewById(R.id.option_button).performClick();
        LiveTvTest.idle(500);
        // The exit dialog lives in the controller's child fragment manager under
        // TstvExitDialog.TAG.
        TstvExitDialog exit = (TstvExitDialog) live.getChildFragmentManager().findFragmentByTag(TstvExitDialog.TAG);
        exit.getDialog().findViewById(R.id.exit_button).performClick();
        LiveTvTest.idle(3000);
        // Back on live, the URL carries TIMESHIFT=0 and the quit button is gone.
        assertEquals("0", live.getPlayback().getPlaybackUrl().getQueryParameter("TIMESHIFT"));
        assertEquals(View.GONE, live.titleBarFragment.quitTimeShiftButton.getVisibility());
    }

    /** The TV tab from the start, signed in: its first channel plays. */
    LivePlaybackFragment openTvTab() {
        activity = LiveTvTest.start(server);
        activity.selectMenu(MenuManager.getInstance().getLiveMenu(), false);
        // Three seconds let the first channel's stream start and its controller attach before it
        // is read.
        LiveTvTest.idle(3000);
        ChannelPlaybackFragment tv = (ChannelPlaybackFragment) activity.getSupportFragmentManager().findFragmentByTag("channeltag");
        return (LivePlaybackFragment) tv.getPlaybackFragment().getController();
    }
}
