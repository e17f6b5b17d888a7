/*
 * Drives NavigationActivity under Robolectric the way a user reaches the TV tab, then checks what
 * its channel and schedule lists hold and which fragment a tap brings up. `start` builds
 * SplashActivity, polls until it starts its next activity, and builds NavigationActivity from that
 * intent. `openTvTab` then selects the live menu and looks up the fragment tagged "channeltag",
 * storing both in fields that `channelList` and the assertions read, so it must run first in any
 * test that uses `tv`. Rows are clicked through `tap`, which lays the RecyclerView out so view
 * holders exist, and `idle` pumps the main looper while backend answers arrive on other threads;
 * TimeshiftTest reuses `start` and `idle`.
 */
package app.catchup.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;

import app.purchase.history.PurchaseFragment;
import app.remote.BackendRule;
import app.remote.Screens;
import app.support.ReservationManager;
import app.support.SessionManager;

import com.belretra.viettelottcommons.manager.ChannelManager;
import com.belretra.viettelottcommons.manager.MenuManager;
import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.section.ChannelSection;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.belretra.viettelphone.ui.activity.SplashActivity;
import com.belretra.viettelphone.ui.fragment.PlayBackFragment;
import com.belretra.viettelphone.ui.fragment.channel.ChannelListFragment;
import com.belretra.viettelphone.ui.fragment.channel.ScheduleFragment;
import com.belretra.viettelphone.ui.fragment.channel.ScheduleTabNewUIFragment;

import ui.schedule.ScheduleCalendarViewHolder;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The TV tab of NavigationActivity against the backend stand-in: signed out, the channel list by
 * genre and a channel's schedule for the day; signed in as an account that has bought nothing, a past
 * programme that opens catch-up on a free channel and the purchase screen on a paid one.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveTvTest {
    /**
     * Each test gets its own backend, and `start` signs in through it when asked, so tests pass
     * this instance to it.
     */
    @Rule
    public BackendRule server = new BackendRule();

    /**
     * Set by `start`, whether reached through openTvTab or called directly; `channelList` reads
     * its fragment manager.
     */
    NavigationActivity activity;
    /**
     * Set only by openTvTab, so it stays null in tests that call `start` directly.
     */
    ChannelPlaybackFragment tv;

    @After
    public void tearDown() {
        // These managers are reached through getInstance and keep their state across tests in the
        // same process, so each test clears them and the next one starts with no channels or
        // reservations loaded.
        ChannelManager.getInstance().clear();
        ReservationManager.getInstance().reset();
    }

    @Test
    public void tvTabListsTheChannelsAndAChannelsDaySignedOut() {
        openTvTab(false);
        ChannelListFragment list = channelList();
        ArrayList<String> shown = new ArrayList<>();
        // The adapter holds its sections as Object; each is a ChannelSection, and its title and
        // channel ids make one entry such as "Kids [ch-kids]".
        for (Object section : list.sectionAdapter.sections) {
            ChannelSection s = (ChannelSection) section;
            shown.add(s.title + " " + ids(s));
        }
        // A channel can sit under several genres: ch-sport is listed under both News and Sport.
        assertEquals("[News [ch-news, ch-sport], Kids [ch-kids], Sport [ch-sport]]", shown.toString());

        ScheduleTabNewUIFragment day = openScheduleTab(list);
        assertEquals("[Night News, Morning Report, Midday Headlines, Evening News]", titles(day).toString());
    }

    @Test
    public void theGuidesArrowsStepToThePreviousAndNextDay() {
        openTvTab(false);
        ScheduleTabNewUIFragment day = openScheduleTab(channelList());
        ScheduleCalendarViewHolder header = day.scheduleAdapter.dayHolder;
        // The idle after each arrow click gives the new day's schedules time to load before they
        // are read.
        header.backButton.performClick();
        idle(1000);
        // Entry 4 of ChannelManager's day list is expected to be the start of the day the back
        // arrow moves to, and that day's first programme starts exactly there.
        long yesterday = ChannelManager.getInstance().getDays().get(4);
        assertEquals(yesterday, day.scheduleAdapter.getSchedules().get(0).getStart());

        header.nextButton.performClick();
        idle(1000);
        // One day forward is 24 × 60 × 60 × 1000 = 86 400 000 ms, so the first programme starts
        // exactly that much later than the one checked above.
        assertEquals(yesterday + 86400000L, day.scheduleAdapter.getSchedules().get(0).getStart());
    }

    @Test
    public void pastProgrammeOpensCatchUpOrThePurchaseOfAPaidChannel() {
        openTvTab(true);
        ScheduleTabNewUIFragment day = openScheduleTab(channelList());
        // Position 4 of the day strip selects the same day the back arrow reached in the test
        // above, so Evening News there has already aired.
        day.scheduleAdapter.dayActionListener.onPositionSelected(4);
        idle(1000);
        Schedule evening = tapProgramme(day, "Evening News");
        PlayBackFragment player = tv.getPlaybackFragment();
        // Catch-up plays the tapped programme as a VOD whose id is the schedule's id, and it is
        // the player fragment shown in framePlayer inside the TV fragment.
        assertTrue(player.isCatchup());
        assertEquals(evening.getId(), player.getVodInfo().getId());
        assertEquals(player, tv.getChildFragmentManager().findFragmentById(R.id.framePlayer));

        // Row 2 of the channel strip is the paid channel; the same day is selected again
        // afterwards, so the list shows that channel's programmes for it.
        tap(day.channelRecyclerView, 2);
        idle(1000);
        day.scheduleAdapter.dayActionListener.onPositionSelected(4);
        idle(1000);
        tapProgramme(day, "Live Football");
        // The purchase screen opens in the activity's own purchaseFrame, and the TV fragment keeps
        // the same playback fragment, so the catch-up player is not replaced.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.purchaseFrame) instanceof PurchaseFragment);
        assertEquals(player, tv.getPlaybackFragment());
    }

    @Test
    public void theChannelsLabelTappedWhileTheChannelsLoadDoesNotCrash() {
        // `start` is used rather than openTvTab: the TV tab is never selected here, so `tv` stays
        // unset.
        activity = start(server, false);
        // the channels not loaded yet: the live TV pages are made once they are
        ChannelManager.getInstance().clear();
        LiveTvFragment live = new LiveTvFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, live).commitNow();
        // performClick runs the listener at once; the test passes if it returns without throwing
        // and no pager adapter has been made.
        live.channelListLabel.performClick();
        assertEquals(null, live.viewPager.getAdapter());
    }

    @Test
    public void aDayChosenBeforeTheGuideIsShownListsThatDaysProgrammes() throws Exception {
        activity = start(server, false);
        // The channels are loaded through an Answer, and its ok() is called before the first
        // channel is made current, so the guide opens on a known channel.
        BackendRule.Answer<Object> channels = new BackendRule.Answer<>();
        ChannelManager.getInstance().loadChannels(channels);
        channels.ok();
        ChannelManager.getInstance().setCurrentChannel(ChannelManager.getInstance().getChannelList().get(0));
        ScheduleFragment guide = new ScheduleFragment();
        // The offset is set before the fragment is added, so its first load already uses it; the
        // checks below expect DEFAULT_DAY + 1 to be the day before today.
        guide.setDayOffset(ScheduleFragment.DEFAULT_DAY + 1);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, guide).commitNow();
        // Screens.await polls until the lambda returns non-null, which here means the guide has
        // received its schedules.
        Screens.await(() -> guide.schedules != null ? true : null);

        // Local midnight of the day before: at 15:20 on any day, this gives 00:00:00.000 of the
        // previous day in the default zone.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, -1);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        long yesterday = day.getTimeInMillis();
        assertTrue(!guide.schedules.isEmpty());
        for (Schedule s : guide.schedules) {
            // A programme belongs to that day if it overlaps it, starting before the next midnight
            // and ending after this one, so a programme running across midnight passes; its title
            // is the failure message.
            assertTrue(s.getTitle(), s.getStart() < yesterday + 86400000L && s.getEnd() > yesterday);
        }
    }

    @Test
    public void aChannelTappedInTheLiveTvPagesAfterTheScreenWasRecreatedIsHandedOn() throws Exception {
        server.signIn("0987000002", "minh-secret");
        ActivityController<NavigationActivity> main = Screens.startMain();
        LiveTvFragment live = new LiveTvFragment();
        main.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, live, "live").commitNow();
        // The adapter appearing marks the pages as made, and the test waits for it before
        // recreating.
        Screens.await(() -> live.viewPager.getAdapter() != null ? true : null);
        idle(1000);

        // turned sideways: the main screen is made again, its pages restored
        main.recreate();
        idle(1000);
        // recreate destroys the fragment instance, and the restored one is found again by the tag
        // it was added under.
        LiveTvFragment again = (LiveTvFragment) main.get().getSupportFragmentManager().findFragmentByTag("live");
        ChannelListFragment shown = Screens.await(() -> {
            for (Fragment page : again.getChildFragmentManager().getFragments()) {
                if (page instanceof ChannelListFragment && page.getView() != null) return (ChannelListFragment) page;
            }
            return null;
        });
        // The adapter's first item must be the restored page itself, not a fresh instance, so the
        // click below reaches the fragment that is on screen.
        assertSame(shown, ((FragmentStatePagerAdapter) again.viewPager.getAdapter()).getItem(0));
        shown.onChannelClick(ChannelManager.getInstance().getChannelList().get(0), false);
    }

    /** Starts as the app starts (the launcher hands on to NavigationActivity) and selects the TV tab. */
    void openTvTab(boolean signedIn) {
        activity = start(server, signedIn);
        activity.selectMenu(MenuManager.getInstance().getLiveMenu(), false);
        // Two seconds of idling let the channel list's answers arrive before the fragment is
        // looked up.
        idle(2000);
        tv = (ChannelPlaybackFragment) activity.getSupportFragmentManager().findFragmentByTag("channeltag");
        assertNotNull(tv);
    }

    /** Signed in as an account that has bought nothing, the launcher started and followed. */
    public static NavigationActivity start(BackendRule server) {
        return start(server, true);
    }

    static NavigationActivity start(BackendRule server, boolean signedIn) {
        // signed in earlier: the session is in the app's settings
        SessionManager.getInstance().prepare(RuntimeEnvironment.getApplication());
        if (signedIn) server.signIn("0987000002", "minh-secret");
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = null;
        // Polls in 20 ms idle steps, because the splash may need several looper rounds and backend
        // answers before it starts its next activity; the polling gives up after Screens.WAIT ms.
        for (long end = System.currentTimeMillis() + Screens.WAIT; next == null && System.currentTimeMillis() < end; ) {
            idle(20);
            next = shadowOf(splash).getNextStartedActivity();
        }
        // NavigationActivity is built with the intent the splash sent, so it gets whatever extras
        // the splash put there.
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class, next).setup().get();
        idle(1000);
        return activity;
    }

    ChannelListFragment channelList() {
        return (ChannelListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.contentFrame);
    }

    /** The strip's second entry is the schedule of the current channel. */
    ScheduleTabNewUIFragment openScheduleTab(ChannelListFragment list) {
        tap(list.categoryRecycler, 1);
        idle(1000);
        return list.scheduleFragment;
    }

    Schedule tapProgramme(ScheduleTabNewUIFragment day, String title) {
        List<Schedule> schedules = day.scheduleAdapter.getSchedules();
        // Adapter positions run one ahead of the schedule list, because position 0 holds the day
        // header row, so programme i is at row i + 1.
        for (int i = 0; i < schedules.size(); i++) {
            if (title.equals(schedules.get(i).getTitle())) {
                // a tap within a second of the last one is dropped
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
                tap(day.recyclerView, i + 1);
                idle(1000);
                return schedules.get(i);
            }
        }
        // Failing with the titles listed shows which day or channel was actually on screen.
        throw new AssertionError(title + " not in " + titles(day));
    }

    static List<String> titles(ScheduleTabNewUIFragment day) {
        List<String> titles = new ArrayList<>();
        for (Schedule s : day.scheduleAdapter.getSchedules()) titles.add(s.getTitle());
        return titles;
    }

    static List<String> ids(ChannelSection section) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < section.channels.size(); i++) ids.add(section.channels.get(i).getChannel().getId());
        return ids;
    }

    /** Clicks the row at position as the user's tap would, once the list is laid out. */
    static void tap(RecyclerView recycler, int position) {
        // Robolectric lays nothing out by itself, so the recycler is scrolled, then measured and
        // laid out at an exact 1080 × 1920, before a holder is looked up; without this,
        // findViewHolderForAdapterPosition finds no row.
        recycler.scrollToPosition(position);
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        holder.itemView.performClick();
    }

    public static void idle(long millis) {
        // Runs for `millis` of wall-clock time. Each round runs the main looper's due tasks and
        // then sleeps 10 ms, so answers posted from backend threads get handled. It does not move
        // the looper's clock, which is why delays inside the app are passed with idleFor instead.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
