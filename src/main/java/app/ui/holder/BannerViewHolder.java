/*
 * Sets up a looping banner pager inside a list row. The constructor sizes the pager to the
 * configured banner height and attaches a HomeBannerPagerAdapter built from the given
 * FragmentManager. It starts automatic paging only when more than one active event banner exists.
 */
package app.ui.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.common.AppConfig;
import app.home.adapter.HomeBannerPagerAdapter;

import com.belretra.viettelottcommons.GlobalInfo;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.ui.customview.loopviewpager.LoopViewPager;

public class BannerViewHolder extends RecyclerView.ViewHolder {

  public HomeBannerPagerAdapter pagerAdapter;
  public LoopViewPager viewPager;
  public LayoutInflater inflater;

  public BannerViewHolder(View itemView, LayoutInflater inflater, FragmentManager fragmentManager) {
    super(itemView);
    this.inflater = inflater;

    viewPager = itemView.findViewById(R.id.loopPagerGameBanner);

    // Auto scroll starts only with two or more banners, so with one banner or none the pager stays
    // still; 3000 is passed as the interval.
    if(GlobalInfo.getActiveHomeEventBanners().size() > 1) {
      viewPager.startAutoScroll(3000);
      viewPager.setAutoScrollDurationFactor(5);
    }

    viewPager.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        AppConfig.bannerHeight));
    pagerAdapter = new HomeBannerPagerAdapter(fragmentManager);
    bindPager(itemView, fragmentManager);
  }


  private void bindPager(View container, FragmentManager fragmentManager) {
    // When banners are disabled or none are active, the pager keeps the visibility set by the
    // layout; otherwise it is made visible. The adapter is attached in both cases.
    if(AppConfig.bannerDisabled||GlobalInfo.getActiveHomeEventBanners().size() <= 0){

    }else{
      viewPager.setVisibility(View.VISIBLE);
    }

    viewPager.setAdapter(pagerAdapter);
  }
}
