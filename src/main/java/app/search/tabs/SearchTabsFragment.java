/*
 * Builds the search results screen with four tabs, for VOD, catch-up, programmes and channels.
 * Each tab is a SearchTabInfo pairing a title, a fragment class, the shared search result and a
 * type key. newInstance stores the result and starting tab in static fields, which initTabs reads
 * when the base onCreate runs. Because those fields are static, the latest call applies to every
 * instance.
 */
package app.search.tabs;

import app.catchup.schedule.CatchUpScheduleFragment;
import app.home.ui.SearchVodFragment;
import app.search.model.SearchTabInfo;

import com.belretra.viettelottcommons.resource.response.SearchResultRes;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.ui.fragment.channel.ChannelListFragment;
import com.belretra.viettelphone.ui.fragment.program.SearchProgramFragment;
import com.belretra.viettelphone.widget.tab.OnPageChangeCompleteListener;

import java.util.ArrayList;

public class SearchTabsFragment extends TabsFragment {

    public static int TAB_VOD = 0;
    public static int TAB_CATCHUP = 1;
    public static int TAB_PROGRAM = 2;
    public static int TAB_CHANNEL = 3;
    // schedule hits are listed on the programme tab
    public static int TAB_SCHEDULE = 2;

    public static int pendingTab;

    public static SearchResultRes searchResult;
    public static int initialTab;

    public static final SearchTabsFragment newInstance(SearchResultRes searchResult,
                                                       int initialPage) {
        SearchTabsFragment fragment = new SearchTabsFragment();
        SearchTabsFragment.searchResult = searchResult;
        SearchTabsFragment.initialTab = initialPage;
        return fragment;
    }

    @Override
    public void setupPageListener() {
        tabStrip.setOnPageChangeCompleteListener(new OnPageChangeCompleteListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                try {
                    // The selection hook runs after each scroll-state change, and any exception it
                    // throws is dropped.
                    onPageSelected(viewPager.getCurrentItem());
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public void initTabs() {
        // Must be set here because the base onCreateView moves the pager to initialPage.
        initialPage = initialTab;
        try {
            // The order of the adds fixes the tab positions 0 to 3, the TAB_* constants.
            tabItems = new ArrayList<>();
            tabItems.add(new SearchTabInfo(getResources().getString(R.string.search_single_vod),
                    SearchVodFragment.class, SearchTabsFragment.searchResult, "tvshow"));
            tabItems.add(new SearchTabInfo(getResources().getString(R.string.search_catchup),
                    CatchUpScheduleFragment.class, SearchTabsFragment.searchResult, "catchup"));
            tabItems.add(new SearchTabInfo(getResources().getString(R.string.search_program),
                    SearchProgramFragment.class, SearchTabsFragment.searchResult, "schedule"));
            tabItems.add(new SearchTabInfo(getResources().getString(R.string.search_channel),
                    ChannelListFragment.class, SearchTabsFragment.searchResult, "channel"));
            // Reached only when all four adds succeed; an exception leaves tabsLoaded unchanged
            // and tabItems possibly partly filled.
            setTabsLoaded(true);
        } catch (Exception e) {
        }
    }

    @Override
    public void onPageSelected(int position) {
    }

}
