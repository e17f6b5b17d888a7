/*
 * Checks that errors from the like and favourite requests still reach the main screen when they
 * arrive after the info panel has been removed. A signed-in user opens a VOD's detail, and the
 * test waits for the panel and the session's favourites. It then holds both backend answers behind
 * one latch, clicks like and favourite, removes the panel, and only then releases the latch so
 * both requests fail with status 500. The message is read through the activity's fragment manager,
 * not the panel.
 */
package app.playback2;

import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.ui.activity.NavigationActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;

import app.remote.BackendRule;
import app.remote.ProgramRepository;
import app.remote.Screens;
import app.support.AppSession;

/**
 * The information panel under a VOD's player: a like and a favourite the backend refuses once the
 * panel has gone are still told on the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SingleInfoFragmentTest {
    @Rule
    public Screens rule = new Screens();

    @Test
    public void aLikeAndAFavouriteRefusedAfterThePanelWasLeftAreStillTold() throws Exception {
        rule.signIn("0987000001", "lan-secret");
        NavigationActivity activity = Screens.openMain();
        BackendRule.Answer<Object> vod = new BackendRule.Answer<>();
        ProgramRepository.getInstance().getVodById("vod-free", vod);
        activity.showVodDetail((Vod) vod.ok());
        // The panel is used only once it has a view and the favourites are loaded, so the
        // favourite click acts on a known state.
        SingleInfoFragment info = Screens.await(() -> {
            Fragment page = activity.getPlaybackFragment();
            SingleInfoFragment f = page instanceof PlaybackFragment ? ((PlaybackFragment) page).playlistFragment : null;
            return f != null && f.getView() != null && AppSession.getInstance().isFavoriteLoaded() ? f : null;
        });
        // both answers come once the panel has gone
        CountDownLatch left = new CountDownLatch(1);
        String refused = "{\"error\": {\"status\": 500, \"code\": \"E0500\", \"message\": \"Try again later\"}}";
        // Both paths share one latch, so a single countDown releases both refusals together, each
        // with status 500 and the same body.
        rule.answerAfter("/api1/contents/programs/vod-free/likes", left, 500, refused);
        rule.answerAfter("/api1/users/favorites/vods", left, 500, refused);
        Screens.pause();
        info.getView().findViewById(R.id.layoutLike).performClick();
        Screens.pause();
        info.getView().findViewById(R.id.layoutFavorite).performClick();
        // commitNow removes the panel at once, so it is surely gone before the latch opens; a
        // plain commit would run later on the looper.
        info.getParentFragmentManager().beginTransaction().remove(info).commitNow();
        left.countDown();
        // startsWith lets the shown text carry more after the server's message.
        assertTrue(Screens.message(activity.getSupportFragmentManager()).startsWith("Try again later"));
    }
}
