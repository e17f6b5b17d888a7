/*
 * Shows a horizontal strip of channels above a vertical list of that channel's schedules, and
 * turns taps on either into channel changes or playback callbacks. onCreateView only inflates and
 * stores rootView. onActivityCreated then calls setupViews, which reads the current channel from
 * ChannelManager, selects and centres it in the strip, and has ScheduleAdapter load its schedules.
 * Tapping a channel updates ChannelManager and channelId and re-selects that channel in the
 * schedule list. Tapping a schedule goes to the clickListener given through setClickListener.
 * currentSchedule and channelId are the shared state that scrollToCurrent reads to mark and scroll
 * to the playing entry.
 */
package com.belretra.viettelphone.ui.fragment.channel;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.common.AppConfig;
import app.datetime.ScheduleStatus;
import app.home.ui.VodDetailFragment;
import app.ui.adapter2.ChannelItemDecoration;
import app.ui.adapter2.ScheduleAdapter;

import com.belretra.viettelottcommons.GlobalInfo;
import com.belretra.viettelottcommons.manager.ChannelManager;
import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelphone.adapter.RecyclerViewHoler.Schedule.ViewHolderListSchedule;
import com.belretra.viettelphone.adapter.channel.ListChannelAdapter;
import com.belretra.viettelphone.adapter.channel.ScheduleListAdapters;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.ui.activity.NavigationActivity;

public class ScheduleTabNewUIFragment extends VodDetailFragment {

    public static final String FRAGMENT_NAME = ScheduleTabNewUIFragment.class.getName();
    public static final String FRAGMENT_SIMPLE_NAME = ScheduleTabNewUIFragment.class.getSimpleName();

    /**
     * Set in onAttach(Activity) by a cast, so the host activity must be a NavigationActivity or
     * attaching throws ClassCastException.
     */
    public NavigationActivity activity;
    public RecyclerView recyclerView;
    public ScheduleAdapter scheduleAdapter = null;
    public ListChannelAdapter channelAdapter = null;
    public View rootView;
    public LinearLayoutManager layoutManager;

    public LocalBroadcastManager broadcastManager;

    public int selectedDay;

    /**
     * The schedule treated as playing; set by setCurrentSchedule and updateSchedule, or by
     * scrollToCurrent when it falls back to the live entry.
     */
    public Schedule currentSchedule;

    /**
     * Id of the channel whose schedules are shown; scrollToCurrent only marks currentSchedule when
     * its channel id equals this value.
     */
    public String channelId;

    public RecyclerView channelRecyclerView;

    /**
     * Receives a tapped schedule together with whether it should open as replay.
     */
    public interface OnClickScheduleItem {
        void onScheduleClick(Schedule schedule, boolean isReplay);
    }

    public OnClickScheduleItem clickListener;

    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getAction();
        }
    };

    /**
     * Must run after onCreateView has set rootView and after onAttach has set activity, which the
     * vertical layout manager uses. The channel click handler reads scheduleAdapter, which is
     * created further down this method, but it only runs on a tap, after this method has finished.
     */
    private void setupViews(View rootView) {
        channelId = ChannelManager.getInstance().getCurrentChannelId();
        channelRecyclerView = rootView.findViewById(R.id.recyclerChannel);

        LinearLayoutManager channelLayoutManager = new LinearLayoutManager(getContext());

        channelLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        channelAdapter = new ListChannelAdapter(new ListChannelAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ChannelProduct item, int position) {
                ChannelManager.getInstance().setCurrentChannel(item);
                channelId = item.getChannel().getId();
                selectedDay = position;
                scrollChannelTo(position);
                scheduleAdapter.selectChannel(item.getChannel().getId(), true);
            }
        });
        channelRecyclerView.setAdapter(channelAdapter);
        channelRecyclerView.setLayoutManager(channelLayoutManager);
        channelRecyclerView.addItemDecoration(new ChannelItemDecoration(getContext()));

        // selectChannel returns the index of the channel in the strip, which is then used to
        // centre it.
        int index = channelAdapter.selectChannel(channelId);
        scrollChannelTo(index);

        recyclerView = rootView.findViewById(R.id.recycler);

        // itemClickListener and updateListener are field initialisers, so both are already
        // non-null when the adapter receives them.
        scheduleAdapter = new ScheduleAdapter(getChildFragmentManager(), recyclerView, itemClickListener, updateListener);
        recyclerView.setAdapter(scheduleAdapter);

        layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // The channel id is given to the adapter before the load is requested.
        scheduleAdapter.setChannelId(channelId);
        scheduleAdapter.loadSchedules(channelId, 3, true);
    }

    /**
     * With a screen width of 1080 px and a density of 3, left is 540 − 108 = 432, so the item at
     * index starts 432 px from the strip's left edge.
     */
    private void scrollChannelTo(int index) {
        // Offset that centres a 72dp channel item on the screen
        int left = (int) ((AppConfig.screenWidth/2) - (72* AppConfig.density /2));
        LinearLayoutManager layoutManager = (LinearLayoutManager) channelRecyclerView.getLayoutManager();
        layoutManager.scrollToPositionWithOffset(index, left);
    }

    public ScheduleListAdapters.OnItemClickListener itemClickListener = new ScheduleListAdapters.OnItemClickListener() {

        @Override
        public void onScheduleClick(Schedule item, int position) {
        }

        // Status 0 is forwarded with isReplay false. Status 1 is forwarded with isReplay true only
        // when the channel has catch-up. Status 1 without catch-up, and any other status, does
        // nothing. clickListener must already be set, or a forwarded tap throws.
        @Override
        public void onScheduleClick(Schedule schedule) {
            int playingStatus = ScheduleStatus.getStatus(schedule);

            ChannelProduct channelProduct = ChannelManager.getInstance().getChannelProduct(schedule.getChannel().getId());
            if (playingStatus == 0) {
                clickListener.onScheduleClick(schedule, false);
            } else if(playingStatus == 1){
                // Status 1 opens as replay only when the channel supports catch-up
                if(channelProduct.getChannel().getCatchUpState()){
                    Log.d("DEVTAG", "onItemClick: " + clickListener);
                    // The adapter's replay schedules are stored in GlobalInfo before the callback
                    // fires, so they are in place when the listener runs.
                    GlobalInfo.setSchedules(scheduleAdapter.getReplaySchedules());
                    clickListener.onScheduleClick(schedule, true);
                }
            }
        }

    };

    /**
     * When the adapter reports changed data and holds schedules, scrolls to the reported position.
     * The scroll is posted on recyclerView with a 500 ms delay, so it runs on the view's thread
     * after that delay.
     */
    public ViewHolderListSchedule.UpdateDataListener updateListener = new ViewHolderListSchedule.UpdateDataListener() {
        @Override
        public void onDataUpdated(int position, boolean isDataChanged) {
            if (isDataChanged) {
                if (recyclerView != null && scheduleAdapter != null) {
                    if (scheduleAdapter.hasSchedules()) {
                        System.out.println("Tester onUpdate ");
                        recyclerView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                layoutManager.scrollToPosition(position);
                            }
                        }, 500);
                    }
                }
            }
        }
    };

    public ScheduleTabNewUIFragment() {
    }

    public void setCurrentSchedule(Schedule schedule) {
        this.currentSchedule = schedule;
    }

    /**
     * Brings both the strip and the schedule list back in line with ChannelManager's current
     * channel. It needs setupViews to have run, because both adapters are used without a null
     * check.
     */
    public void refreshChannel() {
        channelId = ChannelManager.getInstance().getCurrentChannelId();
        int index = channelAdapter.selectChannel(channelId);
        scrollChannelTo(index);
        scheduleAdapter.selectChannel(channelId, true);
    }

    /**
     * Does nothing until setupViews has created the adapter. Unlike refreshChannel, it leaves the
     * channelId field and the strip unchanged.
     */
    public void refreshSchedules() {
        if (scheduleAdapter != null) {
            scheduleAdapter.selectChannel(ChannelManager.getInstance().getCurrentChannelId(), true);
        }
    }

    public static ScheduleTabNewUIFragment newInstance() {
        return new ScheduleTabNewUIFragment();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are wired here rather than in onCreateView, so that both activity and rootView are
        // set by this point.
        setupViews(rootView);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (NavigationActivity) activity;
        // onResume, onPause and onDestroy use this manager without a null check.
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(
                R.layout.fragment_schedule_newui,
                container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        broadcastManager.unregisterReceiver(receiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        broadcastManager.unregisterReceiver(receiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        broadcastManager.registerReceiver(receiver, filter);
        System.out.println("Resume");
    }

    /**
     * After 500 ms, either marks currentSchedule when it belongs to the shown channel, or, if
     * selectLive is true, makes the live entry current and marks it. It then scrolls one row above
     * the marked entry. For example, a marked position of 5 scrolls to 4, which keeps the previous
     * entry in view. Nothing happens when either view object is missing or there are no schedules.
     */
    public void scrollToCurrent(final boolean selectLive) {
        if (recyclerView == null || scheduleAdapter == null)
            return;
        if (scheduleAdapter.hasSchedules()) {
            System.out.println("Tester onUpdate");
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (currentSchedule != null && currentSchedule.getChannel().getId().equals(channelId)) {
                        int position = scheduleAdapter.markPlayingSchedule(currentSchedule);
                        System.out.println("Tester updatePosition: " + position);
                        // A negative position means the schedule was not found in the list, so no
                        // scroll happens.
                        if (position >= 0)
                            layoutManager.scrollToPosition(position - 1);

                    } else if (selectLive) {
                        int live = scheduleAdapter.getLivePosition();
                        // The live entry becomes currentSchedule, so later calls treat it as the
                        // playing schedule.
                        currentSchedule = scheduleAdapter.getScheduleAt(live);
                        scheduleAdapter.markPlayingSchedule(currentSchedule);
                        layoutManager.scrollToPosition(live - 1);
                    }


                }
            }, 500);
        }
    }

    public void setClickListener(OnClickScheduleItem listener) {
        this.clickListener = listener;
    }

    public void updateSchedule(Schedule schedule, boolean isLive) {
        System.out.println("ReloadData: updateSchedule ");

        // Stored even if the adapter does not exist yet, so a later scrollToCurrent can still use
        // it.
        currentSchedule = schedule;
        if (scheduleAdapter != null) {
            scheduleAdapter.selectSchedule(schedule, isLive);
        }
    }

    public void clearSelection(){

    }
}
