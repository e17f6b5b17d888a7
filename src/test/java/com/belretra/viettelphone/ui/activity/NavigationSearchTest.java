/*
 * Robolectric tests of the main screen's search against BackendRule. openSearch opens the activity
 * and taps the search button, and submit types a keyword and fires the keyboard's search action.
 * The tests then poll through NavigationVodTest.await until a result fragment or list appears.
 * From there they tap a hit and check the player's stream URL, and that the search page is gone.
 * tabList and row pick a tab and lay out its list, and tap spaces each tap from the last.
 */
package com.belretra.viettelphone.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.belretra.viettelottcommons.manager.ChannelManager;
import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelphone.onme.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import app.catchup.schedule.CatchUpScheduleFragment;
import app.home.ui.SearchFragment;
import app.home.ui.SearchVodFragment;
import app.remote.ApiClient;
import app.remote.BackendRule;
import app.remote.Screens;
import app.remote.SearchService;
import app.search.tabs.SearchTabsFragment;
import com.belretra.viettelphone.ui.fragment.PlayBackFragment;
import com.belretra.viettelphone.ui.fragment.channel.ChannelListFragment;
import com.belretra.viettelphone.ui.fragment.program.SearchProgramFragment;

/**
 * Search from the main screen's search box: a keyword submitted with the keyboard's search key
 * shows the backend's matching titles on the tab of its hits and is recorded among the recent
 * keywords; clearing them empties the panel; no match shows the empty-result message; a free film,
 * a channel, a past programme and a live programme's Tune found play, the search page closed over
 * them.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationSearchTest {
    /**
     * Provides rule.backend and signIn; the seeded accounts and programmes behind every keyword
     * come from it.
     */
    @Rule
    public BackendRule rule = new BackendRule();
    NavigationActivity activity;

    /** The main screen, its search box opened by its button. */
    void openSearch(boolean signedIn) {
        // Sets the activity field that every helper and test reads.
        activity = NavigationVodTest.open(rule, signedIn);
        tap(R.id.btnSearch);
    }

    void submit(String typed) {
        activity.searchEdit.setText(typed);
        // Sends the search key action; this, not a button, submits the keyword.
        activity.searchEdit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void aKeywordShowsTheMatchingTitles() throws Exception {
        openSearch(false);
        submit("  valley ");
        // The box shows the keyword with its surrounding spaces trimmed.
        assertEquals("valley", activity.searchEdit.getText().toString());
        SearchVodFragment vods = NavigationVodTest.await(() -> {
            SearchVodFragment f = (SearchVodFragment) NavigationVodTest.find(activity, SearchVodFragment.class);
            return f != null && f.adapter.getCount() > 0 ? f : null;
        });
        // Waits for the grid to have child views, because texts reads the shown rows, not the
        // adapter.
        NavigationVodTest.await(() -> vods.gridView.getChildCount() > 0 ? vods : null);
        List<String> shown = NavigationVodTest.texts(vods.gridView);
        assertTrue(shown.toString(), shown.contains("Green Valley"));
        assertFalse(shown.toString(), shown.contains("River of Stars"));
    }

    @Test
    public void aSearchOpensTheTabOfItsHitsIsRecentAndClearingEmptiesThePanel() throws Exception {
        // a keyword searched earlier (no search made yet, so no hot keywords either)
        rule.signIn(NavigationVodTest.PHONE, "lan-secret");
        // Records a past keyword on the backend, then waits until the account in the backend data
        // holds search_history, so the panel finds it when it opens.
        ApiClient.getInstance().addSearchHistory("harbour");
        NavigationVodTest.await(() -> rule.backend.data.getAsJsonArray("accounts").get(0).getAsJsonObject().has("search_history") ? true : null);
        openSearch(false);
        NavigationVodTest.await(() -> keywords() != null && keywords().getCount() == 1 ? true : null);
        // Clearing the recent keywords must leave the list empty or unset.
        tap(R.id.bt_search_recent_delete);
        NavigationVodTest.await(() -> keywords() == null || keywords().getCount() == 0 ? true : null);

        submit("valley");
        SearchTabsFragment tabs = NavigationVodTest.await(() -> {
            SearchTabsFragment f = (SearchTabsFragment) NavigationVodTest.find(activity, SearchTabsFragment.class);
            return f != null && f.getView() != null ? f : null;
        });
        // The tab that opens is the one whose hits exist, here the single-film tab.
        assertEquals(activity.getString(R.string.search_single_vod),
                tabs.pagerAdapter.getPageTitle(tabs.viewPager.getCurrentItem()).toString());

        // Reopening the box lists the just-submitted keyword as the only recent one.
        tap(R.id.btnSearch);
        NavigationVodTest.await(() -> keywords() != null && keywords().getCount() == 1 ? true : null);
        assertEquals("valley", keywords().getItem(0));
        assertEquals(activity.getString(R.string.search_recent_search_word), activity.searchRecentTitle.getText().toString());
    }

    @Test
    public void aFreeVodFoundPlaysItsStream() throws Exception {
        // the film plays 95 min, the ad 5 s
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(
                ReflectionHelpers.<String>getField(source, "dataSource").contains("/vod-") ? 5700000 : 5000, 0));
        // Playback needs a signed-in account.
        rule.signIn(NavigationVodTest.PHONE, "lan-secret");
        openSearch(false);
        // Gives the activity's player views surfaces so playback can start.
        NavigationVodTest.giveSurfaces(activity);
        submit("valley");
        SearchVodFragment vods = NavigationVodTest.await(() -> {
            SearchVodFragment f = (SearchVodFragment) NavigationVodTest.find(activity, SearchVodFragment.class);
            return f != null && f.gridView.getChildCount() > 0 ? f : null;
        });
        Screens.pause();
        vods.gridView.performItemClick(vods.gridView.getChildAt(0), 0, 0);
        // NavigationVodTest.playing returns the player once its stream is set.
        Uri url = NavigationVodTest.playing(activity).getPlaybackUrl();
        // The free film streams from the backend base URL plus vod-free.m3u8, with the query
        // cleared before comparing.
        assertEquals(rule.backend.baseUrl() + "vod-free.m3u8", url.buildUpon().clearQuery().build().toString());
        // the search page, drawn over the player, closed
        assertNull(activity.getSearchFragment());
    }

    @Test
    public void aChannelFoundPlaysOverTheClosedSearchPage() throws Exception {
        rule.signIn(NavigationVodTest.PHONE, "lan-secret");
        openSearch(false);
        submit("news");
        ChannelListFragment channels = NavigationVodTest.await(() -> {
            ChannelListFragment f = (ChannelListFragment) NavigationVodTest.find(activity, ChannelListFragment.class);
            return f != null && f.gridAdapter != null && f.gridAdapter.getItemCount() > 0 ? f : null;
        });
        // ProfileTest.tap taps row 0 of the channel recycler.
        ProfileTest.tap(channels.channelRecycler, 0);
        PlayBackFragment player = NavigationVodTest.await(() -> {
            PlayBackFragment f = (PlayBackFragment) NavigationVodTest.find(activity, PlayBackFragment.class);
            return f != null && f.getPlaybackUrl() != null ? f : null;
        });
        assertEquals(rule.backend.baseUrl() + "101.m3u8", player.getPlaybackUrl().buildUpon().clearQuery().build().toString());
        assertNull(activity.getSearchFragment());
    }

    @Test
    public void aPastProgrammeFoundPlaysOverTheClosedSearchPage() throws Exception {
        rule.signIn(NavigationVodTest.PHONE, "lan-secret");
        openSearch(false);
        submit("news");
        ListView past = tabList(SearchTabsFragment.TAB_CATCHUP, CatchUpScheduleFragment.class);
        // the first News 24 programme of the last day has ended
        Schedule programme = (Schedule) past.getItemAtPosition(0);
        // Passes the laid-out row, position 0 and that row's item id, as a real tap would.
        past.performItemClick(row(past, 0), 0, past.getItemIdAtPosition(0));
        PlayBackFragment player = NavigationVodTest.await(() -> {
            PlayBackFragment f = (PlayBackFragment) NavigationVodTest.find(activity, PlayBackFragment.class);
            return f != null && f.getVodInfo() != null ? f : null;
        });
        // The player's VOD info carries the id of the programme that was tapped.
        assertEquals(programme.getId(), player.getVodInfo().getId());
        assertNull(activity.getSearchFragment());
    }

    @Test
    public void aLiveProgrammeFoundTunesItsChannelOverTheClosedSearchPage() throws Exception {
        rule.signIn(NavigationVodTest.PHONE, "lan-secret");
        openSearch(false);
        // every News 24 programme has an e: the first hit is the one on now
        submit("e");
        ListView programmes = tabList(SearchTabsFragment.TAB_PROGRAM, SearchProgramFragment.class);
        Screens.pause();
        // The Tune button inside the first programme row tunes its channel, News 24, whose stream
        // is 101.m3u8.
        row(programmes, 0).findViewById(R.id.tune_button).performClick();
        PlayBackFragment player = NavigationVodTest.await(() -> {
            PlayBackFragment f = (PlayBackFragment) NavigationVodTest.find(activity, PlayBackFragment.class);
            return f != null && f.getPlaybackUrl() != null ? f : null;
        });
        assertEquals(rule.backend.baseUrl() + "101.m3u8", player.getPlaybackUrl().buildUpon().clearQuery().build().toString());
        assertNull(activity.getSearchFragment());
    }

    @Test
    public void backBeforeAnEmptyResultArrivesLeavesTheMainScreenAsItIs() throws Exception {
        BackendRule.Answer<Object> channels = new BackendRule.Answer<>();
        // Loads channels first and completes the answer, so only the search request is left
        // outstanding.
        ChannelManager.getInstance().loadChannels(channels);
        channels.ok();
        openSearch(false);
        submit("zzzz");
        // the search page opens and asks; Back closes it before the answer comes in
        activity.getSupportFragmentManager().executePendingTransactions();
        // A non-empty pending shows the request is still unanswered when Back is pressed.
        assertFalse(SearchService.getInstance().pending.isEmpty());
        activity.onBackPressed();
        assertNull(activity.getSearchFragment());
        // After the late answer arrives and pending drains, no toast may appear.
        NavigationVodTest.await(() -> SearchService.getInstance().pending.isEmpty() ? true : null);
        assertNull(ShadowToast.getLatestToast());
    }

    /** The search page's tab at index tapped; its list once it has rows. */
    ListView tabList(int index, Class<? extends Fragment> type) throws Exception {
        // Waits for the tabs fragment to have a view before tapping its tab strip.
        SearchTabsFragment tabs = NavigationVodTest.await(() -> {
            SearchTabsFragment f = (SearchTabsFragment) NavigationVodTest.find(activity, SearchTabsFragment.class);
            return f != null && f.getView() != null ? f : null;
        });
        Screens.pause();
        ((ViewGroup) tabs.tabStrip.getChildAt(0)).getChildAt(index).performClick();
        return NavigationVodTest.await(() -> {
            Fragment f = NavigationVodTest.find(tabs, type);
            // Programme results use the platform list id, and other tabs use listView.
            ListView list = f == null || f.getView() == null ? null : (ListView) f.getView().findViewById(
                    f instanceof SearchProgramFragment ? android.R.id.list : R.id.listView);
            return list != null && list.getCount() > 0 ? list : null;
        });
    }

    /** The row at position once the list is laid out. */
    static View row(ListView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // getChildAt counts from the first visible row, so the position is offset by it.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** A tap on the main screen's view, a second after the last (closer taps are dropped). */
    void tap(int id) {
        // Pauses first, since taps closer to the previous one are dropped.
        Screens.pause();
        activity.findViewById(id).performClick();
    }

    /** The keywords the search panel lists. */
    ListAdapter keywords() {
        // Returns the adapter of the panel's keyword list, which can be null before any keywords
        // load.
        return activity.searchAutoCompleteList.getAdapter();
    }

    @Test
    public void blankInputSendsNothingAndNoMatchShowsTheEmptyMessage() throws Exception {
        openSearch(false);
        submit("   ");
        // Blank input opens no search page: the text is whitespace only, so nothing is sent.
        ShadowLooper.idleMainLooper();
        assertNull(NavigationVodTest.find(activity, SearchFragment.class));

        submit("zzzz");
        // With no match, only a toast shows, carrying the empty-result message, and no film result
        // page opens.
        Toast toast = NavigationVodTest.await(ShadowToast::getLatestToast);
        assertEquals(activity.getString(R.string.empty_message_search_result),
                ((TextView) toast.getView().findViewById(R.id.message)).getText().toString());
        assertNull(NavigationVodTest.find(activity, SearchVodFragment.class));
    }
}
