/*
 * A RecyclerView row that shows an auto-scrolling banner pager with a dot indicator, taking its
 * pages from session promotion data or from global placements. The constructor attaches the page
 * listener and reports the first page. It then uses placement pages when placements are enabled
 * and the home page index is 1, and default promotions otherwise. Each newly selected page is
 * looked up by position in the auth or plain promotion list and sent to tracking when the session
 * marks it for reporting. configureLooping derives cycling and indicator visibility from the
 * adapter count, and the owner starts or stops scrolling through startAutoScroll and
 * stopAutoScroll.
 */
package app.home.campaign;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.remote.ApiClient;
import app.home.adapter.PromotionPagerAdapter;
import app.home.ui.HomeFragment2;
import app.support.AppSession;

import app.core.common.AppConfig;

import com.belretra.viettelottcommons.GlobalInfo;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.ui.customview.circleIndicator.CircleIndicator;
import com.belretra.viettelphone.ui.customview.loopviewpager.LoopViewPager;

public class PromotionViewHolder extends RecyclerView.ViewHolder {
    /**
     * Starts at -1 so the first selection, including position 0, is never skipped as a repeat.
     */
    public int currentPosition = -1;
    /**
     * Chooses the auth or plain promotion list and reportable flag when a page is selected.
     */
    public boolean requiresAuth;

    public LoopViewPager viewPager;
    public CircleIndicator indicator;
    public PromotionPagerAdapter pagerAdapter = null;
    public LayoutInflater inflater;

    public PromotionViewHolder(View itemView, LayoutInflater inflater, FragmentManager manager, View.OnClickListener clickListener, boolean requiresAuth) {
        super(itemView);

        this.inflater = inflater;

        viewPager = itemView.findViewById(R.id.vp_promation);
        indicator = itemView.findViewById(R.id.indicator);

        pagerAdapter = new PromotionPagerAdapter(manager, clickListener);
        // Must be set before the next call, because onPageSelected reads it. The field initializer
        // has already created pageChangeListener by this point.
        this.requiresAuth = requiresAuth;
        viewPager.addOnPageChangeListener(pageChangeListener);
        // Fires the selection handler once by hand, since adding a listener does not report the
        // page that is already current.
        pageChangeListener.onPageSelected(viewPager.getCurrentItem());

        if (AppConfig.placementEnabled && HomeFragment2.currentPage == 1) {
            setupPlacementPager();
        } else {
            setupDefaultPager();
        }

    }

    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Ignore a repeated selection of the current page.
            if (position == currentPosition) {
                return;
            }
            currentPosition = position;
            String itemId = requiresAuth ? AppSession.getInstance().getAuthPromotionAt(position) : AppSession.getInstance().getPromotionAt(position);
            selectItem(PromotionViewHolder.this, itemId, position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Here looping is configured before the adapter is attached, the reverse of the order in
     * setupDefaultPager and setupPlacementPager.
     */
    private void setupPromotionPager() {
        pagerAdapter.setItems(AppSession.getInstance().getPromotionPages());
        configureLooping();
        viewPager.setAdapter(pagerAdapter);
        viewPager.setInterval(2000);
        viewPager.setAutoScrollDurationFactor(5.0);
        indicator.setViewPager(viewPager);
    }

    private void setupDefaultPager() {
        // With no default promotions, pager and indicator are hidden and the adapter is left
        // untouched.
        if (!AppSession.getInstance().hasDefaultPromotions()) {
            viewPager.setVisibility(View.GONE);
            indicator.setVisibility(View.GONE);
            return;
        } else {
            viewPager.setVisibility(View.VISIBLE);
            indicator.setVisibility(View.VISIBLE);
        }
        pagerAdapter.setItems(AppSession.getInstance().getDefaultPromotions());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setInterval(2000);
        viewPager.setAutoScrollDurationFactor(5.0);
        // Runs after the interval is set, so for one page or fewer it overrides the settings above
        // with no cycling and no auto scroll.
        configureLooping();
        indicator.setViewPager(viewPager);
    }

    private void setupAltPager() {
        pagerAdapter.setItems(AppSession.getInstance().getAltPromotions());
        configureLooping();
        viewPager.setAdapter(pagerAdapter);
        viewPager.setInterval(2000);
        viewPager.setAutoScrollDurationFactor(5.0);
        indicator.setViewPager(viewPager);
    }

    private void setupPlacementPager() {
        // A null or empty placement list hides the banner, the same as the default pager does when
        // it has no promotions.
        if (GlobalInfo.placements == null || GlobalInfo.placements.isEmpty()) {
            viewPager.setVisibility(View.GONE);
            indicator.setVisibility(View.GONE);
            return;
        } else {
            viewPager.setVisibility(View.VISIBLE);
            indicator.setVisibility(View.VISIBLE);
        }
        pagerAdapter.setItems(GlobalInfo.placements);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setInterval(2000);
        viewPager.setAutoScrollDurationFactor(5.0);
        configureLooping();
        indicator.setViewPager(viewPager);
    }

    private void configureLooping() {
        // With three pages the indicator shows and the pager cycles with boundary looping. With
        // one page or none the indicator becomes INVISIBLE, keeping its layout space, and
        // scrolling stops.
        if (pagerAdapter.getCount() > 1) {
            indicator.setVisibility(View.VISIBLE);
            viewPager.setInterval(2000);
            viewPager.setAutoScrollDurationFactor(5.0);
            viewPager.setCycle(true);
            viewPager.setBoundaryLooping(true);
        } else {
            indicator.setVisibility(View.INVISIBLE);
            viewPager.stopAutoScroll();
            viewPager.setCycle(false);
            viewPager.setSlideBorderMode(LoopViewPager.SLIDE_BORDER_MODE_NONE);
            viewPager.setBoundaryLooping(false);
        }
    }

    public void removePageListener() {
        if (pageChangeListener != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
    }

    public void startAutoScroll() {
        if (viewPager == null) return;
        // Skips only a single-page adapter; a count of zero, or of two and more, starts auto
        // scroll.
        if (pagerAdapter != null && pagerAdapter.getCount() != 1) {
            viewPager.startAutoScroll();
            Log.e("devtrace", " startAutoScroll");

        }
    }

    public void stopAutoScroll() {
        if (viewPager != null) {
            viewPager.stopAutoScroll();
            Log.e("devtrace", " stopAutoScroll");

        }
    }

    /**
     * Picks auth items when the session has auth promotions, else plain items, unless
     * placement-only mode sends both cases to the default pager. The indicator is set from the
     * session count, and configureLooping then sets it again from the adapter count.
     */
    public void bindPromotions() {
        if (AppSession.getInstance().hasAuthPromotions()) {
            if (AppConfig.isPlacementOnly) {
                setupDefaultPager();
                return;
            }
            pagerAdapter.setItems(AppSession.getInstance().getAuthItems());
            if (AppSession.getInstance().getAuthCount() <= 1) {
                indicator.setVisibility(View.GONE);
            } else {
                indicator.setVisibility(View.VISIBLE);
            }
            indicator.setViewPager(viewPager);
            configureLooping();
        } else {
            if (AppConfig.isPlacementOnly) {
                setupDefaultPager();
                return;
            }
            pagerAdapter.setItems(AppSession.getInstance().getItems());
            int currentCount = AppSession.getInstance().getCount();
            if (currentCount <= 1) {
                indicator.setVisibility(View.GONE);
            } else {
                indicator.setVisibility(View.VISIBLE);
            }
            // With exactly one page, boundary looping is turned off before the indicator is
            // attached.
            if (currentCount == 1) {
                viewPager.setBoundaryLooping(false);
            }
            indicator.setViewPager(viewPager);
            configureLooping();
        }
    }

    /**
     * Static entry used by the page listener; it forwards to handleSelectedItem.
     */
    public static void selectItem(PromotionViewHolder holder, String id, int position) {
        holder.handleSelectedItem(id, position);
    }

    /**
     * A null id means no promotion at that position, so nothing is reported.
     */
    private void handleSelectedItem(String id, int position) {
        if (id == null) {
            return;
        }
        // Only invoke reporting API if an event has been marked as report-worthy.
        if (AppSession.getInstance().getReportMap().containsKey(id)) {
            if (AppSession.getInstance().getReportMap().get(id)) {
                // Need to check if we are checking an item on the main pager or on the auth pager.
                if (requiresAuth && AppSession.getInstance().isAuthReportable()) {
                    reportItem(id);
                } else if (!requiresAuth && AppSession.getInstance().isReportable()) {
                    reportItem(id);
                }
            }
        }
    }

    /**
     * Sends the promotion id to the tracking endpoint.
     */
    private void reportItem(String id) {
        if (id == null) {
            return;
        }
        ApiClient.getInstance().sendTracking(id);
    }
}
