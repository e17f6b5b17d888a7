/*
 * Checks that choosing a sort order on a category grid while its next page is still being fetched
 * leaves the grid with the two titles expected for the new order. The page size is cut to two so
 * that the first page fills the grid and a scroll to its end asks for more. A latch holds the
 * backend's answer to that request until the spinner selection has been made. tearDown puts back
 * the static page size and default sort, which would otherwise carry into later tests in the same
 * JVM.
 */
package app.home.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelphone.MainApp;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.belretra.viettelphone.ui.activity.NavigationVodTest;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import app.constants.CacheCleaner;
import app.core.common.AppConfig;
import app.remote.ProgramRepository;
import app.remote.Screens;

/**
 * A category's grid (the Films tab's New films, two films a page) sorted by the user.
 */
@RunWith(RobolectricTestRunner.class)
public class LeafMenuFragmentTest {
    /**
     * The rule whose answerAfter holds back the answer for a path until the given latch is counted
     * down, as this test uses it.
     */
    @Rule
    public Screens rule = new Screens();

    @After
    public void tearDown() {
        AppConfig.PAGE_SIZE = 20;
        MainApp.defaultSort = ProgramRepository.SortType.Recent;
    }

    @Test
    public void aSortChosenWhileTheNextPageLoadsListsTheGridInTheNewOrder() throws Exception {
        // Two items per page, so the first page alone fills the grid and reaching its end is what
        // triggers a second request.
        AppConfig.PAGE_SIZE = 2;
        NavigationActivity activity = Screens.openMain();
        Screens.pause();
        NavigationVodTest.tab(activity.bottomTabs, "Films").view.performClick();
        MenuVodTabFragment films = Screens.await(Screens.shown(activity.getSupportFragmentManager(), R.id.contentsFrame, MenuVodTabFragment.class));
        NavigationVodTest.tab(films.getView().findViewById(R.id.menuTabBar), "New films").view.performClick();
        // Returning null keeps the wait going; it ends only when the menu frame holds a
        // LeafMenuFragment whose adapter has exactly the first page of two items.
        LeafMenuFragment leaf = Screens.await(() -> {
            Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.menuContentFrame);
            return f instanceof LeafMenuFragment && ((LeafMenuFragment) f).adapter != null
                    && ((LeafMenuFragment) f).adapter.getCount() == 2 ? (LeafMenuFragment) f : null;
        });
        GridView grid = leaf.gridView;

        // the next page's answer comes once A ~ Z is chosen
        CountDownLatch sorted = new CountDownLatch(1);
        // The next-page request for this category stays unanswered until sorted is counted down.
        rule.answerAfter("/api1/contents/categories/cat-new/programs", sorted);
        // The shadow exposes the grid's scroll listener so the test drives it directly: first
        // visible 0, two visible and two in total mean the last item is on screen, and the idle
        // state then lets the fragment ask for the next page.
        AbsListView.OnScrollListener scroll = shadowOf(grid).getOnScrollListener();
        scroll.onScroll(grid, 0, 2, 2);
        scroll.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        ((Spinner) leaf.getView().findViewById(R.id.spinner)).setSelection(2);
        Screens.pause();
        // The held page is released only after the new sort was chosen, so it arrives late, while
        // the grid is already reordering.
        sorted.countDown();
        // Waiting until OkHttp has no running calls and the fragment is no longer loading makes
        // the assert see the final grid, not an in-between state.
        okhttp3.Dispatcher calls = ((okhttp3.OkHttpClient) CacheCleaner.getRetrofitClient().getRetrofit().callFactory()).dispatcher();
        Screens.await(() -> calls.runningCallsCount() == 0 && !leaf.loading ? true : null);
        assertEquals("[Green Valley, Night Train]", titles(grid).toString());
    }

    /**
     * Reads the English title of every item in the grid's adapter, in adapter order; each item
     * must be a Vod.
     */
    static List<String> titles(GridView grid) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            out.add(((Vod) grid.getAdapter().getItem(i)).getProgram().getTitle("en"));
        }
        return out;
    }
}
