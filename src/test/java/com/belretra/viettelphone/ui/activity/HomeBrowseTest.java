/*
 * Robolectric tests that drive NavigationActivity by tapping its views against the backend held by
 * the Screens rule, then check which fragment ends up in which frame and what it holds. Each test
 * opens the activity through NavigationVodTest.open or openHome, taps, and polls with
 * Screens.await or the local await until a lambda returns non-null. Many taps follow Screens.pause
 * so that each tap is spaced from the one before. Helpers set the shared activity and resume
 * fields. tearDown resets the static settings that the tests change.
 */
package com.belretra.viettelphone.ui.activity;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belretra.viettelottcommons.GlobalInfo;
import com.belretra.viettelottcommons.resource.CampaignData;
import com.belretra.viettelottcommons.dialog.InputBoxDialog;
import com.belretra.viettelottcommons.resource.ads.Placement;
import com.belretra.viettelphone.ui.fragment.PlayBackFragment;
import com.belretra.viettelphone.ui.fragment.item.MainPromotionFragment;
import com.belretra.viettelphone.ui.fragment.item.OnAirFragment;
import com.belretra.viettelottcommons.resource.Menu;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelphone.MainApp;
import com.belretra.viettelphone.adapter.items.OnmeHomeItem;
import com.belretra.viettelphone.onme.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import announce.ui.AnnouncementDetailFragment;
import announce.ui.AnnouncementListFragment;
import app.home.campaign.CampaignRowHolder;
import app.home.game.HomeGameFragment;
import app.home.ui.HomeAutoPlayFragment;
import app.home.ui.LeafMenuFragment;
import app.home.ui.MenuVodTabFragment;
import app.core.common.AppConfig;
import app.purchase.history.PurchaseFragment;
import app.remote.BackendRule;
import app.remote.PlatformConfig;
import app.remote.ProgramRepository;
import app.remote.Screens;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Home, browsing and the shell as a user reaches them from the main screen against the backend
 * stand-in: the home rows (the custom row among them), a menu tree to its grid, the password gate
 * and its grid, announcements and a mail's Watch.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeBrowseTest {
    /**
     * Supplies rule.backend, signIn and hold, which the tests and helpers use to seed the account
     * and read back what the backend stored.
     */
    @Rule
    public Screens rule = new Screens();
    /**
     * Set by each test or by openHome before any helper runs; find, openTab and the polling
     * lambdas all read it.
     */
    NavigationActivity activity;

    @Test
    public void backFromAnAnnouncementShowsTheList() throws Exception {
        activity = NavigationVodTest.open(rule, true);
        activity.findViewById(R.id.announcement).performClick();
        // Polls until the list fragment is in the settings frame with a created view and at least
        // one row. Until then the lambda returns null, which keeps the wait going.
        ListView list = Screens.await(() -> {
            Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.frame_setting_functions);
            ListView l = f instanceof AnnouncementListFragment && f.getView() != null ? f.getView().findViewById(R.id.listview) : null;
            return l != null && l.getCount() > 0 ? l : null;
        });
        // The first child is passed as both the row view and position 0, so this needs the list to
        // be laid out, which the wait above ensures.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Screens.await(Screens.shown(activity.getSupportFragmentManager(), R.id.frame_setting_functions, AnnouncementDetailFragment.class));
        // Spaces Back from the tap that opened the detail.
        Screens.pause();
        activity.onBackPressed();
        Screens.await(Screens.shown(activity.getSupportFragmentManager(), R.id.frame_setting_functions, AnnouncementListFragment.class));
    }

    @Test
    public void aMailsWatchPlaysOverTheClosedAnnouncements() throws Exception {
        activity = NavigationVodTest.open(rule, true);
        activity.findViewById(R.id.announcement).performClick();
        ListView list = Screens.await(() -> {
            Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.frame_setting_functions);
            ListView l = f instanceof AnnouncementListFragment && f.getView() != null ? f.getView().findViewById(R.id.listview) : null;
            // Waits for more than one row, because the chosen row below may be index 1.
            return l != null && l.getCount() > 1 ? l : null;
        });
        // "New films this week", whose Watch names Green Valley
        int at = ((AnnouncementListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame_setting_functions)).mailAdapter.getItem(0).getAction() != null ? 0 : 1;
        // at is 0 when the first mail carries an action and 1 otherwise. That index is used both
        // as the child view and as the click position.
        list.performItemClick(list.getChildAt(at), at, 0);
        AnnouncementDetailFragment mail = Screens.await(Screens.shown(activity.getSupportFragmentManager(), R.id.frame_setting_functions, AnnouncementDetailFragment.class));
        Screens.pause();
        mail.getView().findViewById(R.id.btnWatch).performClick();
        // Uses the local await, which advances the main looper's clock in 100 ms steps so that
        // pagers and image loads can finish while the player starts.
        PlayBackFragment player = await(() -> {
            PlayBackFragment f = (PlayBackFragment) find(PlayBackFragment.class);
            return f != null && f.getPlaybackUrl() != null ? f : null;
        });
        assertEquals("vod-free", player.getVodInfo().getId());
        // Both announcement frames must be empty once the player shows, so the Watch has removed
        // the list and the detail as well as starting playback.
        assertEquals(null, activity.getSupportFragmentManager().findFragmentById(R.id.annoucementFragment));
        assertEquals(null, activity.getSupportFragmentManager().findFragmentById(R.id.frame_setting_functions));
    }

    @Test
    public void aPasswordMenuOfTheFilmsTabsOpensOnlyAfterThePassword() throws Exception {
        activity = NavigationVodTest.open(rule, true);
        MenuVodTabFragment films = openTab("Films", MenuVodTabFragment.class);
        NavigationVodTest.tab(films.getView().findViewById(R.id.menuTabBar), "Late night").view.performClick();
        // The tab does not switch menus directly; a password dialog opens first, and the grid
        // still shows the previous menu.
        InputBoxDialog gate = Screens.await(() -> (InputBoxDialog) find(InputBoxDialog.class));
        assertEquals("menu-film-new", leafMenu(films));

        // a wrong password is refused: the dialog says so and the menu stays shut
        ((EditText) gate.getDialog().findViewById(R.id.input)).setText("wrong");
        // button1 is the dialog's confirm; the same dialog stays open after a refusal, so the
        // error text can be read from it.
        gate.getDialog().findViewById(R.id.button1).performClick();
        android.widget.TextView error = gate.getDialog().findViewById(R.id.error_text);
        // Returns true or null so that the wait's non-null contract marks the moment the error
        // text appears.
        Screens.await(() -> activity.getString(R.string.wrongpassword).equals(error.getText().toString()) ? true : null);
        assertEquals("menu-film-new", leafMenu(films));

        ((EditText) gate.getDialog().findViewById(R.id.input)).setText("lan-secret");
        gate.getDialog().findViewById(R.id.button1).performClick();
        // The correct password makes the frame's grid switch to the adult menu.
        Screens.await(() -> "menu-adult".equals(leafMenu(films)) ? true : null);
        // its grid lists its films
        LeafMenuFragment late = (LeafMenuFragment) activity.getSupportFragmentManager().findFragmentById(R.id.menuContentFrame);
        // Waits for the grid's adapter to be attached with its three films.
        Screens.await(() -> late.adapter != null && late.adapter.getCount() == 3 ? true : null);
    }

    @Test
    public void aMenuTreeLeadsToItsGridWhichPagesAndSorts() throws Exception {
        // With a page size of 2, the first request returns two of the three films and a second
        // page is needed; tearDown restores 20.
        AppConfig.PAGE_SIZE = 2;
        activity = NavigationVodTest.open(rule, false);
        MenuVodTabFragment films = openTab("Films", MenuVodTabFragment.class);
        NavigationVodTest.tab(films.getView().findViewById(R.id.menuTabBar), "New films").view.performClick();
        LeafMenuFragment leaf = Screens.await(() -> {
            Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.menuContentFrame);
            return f instanceof LeafMenuFragment && ((LeafMenuFragment) f).adapter != null
                    && ((LeafMenuFragment) f).adapter.getCount() == 2 ? (LeafMenuFragment) f : null;
        });
        GridView grid = leaf.getView().findViewById(R.id.contentsGridView);
        assertEquals("[River of Stars, Green Valley]", titles(grid).toString());

        // the user scrolls to the end of the first page: the next one is appended
        AbsListView.OnScrollListener scroll = shadowOf(grid).getOnScrollListener();
        // Reports first visible 0, visible 2 and total 2, so the last loaded item is on screen.
        // The idle state that follows asks for the next page, and 2 + 1 = 3 films.
        scroll.onScroll(grid, 0, 2, 2);
        scroll.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        Screens.await(() -> grid.getAdapter().getCount() == 3 ? true : null);
        assertEquals("[River of Stars, Green Valley, Night Train]", titles(grid).toString());

        // A ~ Z
        ((Spinner) leaf.getView().findViewById(R.id.spinner)).setSelection(2);
        // Sorting reloads from the first page of two. A to Z over Green Valley, Night Train and
        // River of Stars gives the first two, Green Valley and Night Train.
        Screens.await(() -> "[Green Valley, Night Train]".equals(titles(grid).toString()) ? true : null);
    }

    @Test
    public void eachHomeRowOpensWhatWasTapped() throws Exception {
        // Makes the account hold River of Stars, so the spotlight's poster later plays instead of
        // opening a purchase.
        rule.hold(NavigationVodTest.PHONE, BackendRule.RIVER_OF_STARS);
        HomeAutoPlayFragment home = openHome();
        // the event banner opens its page
        HomeGameFragment event = await(() -> (HomeGameFragment) child(home, HomeGameFragment.class));
        event.getView().findViewById(R.id.bannerGame).performClick();
        // Takes the intent that the banner tap started; the activity itself is not launched under
        // Robolectric.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeBannerActivity.class.getName(), opened.getComponent().getClassName());
        // The event page URL is the backend base URL plus pages/event.html, passed in the GAME_URL
        // extra.
        assertEquals(rule.backend.baseUrl() + "pages/event.html", opened.getStringExtra("GAME_URL"));

        // a live channel plays
        OnAirFragment onAir = await(() -> (OnAirFragment) child(home, OnAirFragment.class));
        RecyclerView channels = onAir.getView().findViewById(R.id.recycler_channel);
        Screens.pause();
        // Polls until the recycler has laid out its first channel row, then taps that row.
        await(() -> channels.getChildAt(0)).performClick();
        PlayBackFragment player = await(() -> {
            PlayBackFragment f = (PlayBackFragment) find(PlayBackFragment.class);
            return f != null && f.getPlaybackUrl() != null ? f : null;
        });
        // the first channel of the row, News 24 (service 101)
        assertEquals("cp-news", onAir.channels.get(0).getId());
        // clearQuery drops any query parameters, so only the base URL plus 101.m3u8 is compared.
        assertEquals(rule.backend.baseUrl() + "101.m3u8", player.getPlaybackUrl().buildUpon().clearQuery().build().toString());
        Screens.pause();
        activity.onBackPressed();
        // Back must remove the player before the spotlight is tried; otherwise the later find
        // would succeed at once.
        await(() -> find(PlayBackFragment.class) == null ? true : null);

        // the spotlight's first page: a content's detail (a paid film the account holds, so it plays)
        MainPromotionFragment promo = await(() -> {
            // Scans home's child fragments for the spotlight page whose Placement description is
            // River of Stars and whose view exists.
            for (Fragment f : home.getChildFragmentManager().getFragments())
                if (f instanceof MainPromotionFragment && f.getView() != null && "River of Stars".equals(((Placement) ((MainPromotionFragment) f).data).getDescription()))
                    return (MainPromotionFragment) f;
            return null;
        });
        Screens.pause();
        promo.getView().findViewById(R.id.posterBanner).performClick();
        // Reaching a player, and not a purchase, relies on the hold set at the start of the test.
        await(() -> find(PlayBackFragment.class));
    }

    @Test
    public void aCampaignRowShowsItsItemsItsTitleOpensItsGridAndAnItemOpens() throws Exception {
        HomeAutoPlayFragment home = openHome();
        CampaignRowHolder row = campaignRow(home, "New this week");
        assertEquals(View.VISIBLE, row.titleView.getVisibility());
        // The row's adapter has three items, the third being Night Train, which is tapped later.
        assertEquals(3, row.adapter.getItemCount());

        Screens.pause();
        row.titleView.performClick();
        // Tapping the title replaces home in contentsFrame with a grid built from the row's
        // CampaignData.
        LeafMenuFragment grid = await(() -> {
            Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.contentsFrame);
            return f instanceof LeafMenuFragment && f.getView() != null ? (LeafMenuFragment) f : null;
        });
        assertEquals("cat-new", ((CampaignData) grid.data).getAction_url());
        Screens.pause();
        activity.onBackPressed();
        // Back restores home, and the row is looked up again from the restored fragment because
        // the earlier holder may belong to a discarded view.
        HomeAutoPlayFragment back = Screens.await(Screens.shown(activity.getSupportFragmentManager(), R.id.contentsFrame, HomeAutoPlayFragment.class));

        // Night Train (the third), a paid film the account hasn't bought: its purchase
        CampaignRowHolder again = campaignRow(back, "New this week");
        Screens.pause();
        // Index 2 is the third card. The account does not hold that film, so a purchase screen
        // opens.
        await(() -> again.recyclerView.getChildAt(2)).performClick();
        await(() -> find(PurchaseFragment.class));
    }

    @Test
    public void theCustomRowAndItsGridShowTheFilmsPickedForTheUser() throws Exception {
        CampaignRowHolder row = campaignRow(openHome(), "Picked for you");
        // The custom row lists two films for this account, and its grid must show the same two.
        assertEquals(2, row.adapter.getItemCount());
        Screens.pause();
        row.titleView.performClick();
        await(() -> {
            Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.contentsFrame);
            return f instanceof LeafMenuFragment && ((LeafMenuFragment) f).adapter != null
                    && ((LeafMenuFragment) f).adapter.getCount() == 2 ? true : null;
        });
    }

    @Test
    public void continueWatchingPlaysFromTheSavedOffset() throws Exception {
        resumeDialog().getDialog().findViewById(R.id.button1).performClick();
        PlayBackFragment player = await(() -> (PlayBackFragment) find(PlayBackFragment.class));
        // 120000 ms is the 120 s saved offset, passed on as the player's start position.
        assertEquals(120000, player.startPosition);
    }

    @Test
    public void startOverPlaysFromTheStart() throws Exception {
        // button2 ignores the saved offset, so playback starts at 0.
        resumeDialog().getDialog().findViewById(R.id.button2).performClick();
        PlayBackFragment player = await(() -> {
            PlayBackFragment f = (PlayBackFragment) find(PlayBackFragment.class);
            return f != null && f.getPlaybackUrl() != null ? f : null;
        });
        assertEquals("vod-free", player.getVodInfo().getId());
        assertEquals(0, player.startPosition);
    }

    @Test
    public void deleteDropsTheRowAndTheResumePoint() throws Exception {
        // button3 deletes the point. The list drops to one row, and the backend account keeps only
        // vod-ep2.
        resumeDialog().getDialog().findViewById(R.id.button3).performClick();
        RecyclerView list = resume.getView().findViewById(R.id.listview);
        await(() -> list.getAdapter().getItemCount() == 1 ? true : null);
        assertEquals("vod-ep2", ((app.profile.version.ResumeFragment.ResumeAdapter) list.getAdapter()).getItem(0).getProgram().getId());
        // The expected value is a Gson JSON array string, so the ids are quoted inside brackets.
        assertEquals("[\"vod-ep2\"]", resumedIds());
    }

    @Test
    public void theResumeGridKeepsItsRowsOverASort() throws Exception {
        activity = NavigationVodTest.open(rule, true);
        MenuVodTabFragment films = openTab("Films", MenuVodTabFragment.class);
        // The resume points appear as a menu tab in Films, loaded into the same frame as other
        // menus.
        NavigationVodTest.tab(films.getView().findViewById(R.id.menuTabBar), "Continue watching").view.performClick();
        Screens.pause();
        LeafMenuFragment leaf = Screens.await(() -> {
            Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.menuContentFrame);
            return f instanceof LeafMenuFragment && ((LeafMenuFragment) f).adapter != null
                    && ((LeafMenuFragment) f).adapter.getCount() == 2 ? (LeafMenuFragment) f : null;
        });
        // A ~ Z: the resume points are listed again
        ((Spinner) leaf.getView().findViewById(R.id.spinner)).setSelection(2);
        Screens.pause();
        Screens.await(() -> leaf.adapter.getCount() == 2 ? true : null);
        assertEquals("[Harbour Lights 2, Green Valley]", titles(leaf.gridView).toString());
    }

    /**
     * Set by resumeDialog so that the delete test can reach the resume list afterwards.
     */
    app.profile.version.ResumeFragment resume;

    /** Home's Continue watching row opened, Green Valley (left at 120 s) tapped: its dialog. */
    androidx.fragment.app.DialogFragment resumeDialog() throws Exception {
        // Uses openHome, so each resume test starts signed in with the platform settings fetched.
        CampaignRowHolder row = campaignRow(openHome(), "Continue watching");
        Screens.pause();
        row.titleView.performClick();
        resume = Screens.await(Screens.shown(activity.getSupportFragmentManager(), R.id.contentsFrame, app.profile.version.ResumeFragment.class));
        RecyclerView list = resume.getView().findViewById(R.id.listview);
        View greenValley = await(() -> {
            // Scrolls to position 1 on every poll so the second row gets bound, then matches a
            // child by its title text.
            list.scrollToPosition(1);
            for (int i = 0; i < list.getChildCount(); i++)
                if ("Green Valley".equals(((android.widget.TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString())) return list.getChildAt(i);
            return null;
        });
        Screens.pause();
        greenValley.performClick();
        // The dialog is looked up by tag in the resume fragment's own child manager, not the
        // activity's.
        return await(() -> (androidx.fragment.app.DialogFragment) resume.getChildFragmentManager().findFragmentByTag(app.signup.MessageDialog.DIALOG_TAG));
    }

    /** The program ids of the resume points the stand-in keeps for 0987000001. */
    String resumedIds() {
        // Walks the backend's stored accounts, keeps the one whose login_id equals PHONE, and
        // collects program_id from each of its resumes. If no account matches, the result is "[]".
        com.google.gson.JsonArray ids = new com.google.gson.JsonArray();
        for (com.google.gson.JsonElement a : rule.backend.data.getAsJsonArray("accounts"))
            if (NavigationVodTest.PHONE.equals(a.getAsJsonObject().get("login_id").getAsString()))
                for (com.google.gson.JsonElement r : a.getAsJsonObject().getAsJsonArray("resumes")) ids.add(r.getAsJsonObject().get("program_id"));
        return ids.toString();
    }

    @Test
    public void aRecommendedFilmTheAccountHoldsPlays() throws Exception {
        rule.hold(NavigationVodTest.PHONE, BackendRule.RIVER_OF_STARS);
        activity = NavigationVodTest.open(rule, true);
        // The recommend menu's row title is reached through the Films tab's More page.
        View recommend = filmsMoreRowTitle(activity, "menu-recommend");
        Screens.pause();
        recommend.performClick();
        app.home.recommend.RecommendFragment recommended = await(() -> {
            Fragment f = activity.getContentFragment();
            return f instanceof app.home.recommend.RecommendFragment && ((app.home.recommend.RecommendFragment) f).adapter != null
                    && ((app.home.recommend.RecommendFragment) f).gridView.getCount() > 0 ? (app.home.recommend.RecommendFragment) f : null;
        });
        // River of Stars, which 0987000001 bought
        GridView grid = recommended.gridView;
        assertEquals("River of Stars", ((Vod) grid.getItemAtPosition(0)).getProgram().getTitle("en"));
        // A fixed 1080 by 1920 measure and layout give the grid child views, which getChildAt(0)
        // needs.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        Screens.pause();
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        await(() -> find(PlayBackFragment.class));
        // Playback with no purchase screen shows that the held film is treated as owned.
        assertEquals(null, find(PurchaseFragment.class));
    }

    /** The title of the Films tab's More row of that menu, the Films tab and its More opened first. */
    public static View filmsMoreRowTitle(NavigationActivity activity, String menuId) throws Exception {
        // Pauses first because the tap may follow another tap closely.
        Screens.pause();
        NavigationVodTest.tab(activity.bottomTabs, "Films").view.performClick();
        MenuVodTabFragment films = Screens.await(Screens.shown(activity.getSupportFragmentManager(), R.id.contentsFrame, MenuVodTabFragment.class));
        NavigationVodTest.tab(films.getView().findViewById(R.id.menuTabBar), "More").view.performClick();
        return moreRowTitle(activity, menuId);
    }

    /** The title of the Films tab's More row of that menu, once laid out. */
    public static View moreRowTitle(NavigationActivity activity, String menuId) throws Exception {
        app.home.ui.SubMenuFragment more = Screens.await(Screens.shown(activity.getSupportFragmentManager(), R.id.menuContentFrame, app.home.ui.SubMenuFragment.class));
        return Screens.await(() -> {
            // For each adapter position, scrolls, measures and lays out so that the holder exists.
            // It then matches the title view whose tag is a Menu with the wanted id, and returns
            // null so the wait retries when none matches.
            for (int i = 0; i < more.recyclerView.getAdapter().getItemCount(); i++) {
                more.recyclerView.scrollToPosition(i);
                more.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                more.recyclerView.layout(0, 0, 1080, 1920);
                RecyclerView.ViewHolder row = more.recyclerView.findViewHolderForAdapterPosition(i);
                View t = row == null ? null : row.itemView.findViewById(R.id.title);
                if (t != null && t.getTag() instanceof Menu && menuId.equals(((Menu) t.getTag()).getId())) return t;
            }
            return null;
        });
    }

    /** The campaign row of that title once it shows items, the user having scrolled down to it. */
    static CampaignRowHolder campaignRow(HomeAutoPlayFragment home, String title) throws Exception {
        // Returns null until home has its items.
        return await(() -> {
            if (home.items == null) return null;
            for (OnmeHomeItem item : home.items)
                if ((item.getViewType() == 4 || item.getViewType() == 5) && item.viewHolder == null) home.recyclerView.scrollToPosition(home.items.indexOf(item));
                else if (item.viewHolder instanceof CampaignRowHolder && title.equals(((CampaignRowHolder) item.viewHolder).title)
                        && ((CampaignRowHolder) item.viewHolder).adapter.getItemCount() > 0) return (CampaignRowHolder) item.viewHolder;
            return null;
        });
    }

    static Fragment child(Fragment host, Class<?> type) {
        // Returns the first child of that type whose view has been created, or null.
        for (Fragment f : host.getChildFragmentManager().getFragments())
            if (type.isInstance(f) && f.getView() != null) return f;
        return null;
    }

    /** What found gives, the main looper run on the clock meanwhile (pagers and pictures wait on it). */
    static <T> T await(Callable<T> found) throws Exception {
        // Loops on wall time until Screens.WAIT has passed, sleeping 20 ms between passes. Each
        // pass advances the main looper 100 ms before calling found. If found never returns
        // non-null, the test fails with "not shown".
        for (long end = System.currentTimeMillis() + Screens.WAIT; System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            T t = found.call();
            if (t != null) return t;
        }
        throw new AssertionError("not shown");
    }

    /** The home screen of a signed-in user, with the platform's settings the start loads. */
    HomeAutoPlayFragment openHome() throws Exception {
        // Signs in, fetches the platform settings through an Answer and completes it with ok
        // before opening the activity, so the start finds them loaded.
        rule.signIn(NavigationVodTest.PHONE, "lan-secret");
        BackendRule.Answer<Object> platform = new BackendRule.Answer<>();
        PlatformConfig.getInstance().fetchPlatform(platform);
        platform.ok();
        activity = NavigationVodTest.open(rule, false);
        return Screens.await(Screens.shown(activity.getSupportFragmentManager(), R.id.contentsFrame, HomeAutoPlayFragment.class));
    }

    /**
     * Reads English titles in adapter order; every item must be a Vod or the cast fails.
     */
    List<String> titles(GridView grid) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            out.add(((Vod) grid.getAdapter().getItem(i)).getProgram().getTitle("en"));
        }
        return out;
    }

    /**
     * Clears the spotlight and event banner data and restores the page size and default sort,
     * which some tests change or set through the app.
     */
    @After
    public void tearDown() {
        GlobalInfo.setSpotLight(null);
        GlobalInfo.setHomeEventsBannerData(null);
        AppConfig.PAGE_SIZE = 20;
        MainApp.defaultSort = ProgramRepository.SortType.Recent;
    }

    /** The menu of the grid shown in the Films tabs' frame. */
    String leafMenu(MenuVodTabFragment films) {
        // Returns the id of the Menu shown by the frame's grid, or null when the frame holds
        // something else.
        Fragment f = films.getActivity().getSupportFragmentManager().findFragmentById(R.id.menuContentFrame);
        return f instanceof LeafMenuFragment && ((LeafMenuFragment) f).data instanceof Menu
                ? ((Menu) ((LeafMenuFragment) f).data).getId() : null;
    }

    /** Taps the bottom bar's tab of that name; the fragment of the type that opens in the content frame. */
    <T extends Fragment> T openTab(String name, Class<T> type) throws Exception {
        // Waits for the tapped tab's fragment of the given type in contentsFrame.
        NavigationVodTest.tab(activity.bottomTabs, name).view.performClick();
        return Screens.await(Screens.shown(activity.getSupportFragmentManager(), R.id.contentsFrame, type));
    }

    Fragment find(Class<?> type) {
        // Delegates to NavigationVodTest.find with this test's activity.
        return NavigationVodTest.find(activity, type);
    }
}
