package com.belretra.viettelphone.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.widget.GridView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.catchup.schedule.ChannelPlaybackFragment;
import app.core.common.application.MainApplication;
import app.playback.controller.LivePlaybackFragment;
import app.player.playback.VodControllerFragment;
import app.player.quality.VideoQualityDialog;
import app.remote.BackendRule;
import app.remote.ProgramRepository;
import app.remote.Screens;
import app.signup.MessageDialog;

import com.belretra.media.AltiPlayer;
import com.belretra.viettelottcommons.manager.ChannelManager;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.playback.fragment.AdPlayerFragment;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.belretra.viettelphone.ui.activity.NavigationVodTest;
import com.belretra.viettelphone.ui.activity.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The player as the main screen opens it: a channel chosen on NavigationActivity opens
 * ChannelPlaybackFragment, whose PlayBackFragment plays the stream that LivePlaybackFragment
 * prepares with the backend stand-in, on AltiPlayer over Robolectric's MediaPlayer (each stream 5 s
 * long on the looper's clock).
 */
@RunWith(RobolectricTestRunner.class)
public class PlayBackFragmentTest {
    @Rule
    public BackendRule server = new BackendRule();

    /** The streams the player opened. */
    final List<String> opened = new ArrayList<>();
    boolean unreachable;
    NavigationActivity activity;

    @Before
    public void setUp() throws Exception {
        // as in a new run of the app (an earlier test's dialog may have left it set)
        MainApplication.alertShown = false;
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            opened.add(ReflectionHelpers.<String>getField(source, "dataSource"));
            if (unreachable) {
                // as MediaPlayer.setDataSource throws for a stream it can't reach
                PlayBackFragmentTest.<RuntimeException>sneaky(new IOException("unreachable"));
            }
            return new ShadowMediaPlayer.MediaInfo(5000, 0);
        });
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = await(() -> shadowOf(splash).getNextStartedActivity());
        activity = Robolectric.buildActivity(NavigationActivity.class, next).setup().get();
        // the start's calls, made as a guest, are answered before the user signs in
        await(Screens.answered());
        server.signIn("0987000002", "minh-secret");
        NavigationVodTest.giveSurfaces(activity);
    }

    @After
    public void forgetChannels() {
        // the channel played here is not the next test's current channel
        ChannelManager.getInstance().clear();
    }

    @Test
    public void aChannelPlaysAfterItsPreRollAndItsEndClosesThePlayer() throws Exception {
        activity.onChannelProductSelected(ChannelManager.getInstance().getChannelProduct("ch-news"));
        PlayBackFragment player = await(() -> player(true));
        assertTrue(player.getController() instanceof LivePlaybackFragment);

        // The backend's GLB host serves the channel's service id with the request id it issued.
        assertEquals(1, opened.size());
        String host = "http://127.0.0.1:" + server.backend.server.getAddress().getPort();
        assertTrue(opened.get(0), opened.get(0).matches(host + "/101\\.m3u8\\?AdaptiveType=HLS&VOD_RequestID=live-\\w+&TIMESHIFT=0"));

        // Once the picture shows, the channel's pre-roll plays over the paused channel.
        AdPlayerFragment ad = await(() -> player.getAdPlayerFragment() != null && player.getAdPlayerFragment().textureView != null
                ? player.getAdPlayerFragment() : null);
        assertTrue(player.isPlayerPaused());
        // (the window system makes the ad view's texture available)
        ad.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 200);
        assertTrue(server.backend.ads.hits.contains("video decision cp-news"));
        await(() -> player.getAdPlayerFragment() == null && player.isPlaying() ? true : null);
        assertTrue(server.backend.ads.hits.toString(), server.backend.ads.hits.contains("video-2 impression"));

        // The stream's end reaches the live controller, which closes the player.
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("channeltag") == null ? true : null);
        assertEquals(0, AltiPlayer.getInstanceCount());
    }

    @Test
    public void aStreamThatCannotBeOpenedIsAskedForOnceMoreThenShowsTheNetworkError() throws Exception {
        unreachable = true;
        activity.onChannelProductSelected(ChannelManager.getInstance().getChannelProduct("ch-kids"));
        PlayBackFragment player = await(() -> player(false));
        MessageDialog dialog = await(() -> (MessageDialog) player.getChildFragmentManager().findFragmentByTag(MessageDialog.TAG));

        assertEquals(activity.getString(R.string.error_h1001) + "\n(ID:H1001)", dialog.getArguments().getString(MessageDialog.ARG_MESSAGE));
        // the picked channel's stream; the live retry prepared it again: a second request id
        assertTrue(opened.get(0), opened.get(0).contains("/102.m3u8?"));
        assertEquals(2, opened.size());
        assertTrue(!opened.get(0).equals(opened.get(1)));
        assertTrue(!player.isPlaying() && !player.isLoading());
    }

    @Test
    public void aQualityChosenInTheDialogSwitchesTheRendition() throws Exception {
        BackendRule.Answer<Object> vod = new BackendRule.Answer<>();
        ProgramRepository.getInstance().getVodById("vod-ep1", vod);
        activity.showVodDetail((Vod) vod.ok());
        VodControllerFragment controller = await(() -> {
            Fragment f = find(activity.getSupportFragmentManager(), VodControllerFragment.class);
            VodControllerFragment c = (VodControllerFragment) f;
            return c != null && c.playbackFragment != null && c.playbackFragment.isPrepared()
                    && c.controlBarFragment != null && c.controlBarFragment.getView() != null ? c : null;
        });
        controller.controlBarFragment.getView().findViewById(R.id.ratio_button).performClick();
        VideoQualityDialog dialog = await(() -> (VideoQualityDialog) activity.getFragmentManager().findFragmentByTag(VideoQualityDialog.CLASS_NAME));
        GridView qualities = dialog.getDialog().findViewById(R.id.ratioList);
        // automatic, then the master playlist's two renditions
        assertEquals(3, qualities.getAdapter().getCount());
        qualities.performItemClick(null, 2, 2);
        String host = "http://127.0.0.1:" + server.backend.server.getAddress().getPort();
        assertEquals(host + "/vod-ep1/720.m3u8", opened.get(opened.size() - 1));
    }

    static Fragment find(FragmentManager fm, Class<?> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f) && f.isAdded()) return f;
            Fragment child = find(f.getChildFragmentManager(), type);
            if (child != null) return child;
        }
        return null;
    }

    /** The channel screen's player (once it has prepared its stream, if prepared). */
    PlayBackFragment player(boolean prepared) {
        Fragment overlay = activity.getSupportFragmentManager().findFragmentByTag("channeltag");
        PlayBackFragment player = overlay == null ? null : ((ChannelPlaybackFragment) overlay).getPlaybackFragment();
        return player != null && (player.isPrepared() || !prepared) ? player : null;
    }

    /** Runs the main looper (its clock 100 ms a step) until what is awaited is there. */
    static <T> T await(Callable<T> what) throws Exception {
        for (long end = System.currentTimeMillis() + Screens.WAIT; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            T found = what.call();
            if (found != null) {
                return found;
            }
        }
        throw new AssertionError("timed out");
    }

    @SuppressWarnings("unchecked")
    static <E extends Throwable> void sneaky(Throwable e) throws E {
        throw (E) e;
    }
}
