/*
 * Base fragment for a sliding tab strip over a ViewPager. Subclasses fill tabItems and initialPage
 * in initTabs, which onCreate calls before the view exists. onCreateView then builds the pager
 * adapter from those items, links the strip, installs the page listener and selects initialPage.
 * Subclasses override onPageSelected to react to the current page.
 */
package app.search.tabs;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.datetime.FontUtil;
import app.search.model.SearchTabInfo;

import com.belretra.viettelphone.adapter.pager.TabsSearchPagerAdapter;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.widget.tab.OnPageChangeCompleteListener;
import com.belretra.viettelphone.widget.tab.PagerSlidingTabStrip;

import java.util.List;

public class TabsFragment extends Fragment {

    public Bundle savedState;
    public ViewPager viewPager = null;
    public PagerSlidingTabStrip tabStrip = null;
    public List<SearchTabInfo> tabItems = null;
    public TabsSearchPagerAdapter pagerAdapter = null;
    public Context context = null;
    public String pageTitle = "";
    public Spinner spinner = null;
    public boolean tabsEnabled = true;
    /**
     * Written through setTabsLoaded; nothing in this class reads it.
     */
    public boolean tabsLoaded = false;
    public int initialPage = 0;

    public void setTabItems(List<SearchTabInfo> list) {
        tabItems = list;
    }

    public void setTabsLoaded(boolean loaded) {
        tabsLoaded = loaded;
    }


    public List<SearchTabInfo> getTabItems() {
        return tabItems;
    }

    public void setupPageListener() {
        tabStrip.setOnPageChangeCompleteListener(new OnPageChangeCompleteListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                try {
                    onPageSelected(viewPager.getCurrentItem());
                } catch (Exception e) {
                }
            }

        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initTabs runs before super.onCreate so tabItems is filled when onCreateView builds the
        // adapter; a null list there throws.
        initTabs();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with no parent, so the root's layout parameters from the XML are not applied.
        View tabsView = inflater.inflate(R.layout.slid_tab_layout, null);

        // A clickable root consumes touches so they do not fall through to views underneath.
        tabsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Do nothing.
            }
        });
        tabStrip = tabsView.findViewById(R.id.tabs);
        viewPager = tabsView.findViewById(R.id.pager);
        pagerAdapter = new TabsSearchPagerAdapter(getActivity(), getChildFragmentManager(), tabItems, tabStrip);
        viewPager.setAdapter(pagerAdapter);
        // Keeps every page except the current one alive offscreen. With four tabs the limit is 3,
        // so no tab fragment is destroyed while swiping.
        viewPager.setOffscreenPageLimit(tabItems.size() - 1);
        tabStrip.setViewPager(viewPager);
        tabStrip.setTypeface(FontUtil.getTypeface(getString(R.string.font_Roboto)),
                Typeface.BOLD);
        setupPageListener();
        // Set after the strip is linked so the strip highlights the initial tab.
        viewPager.setCurrentItem(initialPage);
        tabStrip.updateTabs();
        return tabsView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Default hook that does nothing; subclasses override it.
     */
    public void onPageSelected(int position) {

    }

    /**
     * Default leaves tabItems null, which onCreateView cannot handle, so subclasses must fill it
     * here.
     */
    public void initTabs() {


    }

}
