/*
 * Shows one channel's program schedule for one day. Position 0 is the day selector, and schedule i
 * sits at position i+1. selectChannel, selectDay and selectSchedule all lead to loadSchedules.
 * loadSchedules first tries ChannelManager's cache under "channelId_day"; on a miss it requests
 * the day's midnight-to-end range from ApiClient. applySchedules stores the list, caches it, and
 * marks the playing entry. When hasScroll is set, it reports that entry's position to
 * updateListener. The shared state is channelId, selectedDay, schedules and currentSchedule; every
 * loader reads or rewrites these fields.
 */
package app.ui.adapter2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.manager.ChannelManager;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelottcommons.resource.response.ScheduleListRes;
import com.belretra.viettelphone.adapter.RecyclerViewHoler.Schedule.ViewHolderListSchedule;
import com.belretra.viettelphone.adapter.channel.ListChannelAdapter;
import com.belretra.viettelphone.adapter.channel.ScheduleListAdapters;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.ui.fragment.channel.ScheduleDayFragmentDialog;

import java.util.ArrayList;
import java.util.Calendar;

import app.core.common.AppConfig;
import app.datetime.ScheduleStatus;
import app.remote.ApiClient;
import ui.schedule.ChannelListViewHolder;
import ui.schedule.ScheduleCalendarViewHolder;
import ui.schedule.ScheduleItemViewHolder;
import retrofit2.Call;

public  class ScheduleAdapter extends RecyclerView.Adapter {
    public final int TYPE_CHANNEL = 1;
    public final int TYPE_DAY = 2;
    public final int TYPE_SCHEDULE = 3;
    /**
     * Entry shown as playing. applySchedules keeps it only when its channel matches the loaded
     * channel.
     */
    public  Schedule currentSchedule;
    public FragmentManager fragmentManager = null;
    public RecyclerView recyclerView = null;
    /**
     * Assigned when position 0 is bound. selectChannel calls setupMonthPager on it, so the day row
     * must be bound before switching channel.
     */
    public ScheduleCalendarViewHolder dayHolder;
    public ScheduleItemViewHolder detailHolder;
    public boolean reloading;
    public int selectedDay;
    public String channelId;
    public ArrayList<Schedule> schedules;
    public ScheduleListAdapters.OnItemClickListener scheduleClickListener;
    /**
     * Passes "is today" as hasScroll, so picking any other day never triggers the scroll callback.
     */
    public ScheduleDayFragmentDialog.OnActionListener dayActionListener = new ScheduleDayFragmentDialog.OnActionListener() {
        @Override
        public void onPositionSelected(int position) {
            selectDay(position, position == ChannelManager.TODAY_INDEX);
        }
    };
    /**
     * Ignores a click on an item without a channel.
     */
    public ListChannelAdapter.OnItemClickListener channelClickListener = new ListChannelAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(ChannelProduct item,int position) {
            if (item != null && item.getChannel()!=null) {
                selectChannel(item.getChannel().getId(), true);
            }
        }
    };

    public ScheduleAdapter(FragmentManager fragmentManager, RecyclerView recyclerView, ScheduleListAdapters.OnItemClickListener scheduleClickListener, ViewHolderListSchedule.UpdateDataListener updateDataListener) {
        this.fragmentManager = fragmentManager;
        this.recyclerView = recyclerView;
        this.scheduleClickListener = scheduleClickListener;
        updateListener = updateDataListener;
        // 3 is today
        selectedDay = ChannelManager.TODAY_INDEX;
    }

    @Override
    public int getItemViewType(int position) {

        return resolveViewType(position);
    }

    /**
     * Another channel resets to today and loads with scrolling always on; the same channel only
     * re-marks the playing entry. The schedule and its channel must be non-null.
     */
    public void selectSchedule(Schedule schedule,boolean hasScroll) {
        String channelId = schedule.getChannel().getId();

        currentSchedule = schedule;
            if (!channelId.equals(this.channelId)) {
                selectedDay = ChannelManager.TODAY_INDEX;
                loadSchedules(channelId, ChannelManager.TODAY_INDEX, true);
            } else {
                int position = updatePlayingItem(currentSchedule);
                if(updateListener!=null && hasScroll){
                    updateListener.onDataUpdated(position,hasScroll);
                }
            }
    }

    /**
     * Returns 0 for a null schedule or no data, -1 for a schedule from another channel, and
     * otherwise the match's adapter position or 0 if none matched. Example: a match at index 4
     * returns 5. Any other row still flagged as playing is cleared and redrawn.
     */
    public int markPlayingSchedule(Schedule schedule) {
        if (schedule == null) {
            return 0;
        }

        Schedule item;
        if (!schedule.getChannel().getId().equals(channelId)) {
            return -1;
        }

        if (schedules == null || schedules.isEmpty()) {
            return 0;
        }

        int pos = 0;
        for (int i = schedules.size() - 1 ; i >= 0; --i) {
            item = schedules.get(i);
            if (schedule.getId().equals(item.getId())) {
                item.setPlayingItem(true);
                pos = i + 1;
                notifyItemChanged(pos);
            } else if (item.isPlayingItem()) {
                item.setPlayingItem(false);
                notifyItemChanged(i + 1);
            }
        }
        return pos;
    }



    public String getChannelId() {
        return channelId;
    }


    public int getSelectedDay() {
        return selectedDay;
    }



    public int getHeaderHeight() {
        return (int) AppConfig.dpToPx(34.0F);
    }


    public ArrayList<Schedule> getSchedules() {
        return schedules;
    }

    /**
     * With a schedule given, marks the matching entry and swaps currentSchedule for the list's own
     * instance. With null, every ON_AIR entry is flagged and every row is redrawn. The loop runs
     * from the end, so pos ends at the lowest-index match, while a null currentSchedule takes the
     * highest-index on-air entry.
     */
    public int updatePlayingItem(Schedule playingSchedule) {
        Schedule item;
        if (schedules == null || schedules.isEmpty()) {
            return 0;
        }

        int pos = 0;
        for (int i = schedules.size() - 1 ; i >= 0; --i) {
            item = schedules.get(i);
            if (playingSchedule != null) {
                if (playingSchedule.getId().equals(item.getId())) {
                    item.setPlayingItem(true);
                    currentSchedule = item;
                    pos = i + 1;
                    notifyItemChanged(pos);
                } else if (item.isPlayingItem()) {
                    item.setPlayingItem(false);
                    notifyItemChanged(i + 1);
                }


            } else {
                // status 0: currently playing
                if (ScheduleStatus.getStatus(item) == ScheduleStatus.ON_AIR) {
                    item.setPlayingItem(true);
                    pos = i + 1;
                    notifyItemChanged(pos);
                    if (currentSchedule == null) {
                        currentSchedule = item;
                    }

                } else {
                    item.setPlayingItem(false);
                    notifyItemChanged(i + 1);
                }
            }

        }
        return pos;
    }


    @Override
    public int getItemCount() {
        // The extra 1 is the day row, so with no data the list still shows that row.
        return (schedules != null ? schedules.size() : 0) + 1;
    }
    /**
     * Return the position of the live item.
     */
    public int getLivePosition() {
        if (schedules == null || schedules.isEmpty()) {
            return 0;
        }

        Schedule item;
        for (int i = schedules.size() - 1; i >= 0; --i) {
            item = schedules.get(i);
            if (ScheduleStatus.getStatus(item) == ScheduleStatus.ON_AIR) {
                System.out.println("Norvik live position " + (i + 1));
                return i + 1;
            }
        }
        return 0;
    }

    public int getFirstItemOffset() {
        return 0;
    }
    public boolean hasSchedules() {
        return (schedules != null && !schedules.isEmpty());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItem(viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_CHANNEL) {
                final View view = inflater.inflate(R.layout.viewholder_list_channel, parent, false);
                return new ChannelListViewHolder(view, inflater, channelClickListener);
        } else if (viewType == TYPE_DAY) {
            final View view = inflater.inflate(R.layout.viewholder_select_day, parent, false);
            return new ScheduleCalendarViewHolder(fragmentManager, view, inflater, dayActionListener);
        } else {
            final View view = inflater.inflate(R.layout.item_schedule_detaill_newui, parent, false);
            return new ScheduleItemViewHolder(view, inflater, scheduleClickListener);
        }
    }

    public void reset() {
    }


    /**
     * Converts an adapter position to a list index. It expects position 1 or more and loaded
     * schedules; position 0 gives index -1.
     */
    public Schedule getScheduleAt(int position) {
        position--;
        if (position < schedules.size()) {
            return schedules.get(position);
        }
        return null;
    }

    public void setSelectedDay(int selectedDay) {
        this.selectedDay = selectedDay;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    /**
     * Replaces the list without redrawing, unlike setScheduleData.
     */
    public void setSchedules(ArrayList<Schedule> schedules) {
        this.schedules = schedules;
    }

    public void setScheduleData(String channelId, ArrayList<Schedule> schedules) {
        this.channelId = channelId;
        this.schedules = schedules;
        notifyDataSetChanged();

    }

    /**
     * Rows whose index is out of range, or rows bound when no data is loaded, are left as they
     * were.
     */
    private void bindItem(RecyclerView.ViewHolder viewHolder, int index) {
        if (index == 0) {
            dayHolder = (ScheduleCalendarViewHolder) viewHolder;
            dayHolder.setMonth(selectedDay);
        } else {
            if (schedules != null && !schedules.isEmpty()) {
                index--;
                if (index >= 0 && index < schedules.size()) {
                    detailHolder = (ScheduleItemViewHolder) viewHolder;
                    detailHolder.bind(schedules.get(index), scheduleClickListener, index);

                }
            }
        }
    }

    /**
     * Only position 0 is the day row.
     */
    private int resolveViewType(int position) {
        if (position == 0) {
            return TYPE_DAY;
        } else {
            return TYPE_SCHEDULE;
        }
    }


    /**
     * Returns null, never an empty list, when nothing is loaded or no entry is PAST.
     */
    public ArrayList<Schedule> getReplaySchedules() {
        if (schedules == null) {
            return null;
        }

        ArrayList<Schedule> pastSchedules = null;
        for (Schedule schedule: schedules) {
            if (ScheduleStatus.getStatus(schedule) == ScheduleStatus.PAST) {
                if (pastSchedules == null) {
                    pastSchedules = new ArrayList<Schedule>();
                }
                pastSchedules.add(schedule);
            }
        }

        return pastSchedules;
    }
    /**
     * The same channel only reports the live position. A new channel resets the day to today and
     * the month pager, then loads.
     */
    public void selectChannel(String channelId, boolean hasScroll) {
        if (channelId == null) {
            return;
        }

        if (this.channelId != null && this.channelId.equals(channelId)) {
            if(updateListener !=null && hasScroll) {
                updateListener.onDataUpdated(getLivePosition(),hasScroll);
            }
            return;
        }
        this.channelId = channelId;
        selectedDay = ChannelManager.TODAY_INDEX;
        dayHolder.setupMonthPager();

        loadSchedules(this.channelId, ChannelManager.TODAY_INDEX, hasScroll);


    }
    /**
     * Select a day.
     *
     * @param day Day index; 3 is today.
     */
    public void selectDay(int day, boolean hasScroll) {
        // Clears the old day's rows right away so they do not show while the new day loads.
        if (selectedDay == day) {
            return;
        }
        selectedDay = day;
        if (schedules != null) {
            schedules = null;
            notifyDataSetChanged();
        }
        loadSchedules(channelId, selectedDay, hasScroll);
    }

    /**
     * Load data for a channel.
     *
     * @param channelId channel identifier.
     * @param day Day index.
     */

    public void loadSchedules(String channelId, final int day, boolean hasScroll) {
        // "0" is treated like a missing channel and loads nothing.
        if (channelId == null || channelId.equalsIgnoreCase("0")) {
            return;
        }

        // Example: channel "12", day 3 looks up "12_3".
        ArrayList<Schedule> schedules = ChannelManager.getInstance().getScheduleCache(channelId+"_"+day);
        if (schedules != null) {
            applySchedules(channelId, schedules, hasScroll);
            return;
        }

        Calendar cal = Calendar.getInstance();
        // Shifts by TODAY_INDEX - day days, so day TODAY_INDEX is today and day TODAY_INDEX - 1 is
        // tomorrow. The range then runs from that day's midnight to 23:59:59.
        cal.add(Calendar.DAY_OF_YEAR, ChannelManager.TODAY_INDEX - day);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        final long dateFrom = cal.getTimeInMillis();

        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 59);

        long dateTo = cal.getTimeInMillis();

        ApiClient client = ApiClient.getInstance();

        final String responseChannelId = channelId;

        client.getSchedules(channelId, dateFrom, dateTo, 10000, new WindmillCallback() {
            @Override
            public void onSuccess(Object response) {
                // Drops a response if the user picked another day meanwhile; only the day is
                // compared, not the channel.
                if (day != selectedDay) {
                    return;
                }
                applySchedules(responseChannelId, ((ScheduleListRes) response).getData() , hasScroll);
            }

            @Override
            public void onError(ApiError error) {
                // On any failure the list is emptied, leaving only the day row.
                ScheduleAdapter.this.schedules = null;
                notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                ScheduleAdapter.this.schedules = null;
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Redraws first, then caches only a non-empty list under the current selectedDay and marks the
     * playing entry. When hasScroll is set, it reports that entry's position.
     */
    public  void applySchedules(String channelId, ArrayList<Schedule> schedules,boolean hasScroll) {
        this.schedules = schedules;
        this.channelId = channelId;
        notifyDataSetChanged();
        if (this.schedules != null && !this.schedules.isEmpty()) {
            ChannelManager.getInstance().putScheduleCache(channelId+"_"+selectedDay, schedules);
            int position = 0;
            // Keeps the highlight only for the same channel. Otherwise null mode picks the on-air
            // entry.
            if (currentSchedule != null && currentSchedule.getChannel().getId().equals(channelId)) {
                position = updatePlayingItem(this.currentSchedule);
            } else {
                currentSchedule = null;
                position = updatePlayingItem(currentSchedule);
            }

            if(updateListener !=null && hasScroll) {
                updateListener.onDataUpdated(position,hasScroll);
            }
        }
    }

    /**
     * Receives positions to scroll to. It may be null, which every caller checks.
     */
    public ViewHolderListSchedule.UpdateDataListener updateListener = null;

}
