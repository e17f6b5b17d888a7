/*
 * Robolectric tests that drive NavigationActivity through its video-on-demand paths and check
 * which screens, texts and streams appear. Each test starts the activity through open, which can
 * sign in, loads the menus through MenuManager and idles the main looper. The test then calls
 * showVodDetail or taps through the Films tab, and polls with await, which idles the looper and
 * re-runs a callable until it returns non-null. find and texts walk the fragment and view trees
 * recursively, so assertions can reach player fragments nested inside pages. ProfileTest reuses
 * the static helpers and filmsTab; filmsTab reads the activity field, so that field must be set
 * before it is called.
 */
package com.belretra.viettelphone.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Bundle;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belretra.viettelottcommons.manager.MenuManager;
import com.belretra.viettelottcommons.resource.Menu;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.playback.fragment.AdPlayerFragment;
import com.belretra.viettelphone.ui.fragment.PlayBackFragment;
import com.belretra.viettelphone.ui.fragment.vod.EpisodeSeriesFragment;

import com.google.android.material.tabs.TabLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import app.base.core.signup.LoginDialog;
import app.home.ui.LeafMenuFragment;
import app.home.ui.MenuVodTabFragment;
import app.playback2.PlaybackFragment;
import app.playback2.VodPlaybackFragment;
import app.player.playback.VodControllerFragment;
import app.purchase.history.PurchaseFragment;
import app.remote.BackendRule;
import app.remote.ProgramRepository;
import app.remote.Screens;

/**
 * Video on demand as the main screen opens it (showVodDetail) against the backend stand-in: a
 * free VOD plays with its title, a paid one is refused by the entitlement check, a series shows
 * its episodes.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationVodTest {
    /**
     * Open signs in with this phone when a test asks for a signed-in start, and ProfileTest also
     * types it into the change-password form.
     */
    static final String PHONE = "0987000001";

    /**
     * Tests both read and edit rule.backend.data, the JSON the backend answers from, so edits made
     * before open shape what the app loads.
     */
    @Rule
    public BackendRule rule = new BackendRule();
    /**
     * Public so that another test can set it on an instance of this class before calling filmsTab,
     * which reads it.
     */
    public NavigationActivity activity;

    @Test
    public void aFreeVodPlaysItsStreamUnderItsTitle() throws Exception {
        activity = open(rule, true);
        activity.showVodDetail(vod("vod-free"));
        // The page can exist before its inner player, so the player is awaited separately below.
        PlaybackFragment page = await(() -> (PlaybackFragment) find(activity, PlaybackFragment.class));
        assertTrue(texts(page.getView()).contains("Green Valley"));
        PlayBackFragment player = await(() -> {
            Fragment f = find(page, PlayBackFragment.class);
            // The fragment is accepted only once it has a playback URL, because it can be added
            // before its URL is set.
            return f != null && ((PlayBackFragment) f).getPlaybackUrl() != null ? (PlayBackFragment) f : null;
        });
        Uri url = player.getPlaybackUrl();
        // The query is stripped before comparing, since it carries a per-request id that is
        // checked on its own below.
        assertEquals(rule.backend.baseUrl() + "vod-free.m3u8", url.buildUpon().clearQuery().build().toString());
        assertTrue(url.getQueryParameter("VOD_RequestID").startsWith("vod-"));
    }

    @Test
    @Config(qualifiers = "land")
    public void aFreeVodOpenedWithThePhoneSidewaysFillsTheScreen() throws Exception {
        activity = open(rule, true);
        activity.showVodDetail(vod("vod-free"));
        // The page counts as found only once its playbackFragment field is set, so the layout
        // checks run after the player is attached.
        PlaybackFragment page = await(() -> {
            PlaybackFragment f = (PlaybackFragment) find(activity, PlaybackFragment.class);
            return f != null && f.playbackFragment != null ? f : null;
        });
        assertEquals(View.GONE, page.getView().findViewById(R.id.frameContentInfo).getVisibility());
        assertTrue(activity.isFullscreenMode());
    }

    @Test
    public void aVodWhoseCastListIsEmptyOpensItsPage() throws Exception {
        // Every VOD's actors_text is replaced by an empty JSON array before the activity opens, so
        // the page must load with no cast at all.
        for (com.google.gson.JsonElement v : rule.backend.data.getAsJsonArray("vods")) {
            v.getAsJsonObject().getAsJsonObject("program").add("actors_text", new com.google.gson.JsonArray());
        }
        activity = open(rule, true);
        activity.showVodDetail(vod("vod-free"));
        app.playback2.SingleInfoFragment info = await(() -> {
            Fragment f = find(activity, app.playback2.SingleInfoFragment.class);
            return f != null && f.getView() != null ? (app.playback2.SingleInfoFragment) f : null;
        });
        assertTrue(texts(info.getView()).contains("Green Valley"));
    }

    @Test
    public void aPaidVodAsksAGuestToSignInAndAUserToBuyIt() throws Exception {
        // Opened as a guest, the paid VOD ends in the LoginDialog; the same call after signing in
        // ends in PurchaseFragment instead.
        activity = open(rule, false);
        activity.showVodDetail(vod("vod-night"));
        await(() -> find(activity, LoginDialog.class));

        rule.signIn(PHONE, "lan-secret");
        activity.showVodDetail(vod("vod-night"));
        await(() -> find(activity, PurchaseFragment.class));
        // No player fragment exists after the refusal, so nothing started before the entitlement
        // check.
        assertNull(activity.getPlaybackFragment());
    }

    @Test
    public void aSeriesShowsItsEpisodes() throws Exception {
        activity = open(rule, true);
        activity.showVodDetail(vod("vod-ep2"));
        VodPlaybackFragment page = await(() -> (VodPlaybackFragment) find(activity, VodPlaybackFragment.class));
        // The explicit View type argument lets await infer the type that findViewById returns;
        // clicking the episode header opens the series list.
        NavigationVodTest.<View>await(() -> page.getView().findViewById(R.id.layoutEpisodeHeader)).performClick();
        EpisodeSeriesFragment episodes = await(() -> {
            Fragment f = find(activity, EpisodeSeriesFragment.class);
            // The list is accepted only when visible and when its shown texts already include an
            // episode title, so its rows are bound.
            return f != null && f.isVisible() && texts(f.getView()).contains("Harbour Lights 2") ? (EpisodeSeriesFragment) f : null;
        });
        // the list scrolled through, row by row, as the user would
        RecyclerView list = episodes.getView().findViewById(R.id.recycle_episode);
        // A RecyclerView binds only the rows in its laid-out area, so the rows seen at positions 0
        // to 2 are gathered into a set, where a title seen twice counts once.
        Set<String> shown = new HashSet<>();
        for (int i = 0; i < 3; i++) {
            list.scrollToPosition(i);
            ShadowLooper.idleMainLooper();
            shown.addAll(texts(list));
        }
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Harbour Lights 1", "Harbour Lights 2", "Harbour Lights 3")));
        // The adapter count of 3 makes sure no more episodes were listed than the three titles
        // found.
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void aVodWatched45sThenClosedWithBackLeavesItsResumePoint() throws Exception {
        playGreenValley();
        // Advancing the clock by 45,000 ms lets playback run for 45 s before the back press.
        idle(45000);
        activity.onBackPressed();
        // A Boolean true marks the end of the wait; null keeps await polling, and a false would
        // end it too, since only null continues.
        await(() -> find(activity, PlayBackFragment.class) == null ? true : null);

        // the stand-in keeps the point (a PUT …/resumes/vod-free at 45 s)
        String kept = await(() -> {
            // Reads the resumes array of the second account in the backend data, polling until it
            // mentions vod-free.
            String r = rule.backend.data.getAsJsonArray("accounts").get(1).getAsJsonObject().get("resumes").toString();
            return r.contains("vod-free") ? r : null;
        });
        // The entry must be the vod-free resume and its time_offset must not be 0, so a real
        // position was stored.
        assertTrue(kept, kept.startsWith("[{\"id\":\"res-vod-free\",\"program_id\":\"vod-free\",\"time_offset\":")
                && !kept.contains("\"time_offset\":0}"));
    }

    @Test
    public void aSkipTappedJustBeforeTheVodIsClosedComesToNothing() throws Exception {
        VodControllerFragment controller = playGreenValley().getVodController();
        // a tap on the picture brings up the controls
        if (!controller.controlsVisible) controller.onSingleTap();
        // Waits until the control bar fragment has its view before looking up the next button
        // inside it.
        View skip = NavigationVodTest.<View>await(() -> controller.controlBarFragment != null && controller.controlBarFragment.getView() != null
                ? controller.controlBarFragment.getView().findViewById(R.id.next_button) : null);
        skip.performClick();
        activity.onBackPressed();
        await(() -> find(activity, PlayBackFragment.class) == null ? true : null);
        // the skip's 800 ms run out after the player has gone
        idle(1000);
        // The player is still gone after the delay, so the pending skip did not bring it back.
        assertNull(find(activity, PlayBackFragment.class));
    }

    /** Signed in as an account that has bought nothing, Green Valley of New films tapped and playing (the films play 95 min, the ads 5 s). */
    PlayBackFragment playGreenValley() throws Exception {
        // The private dataSource field is read by reflection: sources whose path contains /vod-
        // get 5,700,000 ms, which is 95 × 60,000, and all others 5,000 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(
                ReflectionHelpers.<String>getField(source, "dataSource").contains("/vod-") ? 5700000 : 5000, 0));
        // Signs in to this account first and then opens with false, so open does not sign in with
        // PHONE on top of it.
        rule.signIn("0987000002", "minh-secret");
        activity = open(rule, false);
        // The callbacks are registered before the tap, so they are in place when the player's view
        // is created.
        giveSurfaces(activity);
        tap(filmsTab("New films"), "Green Valley");
        return playing(activity);
    }

    /** The window system gives the player's view its surface once the view is there. */
    public static void giveSurfaces(NavigationActivity activity) {
        // The true flag makes the callbacks recursive, so a PlayBackFragment nested in a page's
        // child fragment manager is caught too.
        activity.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle state) {
                if (f instanceof PlayBackFragment) {
                    ((PlayBackFragment) f).getVideoPlayback().surfaceCreated(new ShadowSurfaceView.FakeSurfaceHolder() {
                        // One Surface per holder, so every getSurface call returns the same
                        // object.
                        final Surface surface = new Surface(new SurfaceTexture(0));

                        @Override
                        public Surface getSurface() {
                            return surface;
                        }
                    });
                }
            }
        }, true);
    }

    /** The Films tab's tab of that name; its grid once it shows. */
    public LeafMenuFragment filmsTab(String name) throws Exception {
        // Clicks the Films bottom tab, waits for MenuVodTabFragment in contentsFrame, then clicks
        // the named inner tab and polls menuContentFrame.
        tab(activity.bottomTabs, "Films").view.performClick();
        MenuVodTabFragment films = await(Screens.shown(activity.getSupportFragmentManager(), R.id.contentsFrame, MenuVodTabFragment.class));
        tab(films.getView().findViewById(R.id.menuTabBar), name).view.performClick();
        return await(() -> {
            Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.menuContentFrame);
            // The leaf counts only once it has both an adapter and a view, since tap reads its
            // grid and items.
            return f instanceof LeafMenuFragment && ((LeafMenuFragment) f).adapter != null
                    && f.getView() != null ? (LeafMenuFragment) f : null;
        });
    }

    /**
     * Returns the first tab whose Menu tag has the given English name. A tab tagged with anything
     * other than a Menu fails the cast, and when no tab matches an AssertionError is thrown.
     */
    public static TabLayout.Tab tab(TabLayout tabs, String name) {
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (name.equals(((Menu) tabs.getTabAt(i).getTag()).getName("en"))) return tabs.getTabAt(i);
        }
        throw new AssertionError("no tab " + name);
    }

    /** Taps the poster of that title in the grid, once it shows. */
    public static void tap(LeafMenuFragment leaf, String title) throws Exception {
        GridView grid = leaf.getView().findViewById(R.id.contentsGridView);
        // Polls for the index of the first item with that English title; null keeps the wait going
        // until the grid holds it.
        int at = await(() -> {
            for (int i = 0; i < grid.getCount(); i++) {
                if (title.equals(((Vod) grid.getItemAtPosition(i)).getProgram().getTitle("en"))) return i;
            }
            return null;
        });
        // The grid is given a 1080 × 1920 layout so that it creates its child views; without this,
        // getChildAt would find no child to click.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        // getChildAt counts only visible children, so the item index is offset by the first
        // visible position: item 5 with first visible 2 is child 3.
        grid.performItemClick(grid.getChildAt(at - grid.getFirstVisiblePosition()), at, grid.getItemIdAtPosition(at));
    }

    /** The player once its film plays, its pre-roll shown to the end (the window gives the ad view its texture). */
    public static PlayBackFragment playing(NavigationActivity activity) throws Exception {
        return await(() -> {
            // Each poll moves the clock by 100 ms, so the 5,000 ms pre-roll set by playGreenValley
            // runs out after about 50 polls.
            idle(100);
            PlayBackFragment player = (PlayBackFragment) find(activity, PlayBackFragment.class);
            AdPlayerFragment ad = player == null ? null : player.getAdPlayerFragment();
            // When the ad's TextureView has no surface texture yet, its listener is called
            // directly with a 320 × 200 texture so the ad can play.
            if (ad != null && ad.textureView != null && ad.textureView.getSurfaceTexture() == null) {
                ad.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 200);
            }
            // The player is returned only after the ad fragment is gone and the player reports
            // playing.
            return player != null && ad == null && player.isPlaying() ? player : null;
        });
    }

    /** Runs the main looper and its clock on by millis. */
    static void idle(long millis) {
        // Runs the tasks posted to the main looper that fall due within the given milliseconds of
        // clock time.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    Vod vod(String id) {
        BackendRule.Answer<Object> answer = new BackendRule.Answer<>();
        // The repository answers into the Answer, and ok() gives the result, which is cast to Vod.
        ProgramRepository.getInstance().getVodById(id, answer);
        return (Vod) answer.ok();
    }

    /** The main screen as the start leaves it: menus loaded, then NavigationActivity. */
    static NavigationActivity open(BackendRule rule, boolean signedIn) {
        // Signing in comes before the menu load and before the activity is built, so both start in
        // the signed-in state.
        if (signedIn) rule.signIn(PHONE, "lan-secret");
        BackendRule.Answer<Object> menus = new BackendRule.Answer<>();
        MenuManager.getInstance().loadMenus(RuntimeEnvironment.getApplication(), menus);
        // Menus are loaded before the activity is built, so it starts with its menus in place.
        menus.ok();
        // setup() moves the activity through create, start and resume, and idling runs the work
        // those steps posted.
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** A fragment of the type shown anywhere in the activity's (or the fragment's) tree. */
    static Fragment find(Object host, Class<?> type) {
        // The host must be a Fragment or a NavigationActivity; any other object fails the cast.
        List<Fragment> fragments = host instanceof Fragment ? ((Fragment) host).getChildFragmentManager().getFragments()
                : ((NavigationActivity) host).getSupportFragmentManager().getFragments();
        for (Fragment f : fragments) {
            // Search is depth first: a fragment is returned only if it is added, yet the children
            // of every fragment are still searched, including fragments that did not match.
            if (type.isInstance(f) && f.isAdded()) return f;
            Fragment child = find(f, type);
            if (child != null) return child;
        }
        return null;
    }

    /** The texts of the text views shown in view's tree. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // isShown also checks the ancestors, so texts under a hidden parent are left out; buttons
        // count as TextViews and their labels are included.
        if (view instanceof TextView && view.isShown()) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    static <T> T await(Callable<T> found) throws Exception {
        // The deadline is Screens.WAIT of wall-clock time; each round idles the main looper, tries
        // once, then sleeps 5 ms.
        for (long end = System.currentTimeMillis() + Screens.WAIT; System.currentTimeMillis() < end; Thread.sleep(5)) {
            ShadowLooper.idleMainLooper();
            // Exceptions from the callable, such as a failed cast, end the wait straight away.
            T t = found.call();
            if (t != null) return t;
        }
        // Reached only when the callable returned null in every round.
        throw new AssertionError("not shown");
    }
}
