/*
 * Robolectric tests of the profile screens reached from NavigationActivity: playlists, reminders,
 * favourites, favourite channels, recently watched VODs and password change. They start the
 * activity with NavigationVodTest.open and find fragments with its find, then poll with
 * Screens.await. Screens.pause is called before clicks and in polls, so taps are spaced out.
 * Backend effects are checked by reading rule.backend.data or by asking the API client. After each
 * test, the session and reservation singletons are cleared, so state does not carry into the next
 * one.
 */
package com.belretra.viettelphone.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belretra.viettelottcommons.manager.MenuManager;
import com.belretra.viettelottcommons.resource.Menu;
import com.belretra.viettelottcommons.resource.Reservation;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.ui.fragment.PlayBackFragment;
import com.belretra.viettelphone.ui.fragment.profile.MyChannelFragment;
import com.belretra.viettelphone.ui.fragment.profile.PlayListFragment;
import com.belretra.viettelphone.ui.fragment.profile.ProfileBaseFragment;
import com.belretra.viettelphone.ui.fragment.profile.ReserveFragment;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import account.fragment.FavouriteFragment;
import account.fragment.MoreFragment;
import account.fragment.SettingFragment;
import app.playback2.SingleInfoFragment;
import app.profile.version.ChangePasswordFragment;
import app.remote.AppDataStore;
import app.remote.BackendRule;
import app.remote.Screens;
import app.support.AppSession;
import app.support.ReservationManager;
import app.support.SessionManager;
import app.tv.phone.home.profile.account.MyContentFragment;

/**
 * The profile ("Me") of NavigationActivity against the backend stand-in: it opens from its button;
 * its rows open each playlist, show the next reminder and open the reminders, where one is
 * removed; a favourite added from a VOD shows in the favourites grid; a favourite channel and a
 * recently watched VOD play, the profile closed over them; a guest's profile opens.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * Screens is passed to NavigationVodTest.open, which takes a BackendRule, so it is one; it
     * also adds answerAfter, which holds an answer back.
     */
    @Rule
    public Screens rule = new Screens();
    /**
     * Set by each test before the helpers run, since openProfile, changePassword and playing all
     * read it.
     */
    NavigationActivity activity;

    @After
    public void tearDown() {
        // AppSession and ReservationManager are singletons that outlive the activity, so they are
        // reset after each test.
        AppSession.getInstance().clear();
        ReservationManager.getInstance().reset();
    }

    @Test
    public void theProfileOpensFromItsButtonItsPlaylistsAndRemindersOpenAndOneIsRemoved() throws Exception {
        activity = NavigationVodTest.open(rule, true);
        // a reminder set earlier
        long start = System.currentTimeMillis() + 3600000L;
        reserve(new Reservation("ch-news", "pg-n4-x", 101, 0, "Evening News", "SD", start, start + 3600000L));

        // The rows in playlist order, which each PlayListFragment receives as its tab number, 0 to
        // 3.
        int[] playlists = {R.id.layout_general, R.id.layout_kid, R.id.layout_music, R.id.layout_clip};
        for (int i = 0; i < playlists.length; i++) {
            // The profile is reopened on every loop turn, since opening a playlist leaves the
            // profile.
            MyContentFragment me = openProfile();
            Screens.pause();
            me.getView().findViewById(playlists[i]).performClick();
            PlayListFragment list = Screens.await(() -> (PlayListFragment) NavigationVodTest.find(activity, PlayListFragment.class));
            assertEquals(i, list.getArguments().getInt(ProfileBaseFragment.TAB_NUMBER_KEY));
        }

        MyContentFragment me = openProfile();
        Screens.await(() -> me.reserveLayout.getVisibility() == View.VISIBLE ? true : null);
        assertEquals("Evening News", me.comingUpTitleText.getText().toString());
        Screens.pause();
        me.moreReserveIcon.performClick();
        // Waits for exactly one reminder row, so the deletion below is the one that empties the
        // list.
        ReserveFragment reminders = Screens.await(() -> {
            ReserveFragment f = (ReserveFragment) NavigationVodTest.find(activity, ReserveFragment.class);
            return f != null && f.recyclerView != null && f.recyclerView.getAdapter() != null
                    && f.recyclerView.getAdapter().getItemCount() == 1 ? f : null;
        });
        // The row is tapped before the delete button, which then acts on that row.
        tap(reminders.recyclerView, 0);
        reminders.getView().findViewById(R.id.btndelete).performClick();
        // Polls the backend through reserved() until no event is left for the account.
        Screens.await(() -> reserved().isEmpty() ? true : null);

        // the my_contents menu (a row of the Films tab's More) reaches the profile too
        Menu more = null;
        // Finds the Films menu's submenu with id menu-film-more, then selects each of its
        // my_contents entries without the second flag.
        for (Menu m : MenuManager.getInstance().getSubMenus(MenuManager.getInstance().getFilmMenu())) {
            if (m.getId().equals("menu-film-more")) more = m;
        }
        for (Menu m : MenuManager.getInstance().getSubMenus(more)) {
            if ("my_contents".equals(m.getType())) activity.selectMenu(m, false);
        }
        Screens.await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.contentsFrame) instanceof MyContentFragment ? true : null);
    }

    @Test
    public void theProfileShowsTheReminderThatStartsFirst() throws Exception {
        activity = NavigationVodTest.open(rule, true);
        // The first reminder runs from one to three hours ahead, and the second from two to four,
        // so they overlap by an hour; the profile must show the one that starts first.
        long start = System.currentTimeMillis() + 3600000L;
        reserve(new Reservation("ch-news", "pg-n4-x", 101, 0, "Evening News", "SD", start, start + 7200000L));
        // the second starts while the first is on
        reserve(new Reservation("ch-kids", "pg-k3-x", 102, 0, "Story Time", "SD", start + 3600000L, start + 10800000L));

        MyContentFragment me = openProfile();
        Screens.await(() -> me.reserveLayout.getVisibility() == View.VISIBLE ? true : null);
        assertEquals("Evening News", me.comingUpTitleText.getText().toString());
    }

    @Test
    public void aFavouriteAddedFromAVodShowsInTheFavouritesGrid() throws Exception {
        // Signs in to the second account first and opens with false, so open does not sign in with
        // PHONE over it.
        rule.signIn("0987000002", "minh-secret");
        activity = NavigationVodTest.open(rule, false);
        BackendRule.Answer<Object> vod = new BackendRule.Answer<>();
        app.remote.ProgramRepository.getInstance().getVodById("vod-free", vod);
        activity.showVodDetail((com.belretra.viettelottcommons.resource.Vod) vod.ok());
        SingleInfoFragment info = Screens.await(() -> {
            SingleInfoFragment f = (SingleInfoFragment) NavigationVodTest.find(activity, SingleInfoFragment.class);
            return f != null && f.getView() != null ? f : null;
        });
        Screens.pause();
        info.getView().findViewById(R.id.layoutFavorite).performClick();
        // Polls until the second account's favorite_vods array holds one entry.
        Screens.await(() -> rule.backend.data.getAsJsonArray("accounts").get(1).getAsJsonObject()
                .getAsJsonArray("favorite_vods").size() == 1 ? true : null);

        for (Menu menu : MenuManager.getInstance().getMenuList()) {
            // Selects every top-level menu whose type is -3; this leads to MoreFragment.
            if ("-3".equals(menu.getType())) activity.selectMenu(menu, false);
        }
        MoreFragment more = Screens.await(() -> {
            MoreFragment f = (MoreFragment) NavigationVodTest.find(activity, MoreFragment.class);
            return f != null && f.getView() != null ? f : null;
        });
        Screens.pause();
        more.getView().findViewById(R.id.layoutFav).performClick();
        FavouriteFragment favourites = Screens.await(() -> {
            FavouriteFragment f = (FavouriteFragment) NavigationVodTest.find(activity, FavouriteFragment.class);
            // Waits for a non-empty favourites adapter before reading its first item.
            return f != null && f.adapter != null && f.adapter.getCount() > 0 ? f : null;
        });
        assertEquals("vod-free", ((com.belretra.viettelottcommons.resource.Vod) favourites.adapter.getItem(0)).getId());
    }

    @Test
    public void aFavouriteRemovedOnAFilmsPageLeavesTheBackend() throws Exception {
        // A NavigationVodTest instance is created only to call its filmsTab, and its activity
        // field is set first because filmsTab reads it.
        NavigationVodTest films = new NavigationVodTest();
        activity = films.activity = NavigationVodTest.open(rule, true);
        NavigationVodTest.tap(films.filmsTab("New films"), "Green Valley");
        SingleInfoFragment info = Screens.await(() -> {
            SingleInfoFragment f = (SingleInfoFragment) NavigationVodTest.find(activity, SingleInfoFragment.class);
            // The page counts only after the favourites have loaded, so the click removes a
            // favourite rather than adding one.
            return f != null && f.getView() != null && AppSession.getInstance().isFavoriteLoaded() ? f : null;
        });
        Screens.pause();
        info.getView().findViewById(R.id.layoutFavorite).performClick();
        // Succeeds when the first account's favorite_vods is exactly vod-paid, so vod-free is gone
        // and the other entry is kept.
        Screens.await(() -> rule.backend.data.getAsJsonArray("accounts").get(0).getAsJsonObject()
                .getAsJsonArray("favorite_vods").toString().equals("[\"vod-paid\"]") ? true : null);
    }

    @Test
    public void aPlaylistRowListsItsFilms() throws Exception {
        activity = NavigationVodTest.open(rule, true);
        MyContentFragment me = openProfile();
        // each row counts its film of the playlist (vod-free: general, music; vod-ep1: kids, clips)
        Screens.await(() -> (me.generalNumText.getText() + "" + me.kidNumText.getText() + me.musicNumText.getText() + me.clipNumText.getText()).equals("1111") ? true : null);
        Screens.pause();
        me.getView().findViewById(R.id.layout_general).performClick();
        PlayListFragment list = Screens.await(() -> {
            PlayListFragment f = (PlayListFragment) NavigationVodTest.find(activity, PlayListFragment.class);
            // The general playlist must hold exactly one film before its first entry is checked.
            return f != null && f.playlistAdapter != null && f.playlistAdapter.getItemCount() == 1 ? f : null;
        });
        assertEquals("vod-free", list.vods.get(0).getId());
    }

    @Test
    public void aRecentlyWatchedVodAndAFavouriteChannelPlayFromTheProfile() throws Exception {
        activity = NavigationVodTest.open(rule, true);
        // Lan's favourite channel: News 24 (service 101)
        openProfile();
        // Waits for the channel list to have an adapter with at least one row before tapping.
        MyChannelFragment page = Screens.await(() -> {
            MyChannelFragment f = (MyChannelFragment) NavigationVodTest.find(activity, MyChannelFragment.class);
            return f != null && f.recyclerView != null && f.adapter != null && f.adapter.getItemCount() > 0 ? f : null;
        });
        // a row plays by its title
        tap(page.recyclerView, 0, R.id.title_layout);
        // Tapping the title starts service 101's stream; playing() strips the query before the
        // comparison.
        assertEquals(rule.backend.baseUrl() + "101.m3u8", playing());
        // The profile is closed once the channel plays.
        assertNull(activity.getProfileFragment());

        // Lan's recently watched: vod-ep2, then vod-free
        Screens.pause();
        // Back closes the player, and the profile is reopened only once no player is left.
        activity.onBackPressed();
        Screens.await(() -> NavigationVodTest.find(activity, PlayBackFragment.class) == null ? true : null);
        MyContentFragment me = openProfile();
        // Both recent items must be listed before row 1 is tapped.
        Screens.await(() -> me.recentWatchAdapter.getItemCount() == 2 ? true : null);
        tap(me.getView().findViewById(R.id.landListRecentWatch), 1);
        assertEquals(rule.backend.baseUrl() + "vod-free.m3u8", playing());
        assertNull(activity.getProfileFragment());
    }

    @Test
    public void aGuestsProfileOpensAndEmptiesTheStoredResumeRow() throws Exception {
        activity = NavigationVodTest.open(rule, false);
        // the home's rows are there
        Screens.await(() -> AppDataStore.getInstance().getStore());
        openProfile();
        // the guest's resume request is refused: the resume row kept for the home is emptied
        Screens.await(() -> AppDataStore.getInstance().getStore().getData(AppDataStore.RESUME_KEY).getData().isEmpty() ? true : null);
        assertNotNull(activity.getProfileFragment());
    }

    @Test
    public void aChangedPasswordWhoseSignInAgainIsRefusedSignsOut() throws Exception {
        activity = NavigationVodTest.open(rule, true);
        ChangePasswordFragment change = changePassword("lan-secret");
        // the sign-in again is refused, and its answer comes once the screen has slid away
        java.util.concurrent.CountDownLatch screenLeft = new java.util.concurrent.CountDownLatch(1);
        // The answer to /api1/users/login, a 401, is held until the latch opens.
        rule.answerAfter("/api1/users/login", screenLeft, 401,
                "{\"error\": {\"status\": 401, \"code\": \"A0401\", \"message\": \"Wrong password\"}}");
        Screens.pause();
        change.doneButton.performClick();
        // Each poll also pauses, so time passes while the password screen slides away.
        Screens.await(() -> {
            Screens.pause();
            return change.isAdded() ? null : true;
        });
        // Opening the latch only after the screen is gone makes the refusal arrive with the form
        // detached.
        screenLeft.countDown();
        Screens.await(() -> !SessionManager.getInstance().isLoggedIn() ? true : null);
        // The form stays detached after the sign-out.
        assertFalse(change.isAdded());
    }

    @Test
    public void aRefusedPasswordChangeAnsweredAfterTheMainScreenClosedShowsNothing() throws Exception {
        rule.signIn(NavigationVodTest.PHONE, "lan-secret");
        // The Screens controller is kept so the test can end the activity's lifecycle itself.
        ActivityController<NavigationActivity> screen = Screens.startMain();
        activity = screen.get();
        ShadowLooper.idleMainLooper();
        ChangePasswordFragment change = changePassword("not-lan-secret");
        // the current password is wrong, and the refusal comes once the system has closed the main screen
        java.util.concurrent.CountDownLatch closed = new java.util.concurrent.CountDownLatch(1);
        // The 401 answer to /api1/users/password is held until the latch opens.
        rule.answerAfter("/api1/users/password", closed, 401,
                "{\"error\": {\"status\": 401, \"code\": \"F0101\", \"message\": \"Wrong password\"}}");
        Screens.pause();
        change.doneButton.performClick();
        // The activity is paused, stopped and destroyed while the request is in flight, so the
        // form is left without an activity.
        screen.pause().stop().destroy();
        assertNull(change.getActivity());
        closed.countDown();
        // Waits for the held answer to be handled; the test has no further assertion and passes if
        // handling it throws nothing.
        Screens.await(Screens.answered());
        Screens.pause();
    }

    /** Account, Settings, Change password, with the account's phone, this current password and "new-secret" filled in. */
    ChangePasswordFragment changePassword(String currentPassword) throws Exception {
        // Goes Account tab, then settings, then password, pausing before each click and waiting
        // for each screen in its frame.
        FragmentManager fm = activity.getSupportFragmentManager();
        Screens.pause();
        NavigationVodTest.tab(activity.bottomTabs, "Account").view.performClick();
        MoreFragment more = Screens.await(Screens.shown(fm, R.id.contentsFrame, MoreFragment.class));
        Screens.pause();
        more.settingLayout.performClick();
        SettingFragment settings = Screens.await(Screens.shown(fm, R.id.frame_setting_functions, SettingFragment.class));
        Screens.pause();
        settings.passwordLayout.performClick();
        ChangePasswordFragment change = Screens.await(Screens.shown(fm, R.id.frame_setting_functions, ChangePasswordFragment.class));
        // Fills the form with PHONE, the given current password and the same new password in both
        // fields.
        change.phoneInput.setText(NavigationVodTest.PHONE);
        change.currentPasswordInput.setText(currentPassword);
        change.newPasswordInput.setText("new-secret");
        change.newPasswordConfirmInput.setText("new-secret");
        return change;
    }

    /** The stream the player plays, once it plays one. */
    String playing() throws Exception {
        PlayBackFragment player = Screens.await(() -> {
            PlayBackFragment f = (PlayBackFragment) NavigationVodTest.find(activity, PlayBackFragment.class);
            // Waits until the player has a URL, since the fragment can appear before it does.
            return f != null && f.getPlaybackUrl() != null ? f : null;
        });
        return player.getPlaybackUrl().buildUpon().clearQuery().build().toString();
    }

    /** The profile opened by its button on the main screen, once its rows are there. */
    MyContentFragment openProfile() throws Exception {
        // Pauses before the click, then waits until the profile has its view and its recent-watch
        // adapter, which callers read straight away.
        Screens.pause();
        activity.findViewById(R.id.btnMyContent).performClick();
        return Screens.await(() -> {
            MyContentFragment f = (MyContentFragment) NavigationVodTest.find(activity, MyContentFragment.class);
            return f != null && f.getView() != null && f.recentWatchAdapter != null ? f : null;
        });
    }

    /** Stores a reminder, as a tick on a programme does. */
    static void reserve(Reservation reservation) throws Exception {
        BackendRule.Answer<Object> stored = new BackendRule.Answer<>();
        // The second argument is null; ok() gives the stored result once it has arrived.
        ReservationManager.getInstance().updateReservations(reservation, null, stored);
        stored.ok();
    }

    /** The event ids the backend holds for the account. */
    java.util.List<String> reserved() throws Exception {
        BackendRule.Answer<com.belretra.viettelottcommons.resource.response.ReservationRes> answer = new BackendRule.Answer<>();
        app.remote.ApiClient.getInstance().getReservationList(answer);
        java.util.List<String> ids = new java.util.ArrayList<>();
        // A null data field means the backend holds no reminders, so an empty list is returned.
        String data = answer.ok().getData();
        if (data == null) return ids;
        // Decodes the data with Base64 flag 0 and unpacks it with ReservationManager, then parses
        // it as JSON and reads its data array.
        org.json.JSONArray items = new org.json.JSONObject(ReservationManager.unpackString(android.util.Base64.decode(data, 0))).getJSONArray("data");
        // Collects the eventId of each entry, in array order.
        for (int i = 0; i < items.length(); i++) ids.add(items.getJSONObject(i).getString("eventId"));
        return ids;
    }

    /** Clicks the row at position once the list is laid out, a second after the last tap. */
    static void tap(RecyclerView recycler, int position) {
        // NO_ID stands for the row itself.
        tap(recycler, position, View.NO_ID);
    }

    /** Clicks the view of that id (the row itself for NO_ID) in the row at position. */
    static void tap(RecyclerView recycler, int position, int id) {
        Screens.pause();
        // The row is scrolled to first and the list is given a 1080 × 1920 layout, so the row has
        // a bound view holder.
        recycler.scrollToPosition(position);
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(position);
        // The holder is null when the row is not laid out, so the failure names the position.
        assertNotNull("no row " + position, holder);
        (id == View.NO_ID ? holder.itemView : holder.itemView.findViewById(id)).performClick();
    }
}
