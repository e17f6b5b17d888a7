/*
 * Supplies the pages of the search view pager: a recent-searches page followed by a top-keywords
 * page while showRecentSearch is on, otherwise only the top-keywords page. Every getItem call
 * builds a fresh fragment wired to the shared callback. getItemPosition returns POSITION_NONE, so
 * each notifyDataSetChanged rebuilds all pages and a change in page count takes effect.
 */
package app.search.pager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.core.common.AppConfig;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelphone.ui.fragment.search.RecentSearchFragment;
import com.belretra.viettelphone.ui.fragment.search.TopKeyWordSearchFragment;

import java.util.ArrayList;

/**
 * Pager adapter for search view pager
 */

public class SearchPagerAdapter extends FragmentStatePagerAdapter {

  public static final int MAX_PAGE_WIDTH = 800;

  private WindmillCallback callback = null;
  private Context context;


  private boolean showRecentSearch;
  private ArrayList<String> recentKeywords;

  public SearchPagerAdapter(Context context, FragmentManager fm, WindmillCallback callback) {
    super(fm);
    this.callback = callback;
    this.context = context;
  }

  @Override
  public int getCount() {
    if (showRecentSearch) {
      return 2;
    } else {
      return 1;
    }
  }

  @Override
  public Fragment getItem(int position) {
    if (showRecentSearch) {
      if (position == 0) {
        RecentSearchFragment fragment = new RecentSearchFragment();
        fragment.setCallback(callback);
        if (recentKeywords != null) {
          fragment.setRecentSearches(recentKeywords);
        }
        // A click in the recent-searches page hides that page and rebuilds the pager, leaving only
        // the top-keywords page.
        fragment.setClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            showRecentSearch = false;
            notifyDataSetChanged();
          }
        });
        return fragment;
      } else {
        TopKeyWordSearchFragment fragment = new TopKeyWordSearchFragment();
        fragment.setCallback(callback);
        return fragment;
      }
    } else {
      TopKeyWordSearchFragment fragment = new TopKeyWordSearchFragment();
      fragment.setCallback(callback);
      return fragment;
    }
  }

  /**
   * Page 0 is narrowed to two thirds of AppConfig.screenWidth, taken relative to the real display
   * width; the division by 3 is integer division done before the float cast. With screenWidth 1080
   * and a display width of 1080, this gives 720/1080 ≈ 0.667. The context must be an Activity for
   * the cast to succeed.
   */
  @Override
  public float getPageWidth(int pos) {
    if (pos == 0) {
      Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
      Point size = new Point();
      display.getSize(size);
      return (float) (AppConfig.screenWidth * 2 / 3) / size.x;
    }
    return super.getPageWidth(pos);
  }

  public void setShowRecentSearch(boolean showRecentSearch) {
    this.showRecentSearch = showRecentSearch;
    notifyDataSetChanged();
  }

  /**
   * Null or empty lists are ignored and leave the current pages unchanged; a non-empty list is
   * stored and switches the recent-searches page on.
   */
  public void setRecentKeywords(ArrayList<String> recentKeywords) {
    if (recentKeywords == null || recentKeywords.size() == 0) {
      return;
    }
    this.recentKeywords = recentKeywords;
    this.showRecentSearch = true;
    notifyDataSetChanged();
  }

  @Override
  public int getItemPosition(Object object) {
    return POSITION_NONE;
  }
}
