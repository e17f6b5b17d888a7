package app.player.playback;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.player.quality.SyncDialogFragment;
import app.playback2.PlaybackFragment;
import app.remote.BackendRule;
import app.remote.ui.pad.RcuFragmentTest;

import com.belretra.viettelottcommons.IETP.IETP;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.ui.activity.NavigationActivity;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.stb.SetTopBox;

/**
 * Take-from-TV: the player's set-top-box dialog pulls what the stand-in box reports it is playing
 * and the phone opens that program.
 */
@RunWith(RobolectricTestRunner.class)
public class StbPlaybackFragmentTest {
    @Rule
    public BackendRule server = new BackendRule();
    private SetTopBox box;

    @Before
    public void startBox() throws Exception {
        box = new SetTopBox(IETP.APP_KEY, Arrays.asList("ch-news", "ch-kids", "ch-sport"));
        IETP.port = box.start(0);
        IETP.hostAddress = null;
    }

    @After
    public void stopBox() throws Exception {
        IETP.dispose();
        box.stop();
        // the main screen loaded the channels into the shared list
        com.belretra.viettelottcommons.manager.ChannelManager.getInstance().clear();
    }

    @Test
    public void pullOpensTheProgramTheBoxIsPlaying() {
        box.watchVod("vod-paid", "prod-paid-single", 600);
        NavigationActivity activity = RcuFragmentTest.startSignedIn(server);
        // the remote learns the paired box's address and opens the session
        RcuFragmentTest.openRemote(server, activity);

        // as the player adds it, with no content of its own to push
        Fragment stb = Fragment.instantiate(activity, StbPlaybackFragment.CLASS_NAME, new Bundle());
        activity.getSupportFragmentManager().beginTransaction().add(stb, StbPlaybackFragment.CLASS_NAME).commitNow();
        SyncDialogFragment dialog = (SyncDialogFragment) stb.getChildFragmentManager()
                .findFragmentByTag(SyncDialogFragment.CLASS_NAME);
        dialog.pullButton.performClick();
        RcuFragmentTest.run(1500);

        Fragment player = activity.getSupportFragmentManager().findFragmentById(R.id.overlayFrame);
        assertEquals("vod-paid", ((PlaybackFragment) player).vod.getProgram().getId());
    }
}
