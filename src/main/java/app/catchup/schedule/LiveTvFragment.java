/*
 * Builds a two-page pager inside this fragment, channel list first and schedule second, once
 * ChannelManager has channels, loading them first if needed. Swiping is turned off, so two tab
 * labels switch pages and restyle themselves. The channel list reports a picked channel up to a
 * parent HomeTabFragment. Its viewpager update listener tells the schedule page which channel to
 * show and moves to it. onActivityCreated sets the order: bind views, then load channels, then
 * build the adapter.
 */
package app.catchup.schedule;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.core.common.application.MainApplication;
import app.datetime.FontUtil;
import app.home.ui.VodDetailFragment;
import app.model.HomeTabFragment;
import app.support.ReservationManager;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.manager.ChannelManager;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelottcommons.widget.FontTextView;
import com.belretra.viettelphone.adapter.channel.CustomViewPager;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.ui.fragment.channel.ChannelListFragment;
import com.belretra.viettelphone.ui.fragment.channel.ScheduleFragment;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class LiveTvFragment extends VodDetailFragment {


    /**
     * Page indices; they hold only because setupAdapter adds the channel list before the schedule
     * page.
     */
    private static final int CHANNEL_TAB = 0;
    private static final int SCHEDULE_TAB = 1;


    CustomViewPager viewPager;

    FontTextView channelListLabel;
    FontTextView scheduleLabel;
    ImageView channelListIndicator;
    ImageView scheduleIndicator;

    /**
     * Null until channels are loaded and setupAdapter runs, which the channel tab click checks
     * before touching any page.
     */
    private LiveTvPagerAdapter pagerAdapter;

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_channel_info, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // bindViews must run first because setupAdapter puts the adapter on the viewPager found
        // there.
        bindViews(rootView);
        loadChannels();
    }

    /**
     * viewPager is used without a null check, so the layout must contain viewpager_liveTV, while
     * the two labels get the click listener only if present.
     */
    private void bindViews(View view) {
        viewPager = view.findViewById(R.id.viewpager_liveTV);
        // With paging turned off through setPagingEnabled(false), pages change through
        // setCurrentItem calls from the tab labels and from the channel list's update listener.
        viewPager.setPagingEnabled(false);
        channelListLabel = view.findViewById(R.id.txt_channel_list);
        scheduleLabel = view.findViewById(R.id.txt_schedule);
        channelListIndicator = view.findViewById(R.id.imv_channel_list_seclected_icon);
        scheduleIndicator = view.findViewById(R.id.imv_schedule_selected_icon);
        if (null != channelListLabel) {
            channelListLabel.setOnClickListener(tabClickListener);
        }
        if (null != scheduleLabel) {
            scheduleLabel.setOnClickListener(tabClickListener);
        }
    }

    /**
     * Only one tab looks selected: true selects the channel list and deselects the schedule, false
     * does the reverse.
     */
    private void updateTabs(boolean channelListSelected) {
        setTabStyle(channelListLabel, channelListSelected, channelListIndicator);
        setTabStyle(scheduleLabel, !channelListSelected, scheduleIndicator);
    }

    /**
     * Leaves both views untouched unless both exist. An unselected indicator is set GONE, so it
     * gives up its space in the layout.
     */
    private void setTabStyle(FontTextView label,
                boolean isSelected,
                ImageView indicator) {
        if (label != null && indicator != null) {
            if (isSelected) {
                label.setTextColor(Color.WHITE);
                label.setTypeface(FontUtil.getTypeface(getString(R.string.font_B)));
                indicator.setVisibility(View.VISIBLE);
            } else {
                label.setTextColor(getResources().getColor(R.color.text_deactive));
                label.setTypeface(FontUtil.getTypeface(getString(R.string.font_M)));
                indicator.setVisibility(View.GONE);
            }
        }
    }

    private void setupAdapter(ViewPager parentViewPager) {
        // Pages are managed by the child fragment manager, so they belong to this fragment, and
        // listeners are attached each time the adapter is built, whether the pages are new or
        // restored.
        pagerAdapter = new LiveTvPagerAdapter(getChildFragmentManager());

        ChannelListFragment channelListFragment = new ChannelListFragment();
        ScheduleFragment scheduleFragment = new ScheduleFragment();
        // Pages that the pager restores after a recreation are taken again, so they get the
        // listeners below and getFragment returns the pages shown.
        for (Fragment page : getChildFragmentManager().getFragments()) {
            if (page instanceof ChannelListFragment) channelListFragment = (ChannelListFragment) page;
            if (page instanceof ScheduleFragment) scheduleFragment = (ScheduleFragment) page;
        }

        channelListFragment.setChannelSelectedListener(new ChannelListFragment.OnChannelSelected() {
            @Override
            public void onChannelSelected(ChannelProduct product, Schedule schedule) {
                onProductSelected(product, schedule);
            }
        });
        pagerAdapter.addItem(channelListFragment, "");

        channelListFragment.setViewpagerUpdateListener(new ChannelListFragment.OnViewpagerUpdateListener() {
            @Override
            public void onViewpagerUpdate(int position, String channelName) {
                // The schedule page is looked up by index when the callback fires rather than
                // captured, so it is whatever sits at SCHEDULE_TAB; the channel name is passed
                // before the page switch and the tab restyle.
                ScheduleFragment scheduleFragment = (ScheduleFragment) pagerAdapter.getFragment(SCHEDULE_TAB);
                scheduleFragment.onChannelSelected(channelName);
                viewPager.setCurrentItem(SCHEDULE_TAB);
                updateTabs(false);
            }
        });

        pagerAdapter.addItem(scheduleFragment, "");

        scheduleFragment.setPagerListener(new ScheduleFragment.OnViewpagerUpdateListener() {
            @Override
            public void onViewpagerUpdate() {
                // Makes the pager ask getItemPosition again; both pages are still in the list, so
                // neither is removed and each keeps its index.
                pagerAdapter.notifyDataSetChanged();
                viewPager.invalidate();
            }
        });

        viewPager.setAdapter(pagerAdapter);
    }


    private void setupPager(ViewPager liveTvPager) {
        setupAdapter(liveTvPager);
    }

    /**
     * The pager is built immediately if channels are already loaded; otherwise it is built only
     * after a successful reload. On error or failure a dialog is shown, and dismissing it goes
     * back. An answer that arrives once the fragment is detached is ignored.
     */
    public void loadChannels(){

        if (ChannelManager.getInstance().isLoaded()) {
            setupPager(viewPager);
            // In both branches the reservation load starts only after the pager has been built.
            ReservationManager.getInstance().ensureLoaded();
        } else {
            ChannelManager.getInstance().loadChannels(new WindmillCallback() {
                @Override
                public void onSuccess(Object response) {
                    // The isAdded check guards the getContext and getActivity calls below, which
                    // would return null for a detached fragment.
                    if (!isAdded()) return;
                    onLoadSuccess();
                    setupPager(viewPager);
                    ReservationManager.getInstance().ensureLoaded();
                }

                @Override
                public void onError(ApiError error) {
                    if (!isAdded()) return;
                    onApiError();
                    MainApplication.showApiAlertDialog(getContext(), getActivity().getSupportFragmentManager(),
                            error, new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    // Dismissing leaves the screen, since without channels the
                                    // pager is never built.
                                    getActivity().onBackPressed();
                                }
                            });
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    if (!isAdded()) return;
                    onLoadFailure();
                    MainApplication.showNetworkErrorDialog(getContext(), getActivity().getSupportFragmentManager(), new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            getActivity().onBackPressed();
                        }
                    });
                }
            });
        }

    }

    /**
     * onLoadFailure, onLoadSuccess and onApiError each only call hideLoading, one per outcome of
     * the channel load.
     */
    public void onLoadFailure() {
        hideLoading();
    }

    public void onLoadSuccess() {
        hideLoading();
    }

    private void onApiError() {
        hideLoading();
    }



    /**
     * Forwards the pick only when the parent fragment is a HomeTabFragment; under any other
     * parent, or none, the selection is dropped.
     */
    public void onProductSelected(ChannelProduct product, Schedule schedule) {
        Fragment parentFragment = this.getParentFragment();
        if (parentFragment instanceof HomeTabFragment) {
            ((HomeTabFragment) parentFragment).selectChannel(product, schedule);
        }
    }

    /**
     * The channel tab also re-fetches the list on every tap once the adapter exists, while the
     * schedule tab only switches page and restyles.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.txt_channel_list:
                    viewPager.setCurrentItem(CHANNEL_TAB);
                    // load the channel list page; the pages exist only once the channels are loaded
                    if (pagerAdapter != null) {
                        ChannelListFragment channelListFragment = (ChannelListFragment) pagerAdapter.getFragment(CHANNEL_TAB);
                        channelListFragment.refreshChannels();
                    }
                    updateTabs(true);
                    break;
                case R.id.txt_schedule:
                    viewPager.setCurrentItem(SCHEDULE_TAB);
                    updateTabs(false);
                    break;
            }
        }
    };

    /**
     * Keeps pages and titles in parallel lists filled by addItem, which notifies the pager after
     * each add so the page count updates at once.
     */
    private class LiveTvPagerAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public LiveTvPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        /**
         * Searching with equals means pages kept in the list hold their index across
         * notifyDataSetChanged; a page not found is reported as POSITION_NONE and dropped by the
         * pager.
         */
        @Override
        public int getItemPosition(Object object) {
            Fragment fragment = (Fragment) object;
            for (int i = 0; i < getCount(); i++) {
                if (getItem(i).equals(fragment)) {
                    return i;
                }
            }

            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        private void addItem(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
            notifyDataSetChanged();
        }

        /**
         * Used by this fragment's own code to reach a page by index; an index beyond the pages
         * added so far throws IndexOutOfBoundsException.
         */
        public Fragment getFragment(int position) {
            if (fragments == null) {
                return null;
            }
            return fragments.get(position);
        }
    }
}
