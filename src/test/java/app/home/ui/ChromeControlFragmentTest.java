package app.home.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.mediarouter.media.MediaControlIntent;
import androidx.mediarouter.media.MediaRouteDescriptor;
import androidx.mediarouter.media.MediaRouteProvider;
import androidx.mediarouter.media.MediaRouteProviderDescriptor;
import androidx.mediarouter.media.MediaRouter;

import java.lang.reflect.Field;

import app.remote.BackendRule;
import app.signup.MessageDialog;
import app.support.CastManager;
import app.support.ServerClock;

import com.belretra.viettelottcommons.manager.ChannelManager;
import com.belretra.viettelottcommons.manager.MenuManager;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.belretra.viettelphone.ui.activity.NavigationVodTest;
import com.belretra.viettelphone.ui.fragment.PlayBackFragment;
import com.google.android.gms.cast.MediaMetadata;
import com.belretra.viettelphone.ui.fragment.channel.ChannelListFragment;
import com.belretra.viettelphone.ui.fragment.channel.ScheduleTabNewUIFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import stubs.cast.Chromecast;

/**
 * Casting from the main screen to a Chromecast (stubs.cast.Chromecast) with a session connected: a
 * channel or a VOD handed to the cast is loaded on the remote player, the cast bar and the cast
 * controller show its title, and the controller's play, seek and channel keys reach the remote
 * player; an encrypted channel is refused with the app's notice; a past programme is cast, −30 s
 * seeks back from the position the device tells, and at its end the next programme is cast; the
 * controller's Stop Casting stops it and ends the session. A film or channel playing when a session
 * starts is loaded once, at the position it plays.
 */
@RunWith(RobolectricTestRunner.class)
public class ChromeControlFragmentTest {
    @Rule
    public BackendRule server = new BackendRule();

    private ActivityController<NavigationActivity> screen;
    private NavigationActivity activity;
    private Chromecast tv;

    @Before
    public void connect() throws ReflectiveOperationException {
        // the media router's global state, made by an earlier test, holds that test's framework MediaRouter
        Field global = MediaRouter.class.getDeclaredField("sGlobal");
        global.setAccessible(true);
        global.set(null, null);
        server.signIn("0987000001", "lan-secret");
        // What the start has loaded before the main screen opens
        BackendRule.Answer<Object> loaded = new BackendRule.Answer<>();
        MenuManager.getInstance().loadMenus(RuntimeEnvironment.getApplication(), loaded);
        loaded.ok();
        loaded = new BackendRule.Answer<>();
        ChannelManager.getInstance().loadChannels(loaded);
        loaded.ok();
        screen = Robolectric.buildActivity(NavigationActivity.class).setup();
        activity = screen.get();
        tv = new Chromecast(activity);
        tv.start(activity.sessionManagerListener);
        run(300);
    }

    @After
    public void disconnect() {
        activity.sessionManagerListener.onSessionEnded(tv, 0);
        MediaRouter.getInstance(activity).removeProvider(route);
        run(100);
        // its screens' receivers would hear the next test's broadcasts (LocalBroadcastManager is one for the JVM)
        screen.pause().stop().destroy();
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

    @Test
    public void pastProgrammeCastsRewindsAndTheNextFollowsAtItsEnd() {
        ScheduleTabNewUIFragment day = openYesterday();
        // the first past programme plays on the phone, the next one tapped goes to the cast
        tapProgramme(day, "Evening News");
        assertEquals(0, tv.player.requests.size());
        Schedule midday = tapProgramme(day, "Midday Headlines");
        assertTrue(last(), last().startsWith("load " + server.backend.baseUrl() + midday.getId() + ".m3u8?"));
        assertEquals("Midday Headlines", text(R.id.txtCastName));
        assertEquals(midday.getEnd() - midday.getStart(), tv.player.getMediaInfo().getStreamDuration());

        // +30 s twice on the controller, then -30 s on the cast bar from the position the device tells
        activity.findViewById(R.id.txtCastName).performClick();
        run(300);
        activity.findViewById(R.id.imvNext).performClick();
        run(100);
        activity.findViewById(R.id.imvNext).performClick();
        run(100);
        assertEquals("seek 60000", last());
        activity.findViewById(R.id.imvCloseChrome).performClick();
        tick();
        activity.findViewById(R.id.viewPrev).performClick();
        run(100);
        assertTrue(last(), last().startsWith("seek 3"));

        // the programme plays to its end: the next one is cast
        tv.player.seek(tv.player.getMediaInfo().getStreamDuration() - 500);
        for (int i = 0; i < 5 && !last().startsWith("load"); i++) tick();
        assertTrue(last(), last().startsWith("load " + server.backend.baseUrl() + midday.getId().replace("pg-n3", "pg-n4") + ".m3u8?"));
    }

    @Test
    public void stopCastingFromTheControllerStopsTheProgramme() {
        ScheduleTabNewUIFragment day = openYesterday();
        tapProgramme(day, "Evening News");
        tapProgramme(day, "Midday Headlines");
        assertEquals("load", untilRequest(0));

        // the device's route selected, the controller's cast button opens the casting dialog: Stop Casting stops the
        // programme, and no next one follows
        MediaRouter router = MediaRouter.getInstance(activity);
        router.addProvider(route);
        run(100);
        for (MediaRouter.RouteInfo info : router.getRoutes()) if ("Chromecast".equals(info.getName())) info.select();
        activity.findViewById(R.id.txtCastName).performClick();
        run(300);
        activity.getChromeFragment().getView().findViewById(R.id.media_route_button).performClick();
        run(300);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android.support.v7.mediarouter:MediaRouteControllerDialogFragment");
        dialog.getDialog().findViewById(R.id.btnStopCasting).performClick();
        tick();
        tick();
        assertEquals("stop", last());
        assertFalse(tv.player.hasMediaSession());
        assertTrue(router.getSelectedRoute().isDefault());
        // the route left ends the session: the cast bar goes with it
        assertEquals(View.GONE, activity.findViewById(R.id.chr_control_bar).getVisibility());
    }

    @Test
    public void aFilmPlayingIsLoadedOnceAtItsPositionWhenASessionStarts() throws Exception {
        activity.sessionManagerListener.onSessionEnded(tv, 0);
        // the film plays 95 min, the ad 5 s
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(
                ReflectionHelpers.<String>getField(source, "dataSource").contains("/vod-") ? 5700000 : 5000, 0));
        NavigationVodTest films = new NavigationVodTest();
        films.activity = activity;
        NavigationVodTest.giveSurfaces(activity);
        NavigationVodTest.tap(films.filmsTab("New films"), "Green Valley");
        PlayBackFragment player = NavigationVodTest.playing(activity);
        // 20 s into the film, a session starts
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);

        tv.start(activity.sessionManagerListener);
        untilRequest(0);
        run(1000);
        assertEquals(tv.player.requests.toString(), 1, tv.player.requests.size());
        assertTrue(last(), last().contains("/vod-free.m3u8?") && Math.abs(player.getCurrentPosition() - at()) < 1000);
    }

    @Test
    public void aChannelPlayingIsLoadedAtItsPlaceInTheProgrammeWhenASessionStarts() {
        castKidsClubAsASessionStarts();
        // the channel is loaded at the place its programme on air has reached
        long into = ServerClock.getInstance().currentServerMillis() - CastManager.getInstance().getChannelSchedule().getStart();
        assertTrue(last(), last().contains("/102.m3u8?") && Math.abs(into - at()) < 5000);
    }

    @Test
    public void aChannelPickedWhileCastingIsCast() {
        // News 24, under its group's header, tapped in the TV tab
        tap(castKidsClubAsASessionStarts().channelRecycler, 1);
        untilRequest(1);
        Schedule news = CastManager.getInstance().getChannelSchedule();
        // live, at the place its own programme on air has reached
        long into = ServerClock.getInstance().currentServerMillis() - news.getStart();
        assertTrue(last(), last().startsWith("load ") && last().contains("/101.m3u8?") && last().contains("TIMESHIFT=0") && Math.abs(into - at()) < 5000);
        assertEquals("ch-news", news.getChannel().getId());
        assertEquals(news.getTitle("en"), text(R.id.txtCastName));
    }

    /** Kids Club (under its group's header) tapped in the TV tab, then a session starts: the channel is loaded. */
    private ChannelListFragment castKidsClubAsASessionStarts() {
        activity.sessionManagerListener.onSessionEnded(tv, 0);
        activity.selectMenu(MenuManager.getInstance().getLiveMenu(), false);
        run(2000);
        ChannelListFragment list = (ChannelListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        tap(list.channelRecycler, 4);
        run(1000);
        tv.start(activity.sessionManagerListener);
        untilRequest(0);
        return list;
    }

    /** The device's route, as the cast framework offers it in the media router. */
    private final MediaRouteProvider route = new MediaRouteProvider(RuntimeEnvironment.getApplication()) {
        {
            IntentFilter remote = new IntentFilter();
            remote.addCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK);
            setDescriptor(new MediaRouteProviderDescriptor.Builder().addRoute(new MediaRouteDescriptor.Builder("chromecast", "Chromecast")
                    .addControlFilter(remote).setPlaybackType(MediaRouter.RouteInfo.PLAYBACK_TYPE_REMOTE).build()).build());
        }

        @Override
        public RouteController onCreateRouteController(String routeId) {
            return new RouteController() { };
        }
    };

    /** The TV tab's schedule of the first channel, yesterday. */
    private ScheduleTabNewUIFragment openYesterday() {
        activity.selectMenu(MenuManager.getInstance().getLiveMenu(), false);
        run(2000);
        ChannelListFragment list = (ChannelListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        tap(list.categoryRecycler, 1);
        run(1000);
        list.scheduleFragment.scheduleAdapter.dayActionListener.onPositionSelected(4);
        run(1000);
        return list.scheduleFragment;
    }

    /** A second of the player's clock. */
    private static void tick() {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        run(300);
    }

    /** Taps the programme in the day's list (a tap within a second of the last one is dropped). */
    private Schedule tapProgramme(ScheduleTabNewUIFragment day, String title) {
        List<Schedule> schedules = day.scheduleAdapter.getSchedules();
        for (int i = 0; i < schedules.size(); i++) {
            if (title.equals(schedules.get(i).getTitle())) {
                ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
                tap(day.recyclerView, i + 1);
                run(1000);
                return schedules.get(i);
            }
        }
        throw new AssertionError(title);
    }

    private static void tap(RecyclerView recycler, int position) {
        recycler.scrollToPosition(position);
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 1920);
        recycler.findViewHolderForAdapterPosition(position).itemView.performClick();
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

    /** The position (ms) the last request was loaded at. */
    private long at() {
        return Long.parseLong(last().substring(last().lastIndexOf(' ') + 1));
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
