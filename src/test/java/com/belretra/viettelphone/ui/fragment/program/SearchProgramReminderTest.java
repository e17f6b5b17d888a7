package com.belretra.viettelphone.ui.fragment.program;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.catchup.schedule.CatchUpScheduleFragment;
import app.catchup.schedule.LiveTvTest;
import app.remote.ApiClient;
import app.remote.BackendRule;
import app.remote.BackendRule.Answer;
import app.remote.Screens;
import app.remote.SearchService;
import app.signup.MessageDialog;
import app.support.ReservationManager;
import app.support.ServerClock;

import com.belretra.viettelottcommons.manager.ChannelManager;
import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelottcommons.resource.response.ReservationRes;
import com.belretra.viettelottcommons.resource.response.SearchResultRes;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.ui.activity.NavigationActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Reminders on upcoming programmes from the programme search of NavigationActivity: a tick stores
 * the reservation on the backend and the row shows it ticked; another programme at the same time
 * replaces it once the overlap question is answered yes; a second tick cancels it. A reminder
 * pops up at its programme's start though no player was opened.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchProgramReminderTest {
    @Rule
    public BackendRule server = new BackendRule();

    SearchProgramFragment programs;

    NavigationActivity activity;

    @After
    public void tearDown() {
        ChannelManager.getInstance().clear();
        ReservationManager.getInstance().reset();
        ServerClock.getInstance().clockOffset = 0;
        // the next start initialises it again
        ReservationManager.getInstance().broadcastManager = null;
    }

    /** The programme search's results for "l" on the main screen, signed in (no player opened). */
    void openPrograms() {
        server.signIn("0987000002", "minh-secret");
        activity = Screens.openMain();
        // the reservations are loaded once, as the TV tab loads them when it opens
        ReservationManager.getInstance().ensureLoaded();
        Answer<SearchResultRes> found = new Answer<>();
        SearchService.getInstance().search("l", "schedule", null, null, 0, 20, found);
        programs = (SearchProgramFragment) Fragment.instantiate(activity, SearchProgramFragment.FRAGMENT_NAME);
        programs.setSearchResult(found.ok());
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.contentsFrame, programs).commitNow();
        LiveTvTest.idle(500);
    }

    @Test
    public void aReminderPopsUpAtItsTimeWithNoPlayerOpened() throws Exception {
        openPrograms();
        Schedule midday = tapReminder("Midday Headlines");
        Schedule lullabies = tapReminder("Lullabies");
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(MessageDialog.TAG));
        // each pops up at its own start, the later one after the first
        Schedule[] due = midday.getStart() < lullabies.getStart() ? new Schedule[]{midday, lullabies} : new Schedule[]{lullabies, midday};
        for (Schedule schedule : due) {
            long wait = schedule.getStart() - ServerClock.getInstance().currentServerMillis() + 1000;
            // the server's clock moves on with the looper's
            ServerClock.getInstance().clockOffset -= wait;
            ShadowLooper.idleMainLooper(wait, TimeUnit.MILLISECONDS);
            MessageDialog reminder = Screens.await(() -> (MessageDialog) activity.getSupportFragmentManager().findFragmentByTag(MessageDialog.TAG));
            assertEquals(schedule.getTitle(), reminder.getArguments().getString(MessageDialog.KEY_TITLE));
            reminder.dismissNow();
        }
    }

    @Test
    public void reminderIsStoredReplacedAtTheSameTimeAndCancelled() throws Exception {
        openPrograms();

        Schedule midday = tapReminder("Midday Headlines");
        assertEquals("[" + midday.getId() + "]", reserved().toString());
        assertTrue(reminder(midday).isChecked());

        Schedule football = tapReminder("Live Football");
        assertEquals(midday.getStart(), football.getStart());
        MessageDialog overlap = (MessageDialog) programs.getChildFragmentManager().findFragmentByTag(MessageDialog.TAG);
        assertNotNull(overlap);
        overlap.getDialog().findViewById(R.id.button1).performClick();
        LiveTvTest.idle(1000);
        assertEquals("[" + football.getId() + "]", reserved().toString());
        assertTrue(reminder(football).isChecked());

        tapReminder("Live Football");
        assertEquals("[]", reserved().toString());
        assertTrue(!reminder(football).isChecked());
    }

    @Test
    public void aReminderTheBackendCannotStoreIsUntickedAndTheUserIsTold() throws Exception {
        openPrograms();
        server.backend.stop();
        Schedule midday = tapReminder("Midday Headlines");
        MessageDialog error = Screens.await(() -> (MessageDialog) activity.getSupportFragmentManager().findFragmentByTag(MessageDialog.TAG));
        assertEquals(activity.getString(R.string.error_h1001), error.getArguments().getString(MessageDialog.ARG_MESSAGE));
        assertTrue(!reminder(midday).isChecked());
    }

    @Test
    public void aReminderTickedInTheCatchUpResultsIsShownTickedWhenTheyAreOpenedAgain() throws Exception {
        openPrograms();
        // every news and sport title has an "e": the sport programme on air, listed after the
        // news one, ends no earlier, so its row has a reminder box
        Answer<SearchResultRes> found = new Answer<>();
        SearchService.getInstance().search("e", "catchup", null, null, 0, 20, found);
        SearchResultRes result = found.ok();
        CheckBox box = catchUpReminder(result, null);
        Schedule schedule = (Schedule) box.getTag();
        box.performClick();
        LiveTvTest.idle(1000);
        assertTrue(ReservationManager.getInstance().hasReservation(schedule.getId()));
        assertTrue(catchUpReminder(result, schedule).isChecked());
    }

    @Test
    public void aReminderTickedInTheCatchUpResultsBeforeTheChannelsAreKnownIsUndone() throws Exception {
        openPrograms();
        Answer<SearchResultRes> found = new Answer<>();
        SearchService.getInstance().search("e", "catchup", null, null, 0, 20, found);
        // the channel list not loaded: no channel gives the service id to remind on
        ChannelManager.getInstance().clear();
        CheckBox box = catchUpReminder(found.ok(), null);
        box.performClick();
        LiveTvTest.idle(1000);
        assertTrue(!box.isChecked());
        assertEquals("[]", reserved().toString());
    }

    /** The catch-up results of result opened afresh, and the reminder box on the row of schedule (or the first one). */
    CheckBox catchUpReminder(SearchResultRes result, Schedule schedule) {
        CatchUpScheduleFragment catchUp = (CatchUpScheduleFragment) Fragment.instantiate(activity, CatchUpScheduleFragment.CLASS_NAME);
        catchUp.showSearch(result, true, false);
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.contentsFrame, catchUp).commitNow();
        LiveTvTest.idle(500);
        ListView list = catchUp.getView().findViewById(R.id.listView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        for (int i = 0; i < list.getChildCount(); i++) {
            CheckBox box = list.getChildAt(i).findViewById(R.id.reminder_button);
            if (box != null && (schedule == null || box.getTag() == schedule)) return box;
        }
        throw new AssertionError("no catch-up row with a reminder box");
    }

    /** Ticks the reminder of the first upcoming programme with this title. */
    Schedule tapReminder(String title) {
        SearchProgramFragment.ProgramAdapter adapter = programs.adapter;
        for (int i = 0; i < adapter.getCount(); i++) {
            Schedule schedule = adapter.getItem(i);
            if (title.equals(schedule.getTitle()) && schedule.getStart() > ServerClock.getInstance().currentServerMillis()) {
                reminder(schedule).performClick();
                LiveTvTest.idle(1000);
                return schedule;
            }
        }
        throw new AssertionError("no upcoming " + title);
    }

    /** The reminder box on the row of schedule, as laid out now. */
    CheckBox reminder(Schedule schedule) {
        ListView list = programs.getListView();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        for (int i = 0; i < list.getChildCount(); i++) {
            CheckBox box = list.getChildAt(i).findViewById(R.id.reminder_button);
            if (box.getTag() == schedule) return box;
        }
        throw new AssertionError("no row for " + schedule.getTitle());
    }

    /** The event ids of the reservations the backend holds. */
    List<String> reserved() throws Exception {
        Answer<ReservationRes> answer = new Answer<>();
        ApiClient.getInstance().getReservationList(answer);
        List<String> ids = new ArrayList<>();
        String data = answer.ok().getData();
        if (data == null) return ids;
        JSONArray items = new JSONObject(ReservationManager.unpackString(Base64.decode(data, 0))).getJSONArray("data");
        for (int i = 0; i < items.length(); i++) ids.add(items.getJSONObject(i).getString("eventId"));
        return ids;
    }
}
