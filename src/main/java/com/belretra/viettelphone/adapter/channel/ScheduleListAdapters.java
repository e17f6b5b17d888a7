/*
 * Shows one day's schedules as rows with a time range and title, styled by the status
 * ScheduleStatus reports for each schedule. onBindViewHolder picks one of three styles: on air,
 * past (playable) and everything else (inactive). A click on a row first checks the status value
 * and login state. A logged-in click stores the list of past schedules in GlobalInfo and then
 * calls the listener, so the receiver can read that list. The schedule list is shared with callers
 * through public fields and getters.
 */
package com.belretra.viettelphone.adapter.channel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.core.common.AppConfig;
import app.support.SessionManager;
import app.datetime.ScheduleStatus;
import app.datetime.DateUtils2;

import com.belretra.viettelottcommons.GlobalInfo;
import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelottcommons.widget.FontTextView;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.ui.activity.NavigationActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Lists the schedules of one day. Rows are drawn as current, playable or inactive according to
 * ScheduleStatus.
 */
public class ScheduleListAdapters extends RecyclerView.Adapter<ScheduleListAdapters.ScheduleViewHolder>
{
    /**
     * Cut-off length used by truncateTitle before it appends an ellipsis.
     */
    public static final int MAX_TITLE_LENGTH = 25;
    /**
     * Pattern for the schedule start and end strings; it is used when reformatting and when
     * parsing to milliseconds.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";

    public interface OnItemClickListener
    {
        public void onScheduleClick(Schedule schedule,int position);
        void onScheduleClick(Schedule schedule);
    }

    public ArrayList<Schedule> schedules;
    public OnItemClickListener listener;
    public Context context;
    public boolean selectionEnabled = false;
    public Schedule selectedSchedule;
    public int playingPosition, focusPosition;
    public boolean liveOnly;

    public ScheduleListAdapters(ArrayList<Schedule> schedules, boolean liveOnly, OnItemClickListener listener)
    {
        this.listener = listener;
        this.schedules = schedules;
        this.liveOnly = liveOnly;
    }

    public Schedule getSelectedSchedule()
    {
        return selectedSchedule;
    }

    public void setPlayingPosition(int playingPosition)
    {
        this.playingPosition = playingPosition;
    }

    public void setFocusPosition(int focusPosition)
    {
        this.focusPosition = focusPosition;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    public Schedule getItem(int position)
    {
        // Returns null when there is no list or the position is past its end, instead of throwing.
        if(this.schedules != null && position < this.schedules.size())
            return this.schedules.get(position);

        return null;
    }

    @Override
    public int getItemCount()
    {
        // Requires schedules to be non-null; setSchedules can replace the list at any time.
        return this.schedules.size();
    }

    @Override
    public ScheduleViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view;
        // This context is captured here and used later by the click handler's NavigationActivity
        // cast.
        context =  parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        view = inflater.inflate(R.layout.item_schedule_detaill_newui, parent, false);
        return new ScheduleViewHolder(view);
    }

    private void bindCurrentItem(ScheduleViewHolder holder, Schedule schedule)
    {
        holder.nowIndicator.setVisibility(View.VISIBLE);
        holder.playableView.setVisibility(View.GONE);

        // The on-air style shows the now indicator, hides the playable marker and uses opaque
        // white for the title.
        holder.titleText.setTextColor(0xFFffffff);
    }

    private void bindPlayableItem(ScheduleViewHolder holder, Schedule schedule)
    {
        holder.nowIndicator.setVisibility(View.GONE);
        holder.playableView.setVisibility(View.VISIBLE);
        holder.titleText.setTextColor(0xffffffff);
    }

    private void bindInactiveItem(ScheduleViewHolder holder, Schedule schedule) {
        holder.nowIndicator.setVisibility(View.GONE);
        holder.playableView.setVisibility(View.GONE);
        // Same white with a low alpha byte, so inactive titles look dimmed.
        holder.titleText.setTextColor(0x4dffffff);
    }

    private void bindSelectedItem(ScheduleViewHolder holder, Schedule schedule)
    {
        // When selection is enabled, selectedSchedule must already be set, since its id is read;
        // ids are compared ignoring case.
        if(selectionEnabled && schedule.getId().equalsIgnoreCase(selectedSchedule.getId()))
        {
            holder.nowIndicator.setVisibility(View.VISIBLE);
            holder.timeText.setTextColor(0xFFe30007);
        }
        else
        {
            holder.nowIndicator.setVisibility(View.GONE);
            holder.timeText.setTextColor(0xFFa6a6a6);
        }
        holder.titleText.setTextColor(0xFFffffff);
    }

    @Override
    public void onBindViewHolder(ScheduleViewHolder holder, int position)
    {
        Schedule schedule = schedules.get(position);
        holder.timeText.setVisibility(View.VISIBLE);
        // Start and end strings are parsed with DATE_FORMAT and shown as HH:mm, for example "20:30
        // - 21:15".
        String startTime = DateUtils2.reformatDate(schedule.getStart_time(),DATE_FORMAT,"HH:mm");
        String endTime = DateUtils2.reformatDate(schedule.getEnd_time(),DATE_FORMAT,"HH:mm");

        holder.timeText.setText(startTime + " - " + endTime);
        holder.titleText.setText(schedule.getTitle(AppConfig.language));

        int status = ScheduleStatus.getStatus(schedule);
        // ON_AIR gets the current style and PAST the playable one; FUTURE and any other status
        // fall through to the inactive style.
        if(status == ScheduleStatus.ON_AIR)
        {
            bindCurrentItem(holder, schedule);
        }
        else if(status == ScheduleStatus.PAST)
        {
            bindPlayableItem(holder, schedule);
        }
        else if(status == ScheduleStatus.FUTURE)
        {
            bindInactiveItem(holder, schedule);
        }
        else
        {
            bindInactiveItem(holder, schedule);
        }

        // The click handler is rebound on every bind because holders are recycled across rows.
        holder.bindItem(schedule,listener, position);
    }

    private String formatRemainingTime(String endTimeString){
        Date currentDate = new Date();
        long endDate = DateUtils2.parseMillis(endTimeString,DATE_FORMAT);

        // Hours and minutes are each zero-padded to two digits; a difference of 5,400,000 ms gives
        // 1 hour and 90 % 60 = 30 minutes, so "01:30".
        long diff = endDate - currentDate.getTime();
        long hours = TimeUnit.MILLISECONDS.toHours(diff);
        String hourStr = hours < 10 ? "0"+hours : ""+hours;
        long minutes = TimeUnit.MILLISECONDS.toMinutes(diff) % 60;
        String minuteStr = minutes < 10 ? "0"+minutes : ""+minutes;
        return hourStr+":"+minuteStr;
    }

    private String truncateTitle(String text)
    {
        // A 30-character title becomes its first 25 characters plus "...", 28 characters in all;
        // titles of 25 or fewer are returned as they are.
        if(text.length() > MAX_TITLE_LENGTH) {
            return text.substring(0, MAX_TITLE_LENGTH)+"...";
        }
        return text;
    }

    private int computeProgress(String startTime, String endTime) {
        long startTimeMillis = DateUtils2.parseMillis(startTime, DATE_FORMAT);
        long endTimeMillis = DateUtils2.parseMillis(endTime, DATE_FORMAT);

        Date currentTime = new Date();
        long totalDuration = endTimeMillis - startTimeMillis;
        long finishedDuration = currentTime.getTime() - startTimeMillis;

        // Elapsed time as a whole percentage of the schedule length, with a floor of 10. For
        // 10:00–12:00 viewed at 10:06, 360,000 × 100 / 7,200,000 = 5, which is raised to 10.
        int progress = (int) (finishedDuration * 100 / totalDuration);
        return progress >= 10 ? progress : 10;
    }

    public void setSelectedSchedule(Schedule selectedSchedule)
    {
        // Only stored; the rows change only when the caller triggers a rebind.
        this.selectedSchedule = selectedSchedule;
    }

    public void setSchedules(ArrayList<Schedule> schedules) {
        this.schedules = schedules;
        // The whole list is rebound because the new list may differ in size and order.
        notifyDataSetChanged();
    }

    public ArrayList<Schedule> getSchedules() {
        return this.schedules;
    }

    public void setSelectionEnabled(boolean selectionEnabled)
    {
        this.selectionEnabled = selectionEnabled;
    }

    public boolean isSelectionEnabled()
    {
        return selectionEnabled;
    }

    public ArrayList<Schedule> getPlayableSchedules() {
        // A null list gives null, not an empty list; otherwise a new list holds the PAST schedules
        // in their original order.
        if (schedules == null) {
            return null;
        }

        ArrayList<Schedule> playable = new ArrayList<>();
        for (Schedule schedule : schedules) {
            if (ScheduleStatus.getStatus(schedule) == ScheduleStatus.PAST) {
                playable.add(schedule);
            }
        }
        return playable;
    }

    public class ScheduleViewHolder extends RecyclerView.ViewHolder {

        public FontTextView titleText,timeText;

        public View playableView, nowIndicator;

        public ScheduleViewHolder(View view) {
            super(view);

            timeText = (FontTextView) view.findViewById(R.id.txt_detail_time);
            titleText = view.findViewById(R.id.txt_detail_name);

            playableView = view.findViewById(R.id.itemSchedulePlayable);
            nowIndicator = view.findViewById(R.id.imv_schedule_now);
        }

        private void bindItem(final Schedule schedule,final OnItemClickListener listener, final int position) {
            this.itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Clicks act only when the status value is at most 1; any other status makes
                    // the row ignore taps.
                    if(ScheduleStatus.getStatus(schedule) <= 1)
                    {
                        // context is the parent's context from onCreateViewHolder, and the cast
                        // requires it to be a NavigationActivity.
                        if(!SessionManager.getInstance().isLoggedIn())
                        {
                            ((NavigationActivity)context).requestLogin(false);
                        }
                        else
                        {
                            // The playable list is stored in GlobalInfo before the listener runs,
                            // so the listener can read it; only the one-argument callback is used
                            // here.
                            GlobalInfo.setSchedules(getPlayableSchedules());
                            listener.onScheduleClick(schedule);
                        }
                    }

                }
            });
        }
    }
}
