/*
 * Drives three paths to the set-top box through the real activity: a live channel is pushed and a
 * box VOD pulled back, a VOD detail is pushed, and an episode found by search is pushed. Each test
 * starts a local SetTopBox on a free port, points IETP at it with no host address, then signs in
 * and pairs the TV before any screen opens. tapTitle opens the sync dialog, which must resolve
 * IETP.hostAddress to loopback. The await helpers pump the main looper until the box reports the
 * expected id, and find walks nested child fragment managers.
 */
package app.player.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;

import androidx.fragment.app.Fragment;

import app.catchup.schedule.ChannelPlaybackFragment;
import app.home.ui.SearchVodFragment;
import app.player.quality.SyncDialogFragment;
import app.playback.controller.LivePlaybackFragment;
import app.playback2.PlaybackFragment;
import app.remote.BackendRule;
import app.remote.ProgramRepository;
import app.remote.Screens;
import app.remote.ui.pad.RcuFragmentTest;

import com.belretra.viettelottcommons.IETP.IETP;
import com.belretra.viettelottcommons.loader.FrontEndLoader;
import com.belretra.viettelottcommons.manager.ChannelManager;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.belretra.viettelphone.ui.fragment.PlayBackFragment;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.stb.SetTopBox;

/**
 * Send to TV and take from TV from the player: a tap on the player's title bar opens the
 * set-top-box dialog, which learns the paired box's address from the backend (no remote opened
 * before), pushes what the phone plays to the stand-in box or pulls what the box plays.
 */
@RunWith(RobolectricTestRunner.class)
public class StbPlaybackFragmentTest {
    /**
     * A fresh backend per test, passed to RcuFragmentTest.startSignedIn so the activity signs in
     * against it.
     */
    @Rule
    public BackendRule server = new BackendRule();
    private SetTopBox box;
    private NavigationActivity activity;

    @Before
    public void startBox() throws Exception {
        // The box gets IETP's app key and the three channel ids the tests may push.
        box = new SetTopBox(IETP.APP_KEY, Arrays.asList("ch-news", "ch-kids", "ch-sport"));
        // start(0) binds a free port and returns it, and IETP is pointed at that port.
        IETP.port = box.start(0);
        // With no host address, the dialog has to look it up again, so tapTitle can check what it
        // found.
        IETP.hostAddress = null;
        activity = RcuFragmentTest.startSignedIn(server);
        BackendRule.Answer<Object> pair = new BackendRule.Answer<>();
        // Pairs the signed-in account with the TV; ok() waits on the main looper and fails the
        // test on an error.
        FrontEndLoader.getInstance().pairTv("482913", pair);
        pair.ok();
    }

    @After
    public void stopBox() throws Exception {
        IETP.dispose();
        box.stop();
        // the main screen loaded the channels into the shared list
        ChannelManager.getInstance().clear();
    }

    @Test
    public void aPlayingChannelGoesToTheBoxAndWhatTheBoxPlaysComesBack() throws Exception {
        // Opening a channel product from the shared ChannelManager list starts the channel page.
        activity.onChannelProductSelected(ChannelManager.getInstance().getChannelProduct("ch-kids"));
        // The lambda returns null until the channeltag fragment holds a player whose controller is
        // live and already has its title bar.
        LivePlaybackFragment live = Screens.await(() -> {
            Fragment tv = activity.getSupportFragmentManager().findFragmentByTag("channeltag");
            PlayBackFragment player = tv == null ? null : ((ChannelPlaybackFragment) tv).getPlaybackFragment();
            return player != null && player.getController() instanceof LivePlaybackFragment
                    && ((LivePlaybackFragment) player.getController()).titleBarFragment != null
                    ? (LivePlaybackFragment) player.getController() : null;
        });
        // Push sends the phone's channel, so the box should then report ch-kids.
        tapTitle(live, live.titleBarFragment).pushButton.performClick();
        await(() -> "ch-kids".equals(box.getChannelId()));

        // The box plays vod-paid under product prod-paid-single at 600, giving the pull something
        // to bring back.
        box.watchVod("vod-paid", "prod-paid-single", 600);
        tapTitle(live, live.titleBarFragment).pullButton.performClick();
        // Pulling opens a PlaybackFragment in the overlay frame, and its VOD must be the one the
        // box plays.
        PlaybackFragment page = Screens.await(() -> {
            Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.overlayFrame);
            return f instanceof PlaybackFragment ? (PlaybackFragment) f : null;
        });
        assertEquals("vod-paid", page.vod.getProgram().getId());
    }

    @Test
    public void aPlayingVodGoesToTheBox() throws Exception {
        // Fetches vod-free from the backend before opening its detail; ok() fails the test if the
        // fetch errs.
        BackendRule.Answer<Object> answer = new BackendRule.Answer<>();
        ProgramRepository.getInstance().getVodById("vod-free", answer);
        activity.showVodDetail((Vod) answer.ok());
        // The controller may sit inside other fragments, hence the recursive find, and it counts
        // as ready once its title bar exists.
        VodControllerFragment vod = Screens.await(() -> {
            Fragment f = find(activity.getSupportFragmentManager().getFragments(), VodControllerFragment.class);
            return f != null && ((VodControllerFragment) f).titleBarFragment != null ? (VodControllerFragment) f : null;
        });
        tapTitle(vod, vod.titleBarFragment).pushButton.performClick();
        await(() -> "vod-free".equals(box.getProgramId()));
        // Besides the id, the box must be in its VOD state.
        assertEquals(SetTopBox.STATE_VOD, box.getState());
    }

    @Test
    public void anEpisodeFoundBySearchGoesToTheBox() throws Exception {
        Screens.pause();
        activity.findViewById(R.id.btnSearch).performClick();
        activity.searchEdit.setText("harbour");
        // IME_ACTION_SEARCH submits the query as the keyboard's search key would.
        activity.searchEdit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Waits until the grid has laid out a child, so getChildAt(0) below is not null.
        SearchVodFragment found = Screens.await(() -> {
            Fragment f = find(activity.getSupportFragmentManager().getFragments(), SearchVodFragment.class);
            return f != null && ((SearchVodFragment) f).gridView.getChildCount() > 0 ? (SearchVodFragment) f : null;
        });
        Screens.pause();
        // Taps the first result at position 0; with this data it opens vod-ep1, which the last
        // wait checks.
        found.gridView.performItemClick(found.gridView.getChildAt(0), 0, 0);
        VodControllerFragment vod = Screens.await(() -> {
            Fragment f = find(activity.getSupportFragmentManager().getFragments(), VodControllerFragment.class);
            return f != null && ((VodControllerFragment) f).titleBarFragment != null ? (VodControllerFragment) f : null;
        });
        tapTitle(vod, vod.titleBarFragment).pushButton.performClick();
        await(() -> "vod-ep1".equals(box.getProgramId()));
    }

    /** Taps the player's title bar; the set-top-box dialog opens once the box's address is known. */
    SyncDialogFragment tapTitle(Fragment controller, Fragment titleBar) throws Exception {
        Screens.pause();
        titleBar.getView().performClick();
        // The dialog is two levels down, under the controller's StbPlaybackFragment, and sync
        // returns null until both exist.
        SyncDialogFragment dialog = Screens.await(() -> (SyncDialogFragment) sync(controller));
        // The box runs in this JVM, so the address learnt for it is loopback.
        assertEquals("127.0.0.1", IETP.hostAddress);
        return dialog;
    }

    /**
     * Depth-first over fragments and their children, returning the first added instance of type or
     * null; a match that is not added is passed over, but its children are still searched.
     */
    static Fragment find(java.util.List<Fragment> fragments, Class<?> type) {
        for (Fragment f : fragments) {
            if (type.isInstance(f) && f.isAdded()) return f;
            Fragment child = find(f.getChildFragmentManager().getFragments(), type);
            if (child != null) return child;
        }
        return null;
    }

    /** Runs the main looper until the box has what it was sent (Screens.WAIT at most). */
    static void await(java.util.function.BooleanSupplier done) {
        // The condition is checked before each slice, so one already true returns at once.
        for (long end = System.currentTimeMillis() + Screens.WAIT; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            RcuFragmentTest.run(20);
        }
        // Rechecked after the loop so a timeout fails as an assertion instead of passing silently.
        assertTrue(done.getAsBoolean());
    }

    /**
     * Null when either the StbPlaybackFragment or its dialog is not attached yet.
     */
    static Fragment sync(Fragment controller) {
        Fragment stb = controller.getChildFragmentManager().findFragmentByTag(StbPlaybackFragment.CLASS_NAME);
        return stb == null ? null : stb.getChildFragmentManager().findFragmentByTag(SyncDialogFragment.CLASS_NAME);
    }
}
