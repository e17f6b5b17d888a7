/*
 * Supplies the pages of a fragment pager: one game fragment for each active home event banner,
 * using a banner list read from global info when the adapter is created. Each page is given the
 * banner one position before it, wrapping around.
 */
package app.home.adapter;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.belretra.viettelottcommons.GlobalInfo;
import com.belretra.viettelottcommons.resource.HomeEventBanner;

import java.util.ArrayList;

import app.datetime.Logger;
import app.home.game.HomeGameFragment;

public class HomeBannerPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * May be null; getCount treats null or empty as no pages.
     */
    public ArrayList<HomeEventBanner> banners = GlobalInfo.getActiveHomeEventBanners();

    public HomeBannerPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        if (banners == null || banners.size() == 0) {
            return 0;
        }
        return banners.size();
    }

    @Override
    public HomeGameFragment getItem(int position) {

        HomeGameFragment fragment = HomeGameFragment.newInstance();
        int size = banners.size();
        if (banners != null || banners.size() > 0) {
            // The index is shifted back by one and wrapped: with three banners, pages 0, 1 and 2
            // show banners 2, 0 and 1.
            fragment.setBanner(banners.get((position + size - 1) % size));
        }
        return fragment;
    }

    @Override
    public int getItemPosition(Object object) {
        Logger.log((Object) "TAG ", "TAG Game getItemPosition");
        // Makes the pager drop and rebuild every page whenever the data set changes, rather than
        // keep the fragments it already has.
        return FragmentStatePagerAdapter.POSITION_NONE;
    }
}
