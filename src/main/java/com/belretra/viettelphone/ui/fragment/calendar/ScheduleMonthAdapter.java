/*
 * Binds a list of CalendarDay items to day cells, colouring each cell and showing a circle on the
 * selected day. The selection is kept as a slash-formatted date string in MainApplication, not in
 * the adapter. Clicking a day stores that day's string, rebinds every cell and then reports the
 * day's millis to the listener. A click only does this when a listener is set and ChannelManager
 * reports a schedule for that day.
 */
package com.belretra.viettelphone.ui.fragment.calendar;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.common.application.MainApplication;
import app.ui.calendar.CalendarDay;
import app.ui.calendar.CalendarUtils;

import com.belretra.viettelottcommons.manager.ChannelManager;
import com.belretra.viettelottcommons.widget.FontTextView;
import com.belretra.viettelphone.onme.R;

import java.util.ArrayList;
import java.util.List;

public class ScheduleMonthAdapter extends RecyclerView.Adapter<ScheduleMonthAdapter.ScheduleDayViewHolder> {

    public LayoutInflater inflater;
    /**
     * Holds its own copy of the constructor's list, so later changes to the caller's list do not
     * show here.
     */
    public ArrayList<CalendarDay> items = new ArrayList<>();

    public Context context;
    /**
     * Stays null until setOnDaySelectListener is called, and while it is null, clicks on days do
     * nothing.
     */
    public onDaySelectListener onDaySelectListener;


    public ScheduleMonthAdapter(Context context, List<CalendarDay> item) {
        this.context = context;
        this.items.addAll(item);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void onBindViewHolder(ScheduleDayViewHolder holder, int position) {
        final CalendarDay day = items.get(position);
        // Computed once per bind so that the circle check and the click handler use the same
        // string.
        final String slashDate = day != null ? CalendarUtils.formatSlashDate(day.getTimeMillis()) : null;
        if (day != null) {
            holder.dayText.setText(day.getDisplayText());
            // Days with a schedule are white. Other cells are white only when their text is a
            // weekday label, and all remaining cells are dimmed.
            if (ChannelManager.getInstance().isScheduleAvailable(day.getTimeMillis())) {
                holder.dayText.setTextColor(context.getResources().getColor(R.color.white));
            } else {
                if (CalendarUtils.isWeekdayLabel(day.getDisplayText())) {
                    holder.dayText.setTextColor(context.getResources().getColor(R.color.white));
                } else {
                    holder.dayText.setTextColor(context.getResources().getColor(R.color.color_deactive_text_calendar));
                }
            }
            // Circle marks the stored selected day, or today when no day has been selected yet
            if (day.isToday() && MainApplication.getCalendarDate().equalsIgnoreCase("NOT_SELECTED_DAY"))
                holder.circleView.setVisibility(View.VISIBLE);
            else if (!TextUtils.isEmpty(slashDate) && slashDate.equalsIgnoreCase(MainApplication.getCalendarDate()))
                holder.circleView.setVisibility(View.VISIBLE);
            else
                holder.circleView.setVisibility(View.GONE);
            // Each bind sets a new listener, replacing the one left from the holder's previous
            // position.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onDaySelectListener != null && ChannelManager.getInstance().isScheduleAvailable(day.getTimeMillis())) {
                        // The date is stored before notifyDataSetChanged so that the rebind moves
                        // the circle to this day. The listener is called last.
                        MainApplication.setCalendarDate(slashDate);
                        notifyDataSetChanged();
                        onDaySelectListener.onDaySelected(day.getTimeMillis());
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ScheduleDayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Because no parent is passed, layout attributes on the item's root are not applied.
        View view = inflater.inflate(R.layout.item_select_calendar_day, null);
        return new ScheduleDayViewHolder(view);
    }

    public class ScheduleDayViewHolder extends RecyclerView.ViewHolder {

        public FontTextView dayText;
        public ImageView circleView;

        public ScheduleDayViewHolder(View itemView) {
            super(itemView);
            dayText = itemView.findViewById(R.id.tvDay);
            circleView = itemView.findViewById(R.id.imgViewCircleDay);
        }

    }

    public interface onDaySelectListener {
        void onDaySelected(long dateSelect);
    }

    /**
     * Replaces any earlier listener, and passing null turns off selection clicks.
     */
    public void setOnDaySelectListener(onDaySelectListener onDaySelect) {
        this.onDaySelectListener = onDaySelect;
    }
}
