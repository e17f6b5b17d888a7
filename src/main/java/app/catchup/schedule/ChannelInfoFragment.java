/*
 * Shows a channel panel inside a CastPlaybackActivity: a row of tab headers, a summary of one
 * schedule, and a channel list fragment placed into the host activity's contentFrame. The
 * lifecycle fixes the order. onAttach stores the host, onCreateView inflates the root, and
 * onActivityCreated binds views, wires the headers and opens tab 0. Listeners handed in through
 * setChannelSelectedListener and setScheduleItemListener therefore reach the list only if they are
 * set before that point. While resumed, a local broadcast receiver reloads the child fragments
 * when an UPDATE_SCHEDULE_INFO action arrives, and the public reload and update methods forward to
 * whichever child fragments exist.
 */
package app.catchup.schedule;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.core.common.AppConfig;
import app.datetime.DateUtils2;
import app.datetime.FontUtil;
import app.home.ui.VodDetailFragment;
import app.playback.CastPlaybackActivity;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.manager.ChannelManager;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelottcommons.widget.FontTextView;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.ui.fragment.channel.ChannelListFragment;
import com.belretra.viettelphone.ui.fragment.channel.ScheduleTabNewUIFragment;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class ChannelInfoFragment extends VodDetailFragment {

    FontTextView channelListLabel;
    FontTextView scheduleLabel;
    FontTextView categoryLabel;
    FontTextView scheduleNameLabel;
    FontTextView scheduleInfoLabel;

    View channelListIndicator;
    View scheduleIndicator;
    View categoryIndicator;

    LinearLayout scheduleInfoLayout;

    LinearLayout channelListHeader;
    LinearLayout scheduleHeader;
    LinearLayout categoryHeader;

    /**
     * Index of the tab last passed to showTab; starting at -1 means the first showTab(0) from
     * initViews is never skipped by the same-tab check.
     */
    int currentTab = -1;

    View rootView;

    CastPlaybackActivity hostActivity;

    /**
     * Set in onResume and kept afterwards so onPause and onDestroy can unregister the receiver; it
     * stays null if the fragment never resumed, which both of those methods check.
     */
    LocalBroadcastManager localBroadcastManager = null;
    CategoryListFragment categoryListFragment;

    ChannelListFragment channelListFragment;
    ScheduleTabNewUIFragment scheduleTabFragment;

    private ChannelListFragment.OnChannelSelected channelSelectedListener;
    private ScheduleTabNewUIFragment.OnClickScheduleItem scheduleItemListener;

    /**
     * Last non-null schedule given to showSchedule; a call with null leaves it unchanged.
     */
    private Schedule schedule;


    /**
     * Registered in onResume for CAST_CONNECT, CAST_DISCONNECT and UPDATE_SCHEDULE_INFO, but only
     * UPDATE_SCHEDULE_INFO leads to work; the two cast actions arrive here and are ignored.
     */
    private BroadcastReceiver scheduleReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if ("UPDATE_SCHEDULE_INFO".equals(intent.getAction())) {
                reloadData();
            }
        }
    };

    /**
     * Styles the three headers so only the one at index looks selected (0 channel list, 1
     * schedule, 2 category); any other index leaves every header as it was.
     */
    private void updateTabIndicators(int index) {
        switch (index) {
            case 0: {

                setTabState(channelListLabel, true, channelListIndicator);
                setTabState(scheduleLabel, false, scheduleIndicator);
                setTabState(categoryLabel, false, categoryIndicator);
            }
            break;
            case 1: {
                setTabState(channelListLabel, false, channelListIndicator);
                setTabState(scheduleLabel, true, scheduleIndicator);
                setTabState(categoryLabel, false, categoryIndicator);
            }
            break;
            case 2: {
                setTabState(channelListLabel, false, channelListIndicator);
                setTabState(scheduleLabel, false, scheduleIndicator);
                setTabState(categoryLabel, true, categoryIndicator);
            }
            break;
        }
    }



    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews needs rootView from onCreateView and hostActivity from onAttach, and both have
        // run by the time this callback fires.
        initViews();
    }

    /**
     * Gives the header wrap-content width and the parent's full height with zero margins; a null
     * view is ignored, although the params are still built.
     */
    public void applyHeaderLayout(View header) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.setMargins(0, 0, 0, 0);
        if (null != header) {
            header.setLayoutParams(params);
        }
    }

    /**
     * Like applyHeaderLayout but with a bottom margin of 59 dp turned into pixels and truncated by
     * the int cast: at AppConfig.density 1.5 the margin is 88 px (88.5 cut down), at 3.0 it is 177
     * px.
     */
    public void applyScheduleLayout(View scheduleView) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.setMargins(0, 0, 0, (int) (59 * AppConfig.density));
        if (null != scheduleView) {
            scheduleView.setLayoutParams(params);
        }
    }

    /**
     * Refreshes the channel list and pushes the schedule to the schedule tab. When ChannelManager
     * has not loaded channels yet, the schedule update waits for a load, and if that load errors
     * or fails the schedule tab is not updated at all.
     */
    public void updateCurrentChannel(Schedule schedule) {
        Log.e("ReloadData", "ReloadData updateCurrentChannelNoReGetSchedule");
        if (channelListFragment != null) {
            channelListFragment.refreshChannels();
        }
        if (scheduleTabFragment != null) {
            if (ChannelManager.getInstance().isLoaded()) {
                scheduleTabFragment.updateSchedule(schedule, false);
            } else {
                ChannelManager.getInstance().loadChannels(new WindmillCallback() {
                    @Override
                    public void onSuccess(Object object) {
                        scheduleTabFragment.updateSchedule(schedule, false);
                    }

                    @Override
                    public void onError(ApiError error) {

                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {

                    }
                });
            }
        }
    }

    /**
     * Needs the channel list to exist, which it does once initViews has run showTab(0); called
     * earlier it throws a NullPointerException.
     */
    public void setChannelListIndex(int position) {
        channelListFragment.selectGroup(position);
    }

    /**
     * Repeated calls with the current index return before touching indicators or transactions.
     * Only index 0 changes fragments: any schedule fragment is hidden, and the channel list is
     * created on first use and added by replace into contentFrame, or simply shown on later
     * visits. Other indices only restyle the headers and commit an empty transaction.
     */
    void showTab(int index) {
        if (this.currentTab == index) {
            return;
        }
        this.currentTab = index;
        updateTabIndicators(currentTab);
        // The host activity's fragment manager is used, not the child one, so contentFrame is
        // looked up in the activity's view hierarchy and the list fragment is owned by the
        // activity.
        final FragmentManager fm = hostActivity.getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        switch (index) {
            case 0:
                if (scheduleTabFragment != null) {
                    transaction.hide(scheduleTabFragment);
                }

                if (channelListFragment == null) {
                    channelListFragment = new ChannelListFragment();
                    // Listeners are copied onto the list only here, at creation, so later calls to
                    // the setters do not reach a list that already exists.
                    channelListFragment.setChannelSelectedListener(channelSelectedListener);
                    channelListFragment.setItemClickListener(scheduleItemListener);
                    channelListFragment.refreshChannels();
                    transaction.replace(R.id.contentFrame, channelListFragment);
                } else {
                    transaction.show(channelListFragment);
                }
                break;
        }

        // Lets the switch go through even after the activity has saved its state, at the cost that
        // the change can be lost if the activity is later restored from that state.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Binds every header and schedule view from rootView and attaches tabClickListener to the
     * headers found; categoryHeader is used without a null check, so the layout must contain it.
     */
    void initViews() {
        channelListLabel = rootView.findViewById(R.id.txt_channel_list);
        scheduleLabel = rootView.findViewById(R.id.txt_schedule);
        channelListIndicator = rootView.findViewById(R.id.imv_channel_list_seclected_icon);
        scheduleIndicator = rootView.findViewById(R.id.imv_schedule_selected_icon);
        scheduleNameLabel = rootView.findViewById(R.id.txtScheduleName);
        scheduleInfoLabel = rootView.findViewById(R.id.txtScheduleInfo);
        categoryLabel = rootView.findViewById(R.id.txt_cate);
        categoryIndicator = rootView.findViewById(R.id.imv_cate_selected_icon);
        scheduleInfoLayout = rootView.findViewById(R.id.layoutScheduleInfo);
        channelListHeader = rootView.findViewById(R.id.layoutChannelListHeader);
        scheduleHeader = rootView.findViewById(R.id.layoutScheduleHeader);
        categoryHeader = rootView.findViewById(R.id.layoutCategoryHeader);

        if (null != channelListHeader) {
            channelListHeader.setOnClickListener(tabClickListener);
        }

        if (null != scheduleHeader) {
            scheduleHeader.setOnClickListener(tabClickListener);
        }

        // The category header is visible only when AppConfig.hasPaidPlan is set.
        if (AppConfig.hasPaidPlan) {
            categoryHeader.setVisibility(View.VISIBLE);
            categoryHeader.setOnClickListener(tabClickListener);
        } else {
            categoryHeader.setVisibility(View.GONE);
        }


        // Opens the channel list as the starting tab; on a new instance currentTab is still -1
        // here, so the call is not skipped.
        showTab(0);
    }


    /**
     * Called by the broadcast receiver as well as from outside; each child that exists re-fetches,
     * the channel list its channels and the schedule tab its channel, and missing children are
     * skipped.
     */
    public void reloadData() {
        Log.e("ReloadData", "ReloadData ");
        if (channelListFragment != null) {
            channelListFragment.refreshChannels();
        }
        if (scheduleTabFragment != null) {
            scheduleTabFragment.refreshChannel();
        }
    }

    public void reloadChannelList() {
        if (channelListFragment != null) {
            channelListFragment.refreshChannels();
        }
    }

    public void refreshScheduleTab() {
        if (scheduleTabFragment != null) {
            scheduleTabFragment.refreshSchedules();
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("DEVLOG", "ChannelInfoFragment instance onCreate  = " + this);
        // rootView is kept because initViews, run later from onActivityCreated, looks up every
        // child view through it.
        rootView = inflater.inflate(R.layout.fragment_channel_info, container, false);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swallows clicks on the root view.
            }
        });
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast fixes the host type: attaching to any other activity throws a
        // ClassCastException, and showTab, showSchedule and onResume all rely on hostActivity
        // being set.
        hostActivity = (CastPlaybackActivity) activity;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (localBroadcastManager != null) {
            localBroadcastManager.unregisterReceiver(scheduleReceiver);

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (localBroadcastManager != null) {
            localBroadcastManager.unregisterReceiver(scheduleReceiver);

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration happens on each resume and is undone in onPause, so schedule broadcasts
        // reload data only while the fragment is in the foreground; a fresh filter is built every
        // time.
        localBroadcastManager = LocalBroadcastManager.getInstance(hostActivity);
        IntentFilter filter = new IntentFilter();
        filter.addAction("CAST_CONNECT");
        filter.addAction("CAST_DISCONNECT");
        filter.addAction("UPDATE_SCHEDULE_INFO");
        localBroadcastManager.registerReceiver(scheduleReceiver, filter);
    }

    public void setChannelSelectedListener(ChannelListFragment.OnChannelSelected channelSelectedListener) {
        // Stored only; it reaches the channel list when showTab(0) first creates it, so it must be
        // set before onActivityCreated.
        this.channelSelectedListener = channelSelectedListener;
    }
    public void setScheduleItemListener(ScheduleTabNewUIFragment.OnClickScheduleItem listener) {
        Log.d("DEVLOG", "ChannelInfoFragment OnClickScheduleItem = " + this);

        this.scheduleItemListener = listener;
    }

    /**
     * With a null schedule the info layout is hidden and nothing else changes. Otherwise the
     * schedule is stored, passed with isFind to the channel list, and formatted: a start of 20:30
     * and an end of 21:15 on a channel named X give the info line "X • <day> 20:30 - 21:15", where
     * day is the label DateUtils2.relativeDayLabel returns for the start time.
     */
    public void showSchedule(Schedule schedule, boolean isFind) {
        if (schedule == null) {
            scheduleInfoLayout.setVisibility(View.GONE);
            return;
        } else {
            this.schedule = schedule;

            if (channelListFragment != null) {
                channelListFragment.setSelectedSchedule(schedule, isFind);
            }
        }

        String startTime = DateUtils2.reformatDate(schedule.getStart_time(),
                "yyyy-MM-dd'T'HH:mm:ssZ", "HH:mm");
        String endTime = DateUtils2.reformatDate(schedule.getEnd_time(), "yyyy-MM-dd'T'HH:mm:ssZ",
                "HH:mm");
        String day = "";
        day += DateUtils2.relativeDayLabel(DateUtils2.parseMillis(schedule.getStart_time(), "yyyy-MM-dd'T'HH:mm:ssZ"), hostActivity);

        scheduleNameLabel.setText(schedule.getTitle(AppConfig.language));
        // The chain expects ChannelManager to return a product with a channel for the schedule's
        // channel id; if it cannot, this line throws instead of showing the info.
        String channelName = ChannelManager.getInstance().getChannelProduct(schedule.getChannel().getId()).getChannel().getChannelName();
        String scheduleAgenda = startTime + " - " + endTime;
        String scheduleInfoString = channelName + " \u2022 " + day + " " + scheduleAgenda;
        scheduleInfoLabel.setText(scheduleInfoString);
    }

    /**
     * Nothing changes unless both label and indicator are present. An unselected indicator is made
     * INVISIBLE, so it keeps its space and the header row does not shift between tabs.
     */
    private void setTabState(FontTextView label,
                             boolean isSelected,
                             View indicator) {
        if (label != null && indicator != null) {
            if (isSelected) {
                label.setTextColor(Color.WHITE);
                label.setTypeface(FontUtil.getTypeface(getString(R.string.font_Roboto_Bold)));
                indicator.setVisibility(View.VISIBLE);
            } else {
                label.setTextColor(getResources().getColor(R.color.new_ui_deactive_color));
                label.setTypeface(FontUtil.getTypeface(getString(R.string.font_Roboto)));
                indicator.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Maps header ids to tabs: the channel list header opens tab 0 and the schedule header tab 1;
     * any other view, the category header included, falls through and does nothing.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layoutChannelListHeader:
                    showTab(0);
                    break;
                case R.id.layoutScheduleHeader:
                    showTab(1);
                    break;
            }
        }
    };


    /**
     * On success the response is cast to ChannelProduct and passed to channelSelectedListener with
     * no schedule; a null product is dropped, and errors and failures have no effect.
     */
    private WindmillCallback productCallback = new WindmillCallback() {
        @Override
        public void onSuccess(Object response) {
            ChannelProduct product = (ChannelProduct) response;
            if (product == null) {
                return;
            }
            channelSelectedListener.onChannelSelected(product, null);
        }

        @Override
        public void onError(ApiError error) {

        }

        @Override
        public void onFailure(Call call, Throwable t) {

        }
    };

    /**
     * Pager adapter that keeps its pages and titles in two parallel lists, filled in matching
     * order by addFragment, which notifies the pager after each add.
     */
    public class ChannelInfoPagerAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public ChannelInfoPagerAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        private void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        /**
         * Reports a page's index by searching with equals, so pages still in the list keep their
         * place after notifyDataSetChanged, while a page not found gets POSITION_NONE and is
         * removed by the pager.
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

        /**
         * Returns the page straight from the list; a position outside 0 to getCount() - 1 throws
         * IndexOutOfBoundsException.
         */
        public Fragment getFragment(int position) {
            if (fragments == null) {
                return null;
            }
            return fragments.get(position);
        }
    }

}
