/*
 * Checks that a VodCardHolder reused between a film and a category shows only what it was last
 * bound to, even when the category's answer comes late. BackendRule.answerAfter holds the
 * category's programs request on a CountDownLatch. Each test binds twice, releases the latch,
 * waits until AppDataStore caches the category, and then reads the card's texts.
 */
package app.ui.holder;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.LayoutInflater;

import com.belretra.viettelottcommons.resource.Category;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelphone.onme.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.constants.CacheCleaner;
import app.core.common.AppConfig;
import app.remote.AppDataStore;
import app.remote.BackendRule;
import app.remote.ProgramRepository;
import app.remote.Screens;

import java.util.concurrent.CountDownLatch;


/**
 * A home row's card, shown for a film or for a category through the category's first program.
 */
@RunWith(RobolectricTestRunner.class)
public class VodCardHolderTest {
    @Rule
    public BackendRule rule = new BackendRule();

    Vod harbourLights;
    /**
     * A category with only its id set; its card needs the category's first program from the
     * backend.
     */
    Category newFilms = new Category();
    /** The category's first program is answered only once this is counted down. */
    CountDownLatch held = new CountDownLatch(1);
    /**
     * Built on a fresh item_campain_land view in setUp.
     */
    VodCardHolder card;

    @Before
    public void setUp() throws Exception {
        BackendRule.Answer<Object> film = new BackendRule.Answer<>();
        // The film comes from the backend before any request is held.
        ProgramRepository.getInstance().getVodById("vod-ep1", film);
        harbourLights = (Vod) film.ok();
        newFilms.setId("cat-new");
        // Removing cat-new from the shared cache forces a backend request for it on bind.
        AppDataStore.getInstance().vods.remove("cat-new");
        rule.answerAfter("/api1/contents/categories/cat-new/programs", held);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflated without a parent, inside a started activity's context.
        card = new VodCardHolder(inflater.inflate(R.layout.item_campain_land, null), inflater);
    }

    @Test
    public void aCardReusedForAFilmBeforeItsCategorysProgramArrivesKeepsTheFilmsTitle() throws Exception {
        card.bind(newFilms);
        card.bind(harbourLights);
        held.countDown();
        // Waits until no HTTP call is running and the category is cached, so the late answer has
        // been handled before the title is read.
        okhttp3.Dispatcher calls = ((okhttp3.OkHttpClient) CacheCleaner.getRetrofitClient().getRetrofit().callFactory()).dispatcher();
        Screens.await(() -> calls.runningCallsCount() == 0 && AppDataStore.getInstance().containsVod("cat-new") ? true : null);
        // The film's title in the app language is still shown after the category's answer arrives.
        assertEquals(harbourLights.getProgram().getTitle(AppConfig.language), card.titleView.getText().toString());
    }

    @Test
    public void aFilmsCardReusedForACategoryShowsNoneOfTheFilmWhileTheCategorysProgramLoads() throws Exception {
        card.bind(harbourLights);
        card.bind(newFilms);
        // The texts are read before the latch is released, while the category is still loading;
        // both must be empty, showing nothing of the film.
        String title = card.titleView.getText().toString(), runtime = card.subinfoView.getText().toString();
        held.countDown();
        Screens.await(() -> AppDataStore.getInstance().containsVod("cat-new") ? true : null);
        assertEquals("", title);
        assertEquals("", runtime);
    }

    @After
    public void tearDown() {
        // Drops cat-new from the shared cache so later tests request it again.
        AppDataStore.getInstance().vods.remove("cat-new");
    }
}
