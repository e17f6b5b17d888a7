/*
 * A row of a programme schedule list that shows a start time and title and colours itself by
 * status. bind uses 4 for the currently playing item and otherwise ScheduleStatus.getStatus. That
 * status picks one of three styles and also decides whether a click reaches the listener. Clicks
 * use the listener passed to bind, not the one stored by the constructor.
 */
package ui.schedule;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.core.common.AppConfig;
import app.datetime.DateUtils2;
import app.datetime.ScheduleStatus;

import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelottcommons.widget.FontTextView;
import com.belretra.viettelphone.adapter.channel.ScheduleListAdapters;
import com.belretra.viettelphone.onme.R;

public class ScheduleItemViewHolder extends RecyclerView.ViewHolder{
    public View playableIndicator;
    public FontTextView timeText;
    public FontTextView nameText;
    public Schedule schedule;
    public ScheduleListAdapters.OnItemClickListener clickListener;
    public boolean highlighted;
    public View placeholderView;
    public boolean selected;
    public ScheduleItemViewHolder(View itemView, LayoutInflater inflater, final ScheduleListAdapters.OnItemClickListener clickListener) {
        super(itemView);
        this.clickListener = clickListener;
        timeText = itemView.findViewById(R.id.txt_detail_time);
        nameText = itemView.findViewById(R.id.txt_detail_name);
        playableIndicator = itemView.findViewById(R.id.itemSchedulePlayable);
    }

    public void bind(final Schedule schedule, final ScheduleListAdapters.OnItemClickListener clickListener, final int position) {
        this.schedule = schedule;
        this.selected = selected;

        timeText.setVisibility(View.VISIBLE);
        // The start time is converted from ScheduleListAdapters.DATE_FORMAT to HH:mm, such as
        // 20:30.
        String start = DateUtils2.reformatDate(schedule.getStart_time(),
                ScheduleListAdapters.DATE_FORMAT,"HH:mm");
        String end = DateUtils2.reformatDate(schedule.getEnd_time(),
                ScheduleListAdapters.DATE_FORMAT,"HH:mm");

        timeText.setText(start);
        nameText.setText(schedule.getTitle(AppConfig.language));

        // The playing item takes precedence over its time-based status. Any status not matched in
        // the switch falls back to the faded style.
        int status = schedule.isPlayingItem() ? 4 : ScheduleStatus.getStatus(schedule);

        switch (status) {
            case 4:
                applyHighlightStyle(schedule);
                break;
            case ScheduleStatus.ON_AIR:
            case ScheduleStatus.PAST:
                applyDefaultStyle(schedule);
                break;
            case ScheduleStatus.FUTURE:
                applyFadedStyle(schedule);
                break;
            default:
                applyFadedStyle(schedule);
                break;
        }

        // A final copy is captured because the click runs later. Each bind replaces the listener,
        // so a recycled row never acts on its previous schedule.
        final int clickStatus = status;
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only statuses of 1 or less are forwarded, so the playing item (4) is never
                // clickable. Which ScheduleStatus values pass depends on their numbers.
                if (clickStatus <= 1) {
                    clickListener.onScheduleClick(schedule);
                }
            }
        });
    }

    private void applyHighlightStyle(Schedule schedule) {
        playableIndicator.setVisibility(View.GONE);

        // The playing item shows pink text and hides the playable marker.
        nameText.setTextColor(Color.parseColor("#FF0052"));
        timeText.setTextColor(Color.parseColor("#FF0052"));
    }

    private void applyDefaultStyle(Schedule schedule) {
        // On-air and past items show the playable marker with white titles.
        playableIndicator.setVisibility(View.VISIBLE);

        nameText.setTextColor(Color.WHITE);
        // 0x4dffffff is white at alpha 0x4d, about 30% opacity, which dims the time.
        timeText.setTextColor(0x4dffffff);
    }

    private void applyFadedStyle(Schedule schedule) {
        playableIndicator.setVisibility(View.GONE);

        // Future and unknown items dim both texts and hide the marker.
        nameText.setTextColor(0x4dffffff);
        timeText.setTextColor(0x4dffffff);
    }
}
