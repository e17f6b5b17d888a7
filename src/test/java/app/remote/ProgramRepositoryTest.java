/*
 * Loads categories, programs, series and recommendations from the local backend and checks their
 * ids and order. The first test walks from the sub-categories of cat-films to cat-new. It lists
 * cat-new's three programs alphabetically and then paged by recency, fetches programs by ids and
 * shows that an unknown id gives 404. The second starts from an episode to reach its series and
 * episodes, then gets the related programs, photos, trailers and recommendations of vod-free. ids
 * is shared with ContentApiManagerTest to compare program lists by id.
 */
package app.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.belretra.viettelottcommons.resource.PhotoRes;
import com.belretra.viettelottcommons.resource.Series;
import com.belretra.viettelottcommons.resource.TrailerRes;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.resource.response.CategoryInfo;
import com.belretra.viettelottcommons.resource.response.CategoryListRes;
import com.belretra.viettelottcommons.resource.response.ProgramList;
import com.belretra.viettelottcommons.resource.response.TrendingRes;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.remote.BackendRule.Answer;

/**
 * VODs, series and episodes, related and recommended programs and categories through
 * ProgramRepository, UrlOpener and CategoryLoader against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProgramRepositoryTest {
    @Rule
    public BackendRule server = new BackendRule();
    final ProgramRepository programs = ProgramRepository.getInstance();

    /**
     * Maps the VODs to their ids in the backend's order, so the assertions check order as well as
     * content.
     */
    static ArrayList<String> ids(ProgramList list) {
        ArrayList<String> ids = new ArrayList<>();
        for (Vod vod : list.getData()) ids.add(vod.getId());
        return ids;
    }

    @Test
    public void aCategoryListsItsProgramsSortedAndPaged() {
        Answer<CategoryListRes> subs = new Answer<>();
        CategoryLoader.getInstance().loadCategoryList("cat-films", 0, subs);
        assertEquals(2, subs.ok().getTotal());
        Answer<CategoryInfo> info = new Answer<>();
        // The first sub-category's id is passed on, and cat-films' first sub-category is cat-new.
        CategoryLoader.getInstance().loadCategoryInfo(subs.result.getData().get(0).getCategoryId(), info);
        assertEquals("cat-new", info.ok().getCategory().getId());

        Answer<ProgramList> abc = new Answer<>();
        // In ABC order the three programs of cat-new come back, and the list also carries the id
        // of the category it came from.
        programs.loadPrograms("cat-new", 0, ProgramRepository.SortType.ABC, abc);
        assertEquals(Arrays.asList("vod-free", "vod-night", "vod-paid"), ids(abc.ok()));
        assertEquals("cat-new", abc.result.getCategoryId());
        Answer<ProgramList> page = new Answer<>();
        // With the extra arguments 1 and 1, a single program comes back, vod-free, while the total
        // still counts all three.
        programs.loadPrograms("cat-new", 1, 1, ProgramRepository.SortType.Recent, page);
        assertEquals(3, page.ok().getTotal());
        assertEquals(Arrays.asList("vod-free"), ids(page.result));

        Answer<ProgramList> byIds = new Answer<>();
        // Ids come back in the order asked for, here not the category's order.
        programs.getProgramsByIds(new ArrayList<>(Arrays.asList("vod-paid", "vod-ep1")), byIds);
        assertEquals(Arrays.asList("vod-paid", "vod-ep1"), ids(byIds.ok()));
        Answer<Vod> missing = new Answer<>();
        programs.getVodById("vod-none", missing);
        // vod-none is not in the backend, so the answer is an error with status 404.
        missing.error(404);
    }

    @Test
    public void aSeriesHasItsEpisodesAndAProgramItsRelatedPhotosAndTrailers() {
        Answer<Vod> episode = new Answer<>();
        programs.getVodById("vod-ep2", episode);
        Vod vod = episode.ok();
        assertEquals("Harbour Lights 2", vod.getProgram().getTitle("en"));
        Answer<Series> series = new Answer<>();
        // The series and its episodes are looked up from the episode's Vod: vod-ep2 belongs to
        // series-harbour, which has three episodes.
        programs.getSeriesInfo(vod, series);
        assertEquals("series-harbour", series.ok().getId());
        Answer<ProgramList> episodes = new Answer<>();
        programs.loadEpisodes(vod, 0, episodes);
        assertEquals(Arrays.asList("vod-ep1", "vod-ep2", "vod-ep3"), ids(episodes.ok()));
        Answer<ProgramList> firstTwo = new Answer<>();
        // A limit of 2 trims the same series to two programs.
        UrlOpener.getInstance().getSeriesProgramList(vod, 2, firstTwo);
        assertEquals(2, firstTwo.ok().getData().size());

        Answer<Vod> free = new Answer<>();
        programs.getVodById("vod-free", free);
        Answer<ProgramList> related = new Answer<>();
        // Up to 5 related programs are asked for, and vod-free has two: vod-paid, then vod-night.
        UrlOpener.getInstance().getRelatedPrograms(free.ok(), 5, related);
        assertEquals(Arrays.asList("vod-paid", "vod-night"), ids(related.ok()));
        Answer<PhotoRes> photos = new Answer<>();
        programs.getPhotos("vod-free", photos);
        assertEquals(2, photos.ok().getTotal());
        Answer<TrailerRes> trailers = new Answer<>();
        programs.getTrailers("vod-free", trailers);
        assertEquals("ONME_TRAILER_FREE", trailers.ok().getData().get(0).getPid());

        Answer<ProgramList> recommended = new Answer<>();
        UrlOpener.getInstance().getRecommendPrograms(recommended);
        assertEquals(Arrays.asList("vod-paid", "vod-ep1"), ids(recommended.ok()));
        Answer<TrendingRes> trending = new Answer<>();
        // Asks for similar items in cat-series; three come back, and the first title starts with
        // Harbour.
        UrlOpener.getInstance().requestRecommendation("cat-series", "similar", trending);
        assertEquals(3, trending.ok().getDp().getItemList().getItems().size());
        assertTrue(trending.result.getDp().getItemList().getItems().get(0).getTitle().startsWith("Harbour"));
    }
}
