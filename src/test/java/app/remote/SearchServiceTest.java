/*
 * Runs SearchService calls against the backend and checks the answers: results counted per type,
 * nothing for a blank query, popular keywords, title completions, and a history kept per signed-in
 * account that a guest can't read. Results come through Answer objects read with ok() or
 * error(status). Adding to the history takes no callback, so add() rereads the history until the
 * keyword sits at its head.
 */
package app.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.belretra.viettelottcommons.resource.SearchCompleteSuggestion;
import com.belretra.viettelottcommons.resource.SearchHistoryWord;
import com.belretra.viettelottcommons.resource.response.SearchCompletionListRes;
import com.belretra.viettelottcommons.resource.response.SearchKeywordHistoryListRes;
import com.belretra.viettelottcommons.resource.response.SearchKeywordListRes;
import com.belretra.viettelottcommons.resource.response.SearchResultRes;

import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.remote.BackendRule.Answer;

/**
 * Search through SearchService (and ApiClient's history entry) against the backend stand-in:
 * matches by title per type, an empty search, each account's history, popular keywords and
 * completions.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SearchServiceTest {
    @Rule
    public BackendRule server = new BackendRule();
    /**
     * One shared singleton serves every call in both tests.
     */
    final SearchService search = SearchService.getInstance();

    /**
     * Searches all four types at once, from keyboard input, starting at 0 with a page of
     * PAGE_SIZE, with null as the third argument.
     */
    SearchResultRes search(String q) {
        Answer<SearchResultRes> answer = new Answer<>();
        search.search(q, "movie,tvshow,channel,schedule", null, "keyboard", 0, SearchService.PAGE_SIZE, answer);
        return answer.ok();
    }

    @Test
    public void keywordsMatchTitlesPerTypeAndAnEmptySearchFindsNothing() {
        // Matching ignores case: HARBOUR finds three shows and no film, and the hit total counts
        // exactly those three.
        SearchResultRes harbour = search("HARBOUR");
        assertEquals(3, harbour.getSearchResultSize("tvshow"));
        assertEquals(0, harbour.getSearchResultSize("movie"));
        assertEquals(3, harbour.getHits().getTotal());
        SearchResultRes news = search("news");
        assertEquals(1, news.getSearchResultSize("channel"));
        assertTrue(news.getSearchResultSize("schedule") > 0);
        // A query of a single space finds nothing.
        assertEquals(0, search(" ").getHits().getTotal());

        // Searching harbour once more puts it first among the popular keywords, out of two listed.
        search("harbour");
        Answer<SearchKeywordListRes> popular = new Answer<>();
        search.getPopularKeywords(popular);
        assertEquals("harbour", popular.ok().getData().get(0).query);
        // popular.result is read directly because ok() was already read on the line above.
        assertEquals(2, popular.result.getData().size());

        Answer<SearchCompletionListRes> completions = new Answer<>();
        // The prefix riv completes to a single title.
        search.getSuggestions("riv", completions);
        ArrayList<SearchCompleteSuggestion> suggestions = completions.ok().getData();
        assertEquals(1, suggestions.size());
        assertEquals("River of Stars", suggestions.get(0).suggestion);
    }

    @Test
    public void eachAccountKeepsItsOwnHistoryNewestFirst() {
        Answer<SearchKeywordHistoryListRes> guest = new Answer<>();
        search.getSearchHistory(guest);
        // Without sign-in, reading the history fails with 401 and C0202.
        assertEquals("C0202", guest.error(401));

        server.signIn("0987000002", "minh-secret");
        add("river");
        add("harbour");
        // Adding river again moves it to the front without a duplicate, so the history still holds
        // two words.
        assertEquals(2, add("river").size());

        server.signIn("0987000001", "lan-secret");
        // A different account sees none of the other account's words.
        assertEquals(0, history().size());
        server.signIn("0987000002", "minh-secret");
        Answer<Object> cleared = new Answer<>();
        search.clearHistory(cleared);
        // Clearing empties the signed-in account's history.
        cleared.ok();
        assertEquals(0, history().size());
    }

    /** Adds keyword (sent without a callback) and waits until the history begins with it. */
    ArrayList<SearchHistoryWord> add(String keyword) {
        // The call returns before the word is stored. The loop therefore rereads the history up to
        // 200 times, and fails if the word never leads it.
        ApiClient.getInstance().addSearchHistory(keyword);
        for (int i = 0; i < 200; i++) {
            ArrayList<SearchHistoryWord> words = history();
            if (!words.isEmpty() && words.get(0).getKeyword().equals(keyword)) return words;
        }
        throw new AssertionError(keyword + " is not in the history");
    }

    /**
     * Reads the signed-in account's history words, newest first.
     */
    ArrayList<SearchHistoryWord> history() {
        Answer<SearchKeywordHistoryListRes> answer = new Answer<>();
        search.getSearchHistory(answer);
        return answer.ok().getData();
    }
}
