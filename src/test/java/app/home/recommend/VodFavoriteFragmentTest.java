package app.home.recommend;

import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentManager;

import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.sun.net.httpserver.HttpExchange;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;

import app.constants.CacheCleaner;
import app.remote.Screens;
import app.remote.ui.pad.RcuFragmentTest;
import stubs.backend.Backend;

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
        Screens.await(() -> favourites.adapter.getCount() == 2 ? true : null);
        favourites.editButton.performClick();
        favourites.gridView.performItemClick(null, 0, 0);
        favourites.deleteButton.performClick();
        Screens.await(() -> rule.backend.data.getAsJsonArray("accounts").get(0).getAsJsonObject()
                .getAsJsonArray("favorite_vods").size() == 1 ? true : null);
    }

    @Test
    public void aListAnsweredAfterTheGridWasLeftIsDropped() throws Exception {
        NavigationActivity activity = RcuFragmentTest.startSignedIn(rule);
        FragmentManager fm = activity.getSupportFragmentManager();
        okhttp3.Dispatcher calls = ((okhttp3.OkHttpClient) CacheCleaner.getRetrofitClient().getRetrofit().callFactory()).dispatcher();
        Screens.await(() -> calls.runningCallsCount() == 0 ? true : null);
        // the list's answer comes once the grid has gone
        CountDownLatch left = new CountDownLatch(1);
        Method handle = Backend.class.getDeclaredMethod("handle", HttpExchange.class);
        handle.setAccessible(true);
        rule.backend.server.createContext("/api1/users/favorites/vods", ex -> {
            try {
                left.await();
                handle.invoke(rule.backend, ex);
            } catch (InterruptedException | ReflectiveOperationException e) {
                throw new IOException(e);
            }
        });
        VodFavoriteFragment favourites = new VodFavoriteFragment();
        fm.beginTransaction().add(android.R.id.content, favourites).commitNow();
        fm.beginTransaction().remove(favourites).commitNow();
        left.countDown();
        Screens.await(() -> calls.runningCallsCount() == 0 ? true : null);
        Screens.pause();
        assertTrue(favourites.vodList.isEmpty());
    }
}
