package com.belretra.viettelphone.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import com.belretra.viettelphone.onme.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.home.ui.SearchFragment;
import app.home.ui.SearchVodFragment;
import app.remote.BackendRule;

/**
 * Search from the main screen's search box: a keyword submitted with the keyboard's search key
 * shows the backend's matching titles; no match shows the empty-result message.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationSearchTest {
    @Rule
    public BackendRule rule = new BackendRule();
    NavigationActivity activity;

    @Before
    public void openSearch() {
        activity = NavigationVodTest.open(rule, false);
        activity.showSearch();
    }

    void submit(String typed) {
        activity.searchEdit.setText(typed);
        activity.searchEdit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void aKeywordShowsTheMatchingTitles() throws Exception {
        submit("  valley ");
        assertEquals("valley", activity.searchEdit.getText().toString());
        SearchVodFragment vods = NavigationVodTest.await(() -> {
            SearchVodFragment f = (SearchVodFragment) NavigationVodTest.find(activity, SearchVodFragment.class);
            return f != null && f.adapter.getCount() > 0 ? f : null;
        });
        NavigationVodTest.await(() -> vods.gridView.getChildCount() > 0 ? vods : null);
        List<String> shown = NavigationVodTest.texts(vods.gridView);
        assertTrue(shown.toString(), shown.contains("Green Valley"));
        assertFalse(shown.toString(), shown.contains("River of Stars"));
    }

    @Test
    public void blankInputSendsNothingAndNoMatchShowsTheEmptyMessage() throws Exception {
        submit("   ");
        ShadowLooper.idleMainLooper();
        assertNull(NavigationVodTest.find(activity, SearchFragment.class));

        submit("zzzz");
        Toast toast = NavigationVodTest.await(ShadowToast::getLatestToast);
        assertEquals(activity.getString(R.string.empty_message_search_result),
                ((TextView) toast.getView().findViewById(R.id.message)).getText().toString());
        assertNull(NavigationVodTest.find(activity, SearchVodFragment.class));
    }
}
