/*
 * Starts the main screen signed in through RcuFragmentTest.startSignedIn and adds
 * VodFavoriteFragment over android.R.id.content. Results are read either from the fragment's
 * fields or from the rule's backend data, which holds each account's favourites as JSON. Every
 * wait polls through Screens.await.
 */
package app.home.recommend;

import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentManager;

import com.belretra.viettelphone.ui.activity.NavigationActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;

import app.remote.Screens;
import app.remote.ui.pad.RcuFragmentTest;

/**
 * The favourite VODs grid over the main screen: favourites deleted in its edit mode leave the
 * backend; the list answered once the grid has gone is dropped.
 */
@RunWith(RobolectricTestRunner.class)
public class VodFavoriteFragmentTest {
    @Rule
    public Screens rule = new Screens();

    @Test
    public void aFavouriteDeletedInEditModeLeavesTheBackend() throws Exception {
        NavigationActivity activity = RcuFragmentTest.startSignedIn(rule);
        VodFavoriteFragment favourites = new VodFavoriteFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, favourites).commitNow();
        // The signed-in account has two favourites, so the grid is ready once its adapter counts
        // 2.
        Screens.await(() -> favourites.adapter.getCount() == 2 ? true : null);
        favourites.editButton.performClick();
        // performItemClick with no view marks item 0 while in edit mode, and the delete button
        // then sends that removal.
        favourites.gridView.performItemClick(null, 0, 0);
        favourites.deleteButton.performClick();
        // The poll ends once the first account's favorite_vods array in the backend's JSON has
        // shrunk to one entry.
        Screens.await(() -> rule.backend.data.getAsJsonArray("accounts").get(0).getAsJsonObject()
                .getAsJsonArray("favorite_vods").size() == 1 ? true : null);
    }

    @Test
    public void aListAnsweredAfterTheGridWasLeftIsDropped() throws Exception {
        NavigationActivity activity = RcuFragmentTest.startSignedIn(rule);
        FragmentManager fm = activity.getSupportFragmentManager();
        // Start-up requests are let through first, so the hold below affects only the favourites
        // request.
        Screens.await(Screens.answered());
        // the list's answer comes once the grid has gone
        CountDownLatch left = new CountDownLatch(1);
        // The favourites answer is held until the latch counts down.
        rule.answerAfter("/api1/users/favorites/vods", left);
        VodFavoriteFragment favourites = new VodFavoriteFragment();
        fm.beginTransaction().add(android.R.id.content, favourites).commitNow();
        // The fragment is removed before its answer is released.
        fm.beginTransaction().remove(favourites).commitNow();
        left.countDown();
        Screens.await(Screens.answered());
        Screens.pause();
        // After that answer has been handled, vodList must still be empty: the result for a
        // removed grid is not added.
        assertTrue(favourites.vodList.isEmpty());
    }
}
