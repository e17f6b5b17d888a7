/*
 * Shows one channel's programme schedule for one day in a vertical RecyclerView. The day index
 * counts from DEFAULT_DAY_OFFSET: index 3 is today and each step lower is one day later.
 * fetchSchedules first looks in ChannelManager's cache under "channelId_dayIndex". On a miss it
 * asks the API for that calendar day, and requestedKey makes sure only the newest request's answer
 * is shown. showSchedules caches a non-empty list, creates or updates the adapter and reports the
 * on-air index to UpdateDataListener.
 */
package com.belretra.viettelphone.adapter.RecyclerViewHoler.Schedule;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.common.AppConfig;
import app.remote.ApiClient;
import app.datetime.ScheduleStatus;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.manager.ChannelManager;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelottcommons.resource.response.ScheduleListRes;
import com.belretra.viettelphone.adapter.channel.ScheduleListAdapters;
import com.belretra.viettelphone.onme.R;

import java.util.ArrayList;
import java.util.Calendar;

import retrofit2.Call;

public class ViewHolderListSchedule extends RecyclerView.ViewHolder {
    public RecyclerView recyclerView;
    public ScheduleListAdapters adapter;

    public String channelId;
    public int dayIndex;
    public View emptyView;
    public ScheduleListAdapters.OnItemClickListener itemClickListener;

    public ArrayList<Schedule> schedules;
    public UpdateDataListener updateListener;
    public Context context;

    /**
     * Holds the key of the newest request. Callbacks carrying any other key are dropped, so a slow
     * reply for an earlier day or channel cannot overwrite the current one.
     */
    private String requestedKey;

    /**
     * Index 3 maps to today, because fetchSchedules shifts the date by DEFAULT_DAY_OFFSET -
     * dayIndex days.
     */
    public static final int DEFAULT_DAY_OFFSET = 3;

    public ViewHolderListSchedule(View view, LayoutInflater inflater, ScheduleListAdapters.OnItemClickListener itemClickListener, UpdateDataListener updateListener) {
        super(view);
        this.context = inflater.getContext();
        this.itemClickListener = itemClickListener;
        this.updateListener = updateListener;

        LinearLayoutManager layoutManager = new LinearLayoutManager(context,
                LinearLayoutManager.VERTICAL, false);
        recyclerView = view.findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(layoutManager);

        emptyView = view.findViewById(R.id.none_schedule_view);
    }

    public interface UpdateDataListener {
        void onDataUpdated(int currentIndex, boolean scroll);
    }

    /**
     * Uses the stored channelId, so without an earlier showChannel or selectChannel the fetch
     * returns at once.
     */
    public void selectDay(int index) {
        this.dayIndex = index;
        fetchSchedules(channelId, index);
    }

    public void showChannel(String channelId, int index) {
        this.dayIndex = index;

        this.channelId = channelId;
        fetchSchedules(channelId, index);
    }

    /**
     * Scans from the end, so the last on-air schedule wins. For example, with five schedules where
     * index 2 is on air, it returns 2. Index 0 is not tested, but 0 is also the fallback, so the
     * result is the same.
     */
    public int getCurrentIndex() {

        if (schedules != null && !schedules.isEmpty()) {

            for (int i = schedules.size() - 1; i > 0; --i) {
                if (ScheduleStatus.getStatus(schedules.get(i)) == ScheduleStatus.ON_AIR) {
                    return i;
                }
            }
        }

        return 0;
    }

    /**
     * Choosing the same channel again keeps the current day and makes no request, while a new
     * channel resets to today.
     */
    public void selectChannel(String channelId) {

        if (this.channelId != null && this.channelId.equals(channelId)) {
            return; // same channel
        }
        this.channelId = channelId;
        this.dayIndex = DEFAULT_DAY_OFFSET;
        fetchSchedules(channelId, DEFAULT_DAY_OFFSET);
    }

    public int getScrollOffset() {
        if (schedules == null || schedules.isEmpty()) return 0;

        int currentIndex = getCurrentIndex();
        System.out.println("Velmar " + currentIndex + " " + schedules.size());
        // The cast applies to the product, and the division by 2 is integer division. With
        // currentIndex 6 and dpToPx(55) = 110, this gives 4 * 110 / 2 = 220. Indexes below 2 give
        // a negative offset, for example -110 for index 0.
        return (int) ((currentIndex -2) * AppConfig.dpToPx(55.0F)) / 2;
    }

    public void fetchSchedules(String channelId, int dayIndex) {

        // A null channel id or "0" makes no request and leaves the views as they are.
        if (channelId == null || channelId.equalsIgnoreCase("0")) return;

        String key = channelId + "_" + dayIndex;
        // requestedKey is updated before the cache lookup, so even on a cache hit any reply still
        // pending for an older key is ignored.
        requestedKey = key;
        ArrayList<Schedule> schedules = ChannelManager.getInstance().getScheduleCache(key);
        if (schedules != null) {
            showSchedules(channelId, schedules);

        } else {
            Calendar calendar = Calendar.getInstance();
            // The date is shifted by DEFAULT_DAY_OFFSET - dayIndex days: index 0 is three days
            // ahead and index 5 is two days back.
            calendar.add(Calendar.DAY_OF_YEAR, DEFAULT_DAY_OFFSET - dayIndex);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            long from = calendar.getTimeInMillis();

            // The window ends at 23:59:59 plus 59 ms of the same day.
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);
            calendar.set(Calendar.MILLISECOND, 59);
            long to = calendar.getTimeInMillis();

            ApiClient.getInstance().getSchedules(channelId, from, to, 10000, new WindmillCallback() {
                @Override
                public void onSuccess(Object response) {
                    // Replies whose key is no longer the requested one are discarded.
                    if (!key.equals(requestedKey)) return;
                    showSchedules(channelId, ((ScheduleListRes) response).getData());
                }

                @Override
                public void onError(ApiError error) {
                    if (!key.equals(requestedKey)) return;
                    // Errors and failures both show the empty view in place of the list.
                    emptyView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }

                @Override
                public void onFailure(Call call, Throwable throwable) {
                    if (!key.equals(requestedKey)) return;
                    emptyView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            });
        }
    }


    public void showSchedules(String channelId, ArrayList<Schedule> schedules) {
        if (schedules != null && !schedules.isEmpty()) {
            // Caches under the current dayIndex field, which matches the request key because stale
            // replies never reach here. Null or empty lists are not cached, so the next fetch for
            // that day asks the server again.
            ChannelManager.getInstance().putScheduleCache(channelId + "_" + dayIndex, schedules);

            this.schedules = schedules;

            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);

            ChannelProduct channelProduct = ChannelManager.getInstance().getChannelProduct(channelId);
            // Catch-up state defaults to false when the channel is unknown, and it is only passed
            // when the adapter is first created. Later calls only swap the schedule list.
            boolean catchUpState = false;
            if (channelProduct != null && channelProduct.getChannel() != null) {
                catchUpState = channelProduct.getChannel().getCatchUpState();
            }

            if (adapter == null) {
                adapter = new ScheduleListAdapters(this.schedules, catchUpState, itemClickListener);
                recyclerView.setAdapter(adapter);
            } else {
                adapter.setSchedules(this.schedules);
            }

            if (updateListener != null) {
                // Reports the on-air index with scroll false after every successful update.
                updateListener.onDataUpdated(getCurrentIndex(), false);
            }

        } else {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }


}
