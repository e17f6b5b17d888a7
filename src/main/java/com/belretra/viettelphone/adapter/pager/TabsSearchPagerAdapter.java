/*
 * Pages search results as tabs, one page per SearchTabInfo in tabs, with getItem choosing the
 * fragment type by page index and handing it that tab's result. As the shown page changes, the
 * pager calls setPrimaryItem, and the adapter keeps the last shown page in currentItem so pages
 * that implement OnForegroundChangeListener learn when they come to or leave the front.
 * updateTabTitle rewrites a title directly in the tab strip's views, so the strip must already
 * have built its tab views.
 */
package com.belretra.viettelphone.adapter.pager;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.home.ui.SearchVodFragment;
import app.catchup.schedule.CatchUpScheduleFragment;
import app.search.model.SearchTabInfo;

import com.belretra.viettelphone.ui.fragment.channel.ChannelListFragment;
import com.belretra.viettelphone.ui.fragment.program.SearchProgramFragment;
import com.belretra.viettelphone.widget.tab.PagerSlidingTabStrip;

import java.util.List;

public class TabsSearchPagerAdapter extends FragmentStatePagerAdapter {

	public List<SearchTabInfo> tabs = null;
	public Context context = null;
	public PagerSlidingTabStrip tabStrip;

	public Object currentItem;

	public TabsSearchPagerAdapter(Context context, FragmentManager fm,
			List<SearchTabInfo> tabs, PagerSlidingTabStrip tabStrip) {
		super(fm);
		this.context = context;
		this.tabs = tabs;
		this.tabStrip = tabStrip;
	}

	/**
	 * Reads the strip's first child as the row of tab views and takes the tab view at position
	 * within it. The text is the title followed by tab.getPosition() in parentheses, so a title
	 * "Phim" with 12 becomes "Phim (12)".
	 */
	public void updateTabTitle(int position, SearchTabInfo tab) {
		LinearLayout line = (LinearLayout) this.tabStrip.getChildAt(0);
		TextView textView = (TextView) line.getChildAt(position);
		textView.setText(tab.getTitle() + " (" + tab.getPosition() + ")");
	}

	@Override
	public int getCount() {
		return tabs.size();
	}

	@Override
	public Fragment getItem(int position) {
		// Index 0 and indices 88 and 89 share the VOD result page, which is built with the tab's
		// label under the "category" argument. Any index not handled below gets null.
		if (position == 0 || position == 88 || position == 89) {
			Bundle args = new Bundle();
			args.putString("category", tabs.get(position).getLabel());

			SearchVodFragment fragment = (SearchVodFragment) Fragment.instantiate(this.context,
				SearchVodFragment.CLASS_NAME, args);
			fragment.setData(tabs.get(position).getResult());
			return fragment;
		} else if (position == 1) {
			CatchUpScheduleFragment fragment = (CatchUpScheduleFragment) Fragment.instantiate(this.context,
					CatchUpScheduleFragment.CLASS_NAME);
			fragment.showSearch(tabs.get(position).getResult(), true, false);
			return fragment;
		} else if (position == 2) {
			SearchProgramFragment fragment = (SearchProgramFragment) Fragment.instantiate(this.context,
					SearchProgramFragment.FRAGMENT_NAME);
			fragment.setSearchResult(tabs.get(position).getResult());
			return fragment;
		} else if (position == 3) {
			ChannelListFragment fragment = (ChannelListFragment) Fragment.instantiate(this.context,
					ChannelListFragment.CLASS_NAME);
			fragment.setSearchResult(tabs.get(position).getResult());
			return fragment;
		}

		return null;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		 return tabs.get(position).getTitle();
		 }

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		// The new page is told it is in front before the old page is told it left, and only when
		// the page really changed. On the first call currentItem is null, so only the new page is
		// notified.
		if (!object.equals(currentItem)) {
			if (object instanceof OnForegroundChangeListener) {
				((OnForegroundChangeListener) object).onForegroundChanged(true);
			}
			if (currentItem instanceof OnForegroundChangeListener) {
				((OnForegroundChangeListener) currentItem).onForegroundChanged(false);
			}
		}
		currentItem = object;
	}
	
	public interface OnForegroundChangeListener {
		void onForegroundChanged(boolean foreground);
	}

	/**
	 * Reporting POSITION_NONE for every page makes notifyDataSetChanged rebuild all pages through
	 * getItem instead of keeping the old fragments.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
