/*
 * Drives NavigationActivity's catch-up screens against the BackendRule server. They are reached by
 * tapping the catch-up row title on the Films More tab, through catchUpChannels. The helpers poll
 * with Screens.await until a channel grid, a non-empty schedule or a player holding a programme
 * appears. click imitates a tap on a laid-out AdapterView. Tests cover the day filter, playback
 * and Back, pausing on headphone unplug, the All list's time window, a channel with an empty list,
 * a too-recent programme that won't play, and the error shown when the channel list fails.
 */
package app.catchup.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belretra.viettelottcommons.manager.ChannelManager;
import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.ui.activity.HomeBrowseTest;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.belretra.viettelphone.ui.activity.NavigationVodTest;
import com.belretra.viettelphone.ui.fragment.PlayBackFragment;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.remote.BackendRule;
import app.remote.Screens;
import app.signup.FilterDialog;
import app.ui.adapter.ObjectArrayAdapter;
import app.support.ServerClock;

/**
 * The catch-up tab of NavigationActivity against the backend stand-in, signed in: a channel
 * tapped opens its past schedule, the day filter shows the day picked, a past programme plays.
 */
@RunWith(RobolectricTestRunner.class)
public class CatchUpTest {
    @Rule
    public BackendRule server = new BackendRule();

    @After
    public void tearDown() {
        // Otherwise channels loaded here would stay in the shared singleton for the next test.
        ChannelManager.getInstance().clear();
    }

    @Test
    public void aChannelOpensItsPastScheduleFilteredByDayAProgrammePlaysAndBackReturnsToTheSchedule() throws Exception {
        NavigationActivity activity = openFirstChannel();

        CatchUpScheduleFragment schedule = schedule(activity);
        schedule.getView().findViewById(R.id.filter_button).performClick();
        FilterDialog filter = Screens.await(() -> (FilterDialog) schedule.getChildFragmentManager().findFragmentByTag(FilterDialog.TAG));
        // the second entry is yesterday
        ListView days = listIn(filter.getDialog().getWindow().getDecorView());
        // click lays the dialog's list out first, so the row at this position exists to be tapped.
        click(days, 2);
        // Start of yesterday: today's start by the server clock minus 86,400,000 ms, which is 24
        // h.
        long yesterday = ServerClock.getInstance().getStartOfDayMillis() - 86400000L;
        // Polls until both ends of the list overlap yesterday, so the filtered answer has replaced
        // the earlier list.
        ListView past = Screens.await(() -> {
            ListView l = list(schedule);
            if (l.getCount() == 0) return null;
            Schedule first = (Schedule) l.getItemAtPosition(0), last = (Schedule) l.getItemAtPosition(l.getCount() - 1);
            return first.getEnd() > yesterday && last.getStart() < yesterday + 86400000L ? l : null;
        });
        for (int i = 0; i < past.getCount(); i++) {
            Schedule s = (Schedule) past.getItemAtPosition(i);
            // A row overlaps the day when it ends after the day's start and starts before the
            // day's end; the title names any row that fails.
            assertTrue(s.getTitle(), s.getEnd() > yesterday && s.getStart() < yesterday + 86400000L);
        }

        click(past, 1);
        Schedule programme = (Schedule) past.getItemAtPosition(1);
        PlayBackFragment player = player(activity);
        // The player must be in catch-up mode and hold the tapped programme's id.
        assertTrue(player.isCatchup());
        assertEquals(programme.getId(), player.getVodInfo().getId());
        // Waits until playback has begun and loading has ended.
        Screens.await(() -> player.isPlaying() && !player.isLoading() ? true : null);

        activity.onBackPressed();
        // Back closes the player and leaves the same schedule fragment as the content.
        Screens.await(() -> activity.getPlaybackFragment() == null && activity.getContentFragment() == schedule ? true : null);
    }

    @Test
    public void aPlayingProgrammePausesWhenTheHeadphonesAreUnplugged() throws Exception {
        NavigationActivity activity = openFirstChannel();
        ListView all = list(schedule(activity));
        // Scrolls row 1 into view before the tap.
        all.setSelection(1);
        click(all, 1);
        PlayBackFragment player = player(activity);
        Screens.await(() -> player.isPlaying() && !player.isLoading() ? true : null);

        // the system tells every app
        activity.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        // Runs the looper so the broadcast reaches the player.
        LiveTvTest.idle(1000);
        assertFalse(player.isPlaying());
    }

    @Test
    public void allListsTheLatestProgrammesOfACatchUpChannelAndNoneOfKidsClub() throws Exception {
        NavigationActivity activity = LiveTvTest.start(server);
        click(catchUpChannels(activity).gridView, 0);
        ListView all = list(schedule(activity));
        // up to two hours ago, as far back as News 24's catch-up days reach
        long until = ServerClock.getInstance().currentServerMillis() - 7200000L;
        Schedule last = (Schedule) all.getItemAtPosition(all.getCount() - 1);
        // The last row is the one on air at that moment: it started at or before it and is still
        // running.
        assertTrue(last.getStart() <= until && last.getEnd() > until);
        // The first row starts no earlier than eight days, 7 plus 1, before that moment.
        assertTrue(((Schedule) all.getItemAtPosition(0)).getStart() >= until - 7 * 86400000L - 86400000L);
        // The empty text stays hidden while there are programmes.
        assertEquals(View.GONE, activity.getContentFragment().getView().findViewById(R.id.emptyTextview).getVisibility());

        Screens.pause();
        activity.onBackPressed();
        // Back returns to the channel grid; index 1 is Kids Club.
        click(channels(activity).gridView, 1);
        // Kids Club has no catch-up days: its answer holds no programme
        CatchUpScheduleFragment kids = Screens.await(() -> {
            Fragment f = activity.getContentFragment();
            // Waits for the adapter's items to be set, even as an empty list, because this channel
            // never gets rows.
            return f instanceof CatchUpScheduleFragment && f.getView() != null
                    && ((ObjectArrayAdapter<?>) list((CatchUpScheduleFragment) f).getAdapter()).getItems() != null ? (CatchUpScheduleFragment) f : null;
        });
        assertEquals(0, list(kids).getCount());
        TextView empty = kids.getView().findViewById(R.id.emptyTextview);
        assertTrue(empty.isShown());
        assertEquals(activity.getString(R.string.empty_message_schedule), empty.getText().toString());
    }

    @Test
    public void aProgrammeNotYetOfferedForCatchUpDoesNotPlayWhenTapped() throws Exception {
        NavigationActivity activity = LiveTvTest.start(server);
        click(catchUpChannels(activity).gridView, 0);
        CatchUpScheduleFragment schedule = schedule(activity);
        Fragment before = activity.getPlaybackFragment();
        // All's last programme ended under two hours ago or is on air: no catch-up for it yet
        ListView all = list(schedule);
        int last = all.getCount() - 1;
        all.setSelection(last);
        click(all, last);
        Screens.pause();
        assertEquals(before, activity.getPlaybackFragment());
        assertEquals(schedule, activity.getContentFragment());
    }

    @Test
    public void theCatchUpScreenShowsWhyItsChannelsDidNotLoad() throws Exception {
        NavigationActivity activity = LiveTvTest.start(server);
        // Found before the error handler is installed, so this first channel load still succeeds.
        View title = HomeBrowseTest.filmsMoreRowTitle(activity, "menu-catchup");
        // from here on the channel list is answered with an error
        server.backend.server.createContext("/api1/contents/channels", ex -> {
            byte[] body = "{\"error\": {\"status\": 500, \"code\": \"C0500\", \"message\": \"Channels unavailable\"}}".getBytes("UTF-8");
            // The content length is the byte count of the UTF-8 body.
            ex.sendResponseHeaders(500, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        Screens.pause();
        title.performClick();
        TextView empty = Screens.await(() -> {
            Fragment f = activity.getContentFragment();
            // The failure message is shown as the grid's empty view.
            View v = f instanceof CatchupFragment ? ((CatchupFragment) f).gridView.getEmptyView() : null;
            return v instanceof TextView && ((TextView) v).getText().length() > 0 ? (TextView) v : null;
        });
        assertEquals("Channels unavailable", empty.getText().toString());
        assertTrue(empty.isShown());
    }

    /** Films, its More tab, the Catch-up row's title tapped: the catch-up screen's channels. */
    /** Signed in, the catch-up schedule of the first channel opened, with surfaces for the player. */
    NavigationActivity openFirstChannel() throws Exception {
        // the programmes play 90 min
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5400000, 0));
        // With the player's duration fixed above, playback can start and report itself playing.
        NavigationActivity activity = LiveTvTest.start(server);
        NavigationVodTest.giveSurfaces(activity);
        // Opens the first channel's schedule.
        click(catchUpChannels(activity).gridView, 0);
        return activity;
    }

    /** The player, once it holds the programme tapped. */
    static PlayBackFragment player(NavigationActivity activity) throws Exception {
        return Screens.await(() -> {
            Fragment tv = activity.getPlaybackFragment();
            // The playback fragment wraps the PlayBackFragment; null is returned until both exist
            // and the programme's info is set.
            PlayBackFragment p = tv instanceof ChannelPlaybackFragment ? ((ChannelPlaybackFragment) tv).getPlaybackFragment() : null;
            return p != null && p.getVodInfo() != null ? p : null;
        });
    }

    /**
     * Taps the catch-up row title on the Films More tab, then waits for a non-empty channel grid.
     */
    static CatchupFragment catchUpChannels(NavigationActivity activity) throws Exception {
        View title = HomeBrowseTest.filmsMoreRowTitle(activity, "menu-catchup");
        // Lets the screen settle before the title is tapped.
        Screens.pause();
        title.performClick();
        return channels(activity);
    }

    /**
     * Waits until the content is the channel grid with at least one channel; also used after Back.
     */
    static CatchupFragment channels(NavigationActivity activity) throws Exception {
        return Screens.await(() -> {
            Fragment f = activity.getContentFragment();
            return f instanceof CatchupFragment && ((CatchupFragment) f).gridView.getCount() > 0 ? (CatchupFragment) f : null;
        });
    }

    /**
     * Waits until the content is a schedule whose list has at least one programme.
     */
    static CatchUpScheduleFragment schedule(NavigationActivity activity) throws Exception {
        return Screens.await(() -> {
            Fragment f = activity.getContentFragment();
            return f instanceof CatchUpScheduleFragment && list((CatchUpScheduleFragment) f).getCount() > 0 ? (CatchUpScheduleFragment) f : null;
        });
    }

    static ListView list(CatchUpScheduleFragment schedule) {
        return schedule.getView().findViewById(R.id.listView);
    }

    /**
     * Depth-first search for the first ListView in a view tree, or null when there is none; it
     * finds the filter dialog's list inside its window.
     */
    static ListView listIn(View view) {
        if (view instanceof ListView) return (ListView) view;
        // A view that isn't a ViewGroup ends the loop at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = listIn(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** Taps the row at position, as the user's tap would, once the list is laid out. */
    static void click(AdapterView<?> list, int position) {
        // Measures and lays out at a fixed 1080 by 1920, so row views exist; without layout,
        // getChildAt would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Children are indexed from the first visible row: position 5 with first visible 3 is
        // child 2, so far rows must be scrolled into view first.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        // Calls the list's item click listener with the row, its position and its adapter id.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }
}
