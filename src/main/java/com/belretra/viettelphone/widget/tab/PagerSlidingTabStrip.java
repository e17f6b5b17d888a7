/*
 * Keeps a row of text tabs in step with a ViewPager. setViewPager registers a page-change listener
 * on the pager and builds one tab per adapter page. Tapping a tab moves the pager, and each page
 * selection moves the selected state back onto the tabs. Both setTypeface and setViewPager rebuild
 * the row through updateTabs. The row changes only when updateTabs runs, so a later change to the
 * adapter's pages needs another call. The complete listener hears only the pager's idle scroll
 * state.
 */
package com.belretra.viettelphone.widget.tab;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Tabs with the pager's page titles in a row that scrolls sideways; its first child is the row.
 * A tap opens the tab's page. The complete listener is told each time the pager settles.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * Created in the constructor, so it is never null; it holds one TextView per page.
     */
    private final LinearLayout tabsContainer;
    private ViewPager viewPager;
    private OnPageChangeCompleteListener completeListener;
    private Typeface typeface;
    /**
     * Passed with the typeface to each tab's setTypeface; it stays NORMAL until setTypeface is
     * called.
     */
    private int typefaceStyle = Typeface.NORMAL;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Filling the viewport stretches the row to the strip's width, so the weight-1 tabs split
        // the whole width when they fit.
        setFillViewport(true);
        tabsContainer = new LinearLayout(context);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnPageChangeCompleteListener(OnPageChangeCompleteListener listener) {
        completeListener = listener;
    }

    public void setTypeface(Typeface typeface, int style) {
        this.typeface = typeface;
        this.typefaceStyle = style;
        updateTabs();
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the highlight in step whether the page changed by swipe, by a tab tap or
                // by setCurrentItem.
                select(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Only the settled state is forwarded; dragging and settling states are dropped,
                // and nothing is sent while no listener is set.
                if (state == ViewPager.SCROLL_STATE_IDLE && completeListener != null) {
                    completeListener.onPageScrollStateChanged(state);
                }
            }
        });
        // If the pager has no adapter yet, the row stays empty until updateTabs is called again.
        updateTabs();
    }

    /** Rebuilds the tabs from the pager's adapter. */
    public void updateTabs() {
        // Clearing first keeps repeated calls from stacking duplicate tabs.
        tabsContainer.removeAllViews();
        if (viewPager == null || viewPager.getAdapter() == null) return;
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setText(adapter.getPageTitle(i));
            tab.setTypeface(typeface, typefaceStyle);
            // A final copy per iteration gives each click listener its own page index.
            final int position = i;
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 gives each tab an equal share: with three pages, each takes a
            // third of the row.
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        // Rebuilt tabs start unselected, so the pager's current page is marked again here.
        select(viewPager.getCurrentItem());
    }

    private void select(int position) {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            // When position is in range, exactly one tab ends up selected; an out-of-range
            // position leaves every tab unselected.
            tabsContainer.getChildAt(i).setSelected(i == position);
        }
    }
}
