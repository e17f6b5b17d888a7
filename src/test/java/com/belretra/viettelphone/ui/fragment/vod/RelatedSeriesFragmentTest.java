/*
 * Fetches three films by id through the repository and stores two of them as the related list of
 * the first, which is the series. It then opens the related-series fragment on the main screen and
 * waits until its child related fragment has built at least one row. The test taps the row's
 * second poster and checks that the click callback received that film. tearDown clears the related
 * cache, because it lives in a static helper and would outlast the test.
 */
package com.belretra.viettelphone.ui.fragment.vod;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.belretra.viettelphone.util.DetailUtil;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.remote.BackendRule;
import app.remote.ProgramRepository;
import app.remote.Screens;

import java.util.ArrayList;
import java.util.List;

/**
 * The related films of a series, from the related list kept for it.
 */
@RunWith(RobolectricTestRunner.class)
public class RelatedSeriesFragmentTest {
    @Rule
    public Screens rule = new Screens();

    @Test
    public void theKeptRelatedFilmsAreShownAndATappedOneIsOpened() throws Exception {
        Vod series = vod("vod-ep1");
        ArrayList<Vod> related = new ArrayList<>();
        related.add(vod("vod-free"));
        related.add(vod("vod-paid"));
        DetailUtil.putRelatedVods(series.getId(), related);
        List<Vod> tapped = new ArrayList<>();
        NavigationActivity activity = Screens.openMain();
        // tapped::add is the click callback, so every tapped film is collected in order.
        RelatedSeriesFragment fragment = RelatedSeriesFragment.newInstance(series, tapped::add);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        // Returns null until the child fragment exists, its layout is built and it has a row,
        // which keeps await polling.
        RelatedFragment shown = Screens.await(() -> {
            RelatedFragment f = (RelatedFragment) fragment.getChildFragmentManager().findFragmentById(fragment.contentLayout.getId());
            return f != null && f.contentLayout != null && f.contentLayout.getChildCount() > 0 ? f : null;
        });
        // one row of two posters (a gap between them)
        ViewGroup row = (ViewGroup) shown.contentLayout.getChildAt(0);
        // Three children are poster, gap and poster, so index 2 is the second related film,
        // "vod-paid".
        assertEquals(3, row.getChildCount());
        row.getChildAt(2).performClick();
        assertEquals("vod-paid", tapped.get(0).getId());
    }

    @After
    public void tearDown() {
        DetailUtil.clearRelatedCache();
    }

    /**
     * Loads the film synchronously through an Answer and casts the result to Vod.
     */
    Vod vod(String id) {
        BackendRule.Answer<Object> answer = new BackendRule.Answer<>();
        ProgramRepository.getInstance().getVodById(id, answer);
        return (Vod) answer.ok();
    }
}
