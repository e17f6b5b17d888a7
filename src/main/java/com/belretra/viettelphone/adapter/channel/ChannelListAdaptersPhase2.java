/*
 * Shows each channel with a current program as a row. The constructor and setSchedules match the
 * schedules against ChannelManager's channel list. That match produces channelProducts, the rows
 * in channel-list order, and scheduleByProduct, which maps each row to its schedule.
 * onBindViewHolder looks up the row's schedule and fills the holder with either placeholder text
 * or the program's title, HH:mm time range, logo, HD badge and elapsed-time progress, then
 * attaches the click handlers through the holder. Edit mode shows a delete icon on every row; the
 * listener receives row taps and delete taps, while favorite toggling goes straight through
 * AppSession.
 */
package com.belretra.viettelphone.adapter.channel;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Space;

import androidx.recyclerview.widget.RecyclerView;

import app.core.common.AppConfig;
import app.datetime.DateUtils2;
import app.datetime.ImageUrlProvider;
import app.support.AppSession;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.manager.ChannelManager;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelottcommons.widget.FontTextView;
import com.belretra.viettelphone.onme.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import retrofit2.Call;

public class ChannelListAdaptersPhase2 extends RecyclerView.Adapter<ChannelListAdaptersPhase2.Phase2ViewHolder> {
    /**
     * Used both to parse schedule times to milliseconds and to reformat them to HH:mm; the
     * trailing Z expects a numeric offset such as +0700.
     */
    public static final String TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";
    /**
     * Raw schedules as passed in; matchSchedules reads its matched values from this field, so the
     * field must be assigned before that call, as both the constructor and setSchedules do.
     */
    public ArrayList<Schedule> schedules;
    /**
     * Displayed rows: only channels that found a matching schedule, so getItemCount and adapter
     * positions follow this list, not schedules.
     */
    public ArrayList<ChannelProduct> channelProducts;
    public OnItemClickListener listener;
    /**
     * Row-to-schedule lookup keyed by the ChannelProduct instance; it is created once and added to
     * on each match, and no entries are removed from it.
     */
    public HashMap<ChannelProduct, Schedule> scheduleByProduct;
    /**
     * Taken from the parent in onCreateViewHolder, so the bind methods that use it rely on a
     * holder having been created first.
     */
    public Context context;
    /**
     * When false the HD badge stays hidden whatever the schedule says.
     */
    public boolean showHd;
    public boolean editMode = false;
    public static final int MAX_TEXT_LENGTH = 25;


    public ChannelListAdaptersPhase2(ArrayList<Schedule> schedules,
                              boolean showHd,
                              boolean editMode,
                              OnItemClickListener listener) {
        this.schedules = schedules;
        this.listener = listener;
        this.showHd = showHd;
        this.editMode = editMode;
        matchSchedules(schedules);
    }

    /**
     * Rebinds every row so the delete icon visibility follows the new mode.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Indexes the raw schedules list in its passed-in order, which need not match the row order of
     * channelProducts; a null list or an index past the end gives null.
     */
    public Schedule getItem(int i) {
        if (schedules != null && i < schedules.size())
            return schedules.get(i);
        return null;
    }

    @Override
    public int getItemCount() {
        return channelProducts != null ? channelProducts.size() : 0;
    }

    // Keeps only the channels that have a schedule, in channel list order
    private void matchSchedules(ArrayList<Schedule> schedules) {
        if (scheduleByProduct == null) {
            scheduleByProduct = new HashMap<>();
        }
        ArrayList<ChannelProduct> allChannels = ChannelManager.getInstance().getChannelList();

        // Rebuilt from scratch on each call, unlike scheduleByProduct.
        channelProducts = new ArrayList<>();
        for (int i = 0; i < allChannels.size(); i++) {
            if (allChannels.get(i) == null) continue;
            if (allChannels.get(i).getChannel() == null) continue;
            // The inner scan stops at the first schedule whose channel id matches ignoring case.
            // For duplicate schedules of one channel, only the earliest in the list is used, and
            // channels without a match get no row. Example: channels A, B, C with schedules for C
            // and A give rows A, C.
            for (int j = 0; j < schedules.size(); j++) {
                if (schedules.get(j) == null) continue;
                if (schedules.get(j).getChannel() == null) continue;
                if (allChannels.get(i).getChannel().getId().equalsIgnoreCase(schedules.get(j).getChannel().getId())) {
                    scheduleByProduct.put(allChannels.get(i), this.schedules.get(j));
                    channelProducts.add(allChannels.get(i));
                    break;
                }
            }
        }
    }

    @Override
    public Phase2ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_channel_list_p2, parent, false);
        return new Phase2ViewHolder(view);
    }

    /**
     * Removes only the first row whose channel id matches ignoring case, then refreshes all rows;
     * its scheduleByProduct entry stays, and nothing happens when no id matches.
     */
    public void removeChannel(String channelId) {
        for(int i = 0; i < channelProducts.size(); i++) {
            if (channelProducts.get(i).getChannel().getId().equalsIgnoreCase(channelId)) {
                channelProducts.remove(i);
                notifyDataSetChanged();
                return;
            }
        }
    }

    /**
     * Callbacks for row taps, which carry the row's schedule, and for delete-icon taps.
     */
    public interface OnItemClickListener {
        void onItemClick(ChannelProduct product, Schedule schedule);

        void onDeleteClick(ChannelProduct product);
    }

    public ArrayList<Schedule> getSchedules() {
        return schedules;
    }

    /**
     * Replaces the schedules and rebuilds the rows before refreshing, so row count and content
     * change together.
     */
    public void setSchedules(ArrayList<Schedule> schedules) {
        this.schedules = schedules;
        matchSchedules(schedules);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(Phase2ViewHolder holder, int position) {

        if (channelProducts != null && scheduleByProduct != null) {

            // Looked up by product instance; a missing entry falls back to the placeholder row.
            Schedule schedule = scheduleByProduct.get(channelProducts.get(position));

            if (schedule == null) {
                bindEmptyItem(holder, position, channelProducts.get(position), schedule);
            } else {
                bindScheduleItem(holder, position, channelProducts.get(position), schedule);
            }

            // Click handlers are reattached on every bind because a recycled holder would
            // otherwise still act on the previous row's product.
            holder.bind(holder, channelProducts.get(position), listener, position);
        }
    }

    /**
     * Placeholder row: fixed 00:00-00:00 time, logo from the channel id and a half-full progress
     * bar.
     */
    private void bindEmptyItem(Phase2ViewHolder holder, int position, ChannelProduct product, Schedule schedule) {
        holder.nameView.setText(context.getResources().getString(R.string.empty_message_program));
        String startTime = "00:00";
        String endTime = "00:00";
        holder.timeView.setText(startTime + "-" + endTime);

        String logoUrl = ImageUrlProvider.getInstance().getPictureUrlWithIcon(product.getChannel().getId(), null, null);
        Picasso.with(context).load(logoUrl).error(R.drawable.promotion_default).into(holder.logoView);

        holder.numberView.setText(product.getChannelNumber());

        holder.ageView.setVisibility(View.GONE);

        holder.progressBar.setMax(100);
        holder.progressBar.setProgress(50);

        if (editMode)
            holder.deleteButton.setVisibility(View.VISIBLE);
        else
            holder.deleteButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Fills a row from its schedule: title in AppConfig.language, start and end reformatted from
     * TIME_FORMAT to HH:mm, and logo by the schedule's channel id, with Picasso falling back to
     * promotion_default when the image fails.
     */
    private void bindScheduleItem(Phase2ViewHolder holder, int position, ChannelProduct product, Schedule schedule) {
        holder.nameView.setText(schedule.getTitle(AppConfig.language));
        String startTime = DateUtils2.reformatDate(schedule.getStart_time(), TIME_FORMAT, "HH:mm");
        String endTime = DateUtils2.reformatDate(schedule.getEnd_time(), TIME_FORMAT, "HH:mm");
        holder.timeView.setText(startTime + "-" + endTime);

        String logoUrl = ImageUrlProvider.getInstance().getPictureUrlWithIcon(schedule.getChannel().getId(), null, null);
        Picasso.with(context).load(logoUrl).error(R.drawable.promotion_default).into(holder.logoView);

        holder.numberView.setText(product.getChannelNumber());

        // The badge is visible only when showHd is on and the schedule is HD; every other
        // combination uses INVISIBLE, which keeps its space in the layout.
        if (showHd) {
            if (schedule.isHd()) {
                holder.hdView.setVisibility(View.VISIBLE);
            } else {
                holder.hdView.setVisibility(View.INVISIBLE);
            }
        } else {
            if (schedule.isHd()) {
                holder.hdView.setVisibility(View.INVISIBLE);
            } else {
                holder.hdView.setVisibility(View.INVISIBLE);
            }
        }

        holder.ageView.setVisibility(View.GONE);

        int percent = calculateProgress(schedule.getStart_time(), schedule.getEnd_time());
        holder.progressBar.setMax(100);
        holder.progressBar.setProgress(percent);

        // INVISIBLE rather than GONE keeps the row layout from shifting when edit mode toggles.
        if (editMode)
            holder.deleteButton.setVisibility(View.VISIBLE);
        else
            holder.deleteButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Strings over MAX_TEXT_LENGTH become the first 25 characters plus "...", so a 30-character
     * title comes back as 28 characters.
     */
    private String truncate(String text) {
        if (text.length() > MAX_TEXT_LENGTH) {
            return text.substring(0, MAX_TEXT_LENGTH) + "...";
        } else {
            return text;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // Elapsed share of the program in percent, never shown below 10
    private int calculateProgress(String startTime, String endTime) {
        long start = DateUtils2.parseMillis(startTime, TIME_FORMAT);
        long end = DateUtils2.parseMillis(endTime, TIME_FORMAT);
        long now = (new Date()).getTime();
        // A zero-length program would divide by zero, so it gets the minimum.
        if (end == start) {
            return 10;
        }
        // Multiplying before dividing keeps integer precision: start 20:00, end 21:00 and now
        // 20:15 give 900000*100/3600000 = 25. Before the start the result is negative and becomes
        // 10; after the end it exceeds 100 and is returned as is.
        int percent = (int) ((now - start) * 100 / (end - start));

        return percent < 10 ? 10 : percent;
    }


    /**
     * Holds the row's views, found once per inflated layout, and attaches per-row click handlers
     * on each bind.
     */
    public class Phase2ViewHolder extends RecyclerView.ViewHolder {
        public ImageView logoView;
        public FontTextView nameView;
        public FontTextView timeView;
        public ImageView deleteButton;
        public FontTextView numberView;
        public ImageView ageView;
        public ImageView hdView;
        public ProgressBar progressBar;
        public RelativeLayout titleLayout;
        public Space viewSpace;
        public RelativeLayout likeLayout;
        public ImageView watchingIcon;

        /**
         * The annotation covers the tint calls, which the SDK check below also guards.
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public Phase2ViewHolder(View itemView) {
            super(itemView);
            logoView = itemView.findViewById(R.id.imv_channel_icon);
            nameView = itemView.findViewById(R.id.txt_channel_name);
            timeView = itemView.findViewById(R.id.txt_channel_time);
            deleteButton = itemView.findViewById(R.id.imv_channel_delete);
            numberView = itemView.findViewById(R.id.txt_channel_number);
            ageView = itemView.findViewById(R.id.imv_list_age);
            hdView = itemView.findViewById(R.id.imv_list_hd);

            progressBar = itemView.findViewById(R.id.custom_seek_bar);
            // Progress and track tints need API 21, so older devices keep the theme's default
            // colors.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                progressBar.setProgressTintList(ColorStateList.valueOf(0xFF01E6EB));
                progressBar.setProgressBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
            }
            // Scales the bar to a third of its laid-out height, making it a thin line.
            progressBar.setScaleY(0.33f);

            titleLayout = itemView.findViewById(R.id.title_layout);
            viewSpace = itemView.findViewById(R.id.viewSpace);
            likeLayout = itemView.findViewById(R.id.layout_like);
            watchingIcon = itemView.findViewById(R.id.txt_now_watching);
            // The progress bar is display-only; swallow touches
            progressBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return true;
                }
            });

        }

        public void bind(Phase2ViewHolder holder, final ChannelProduct product, final OnItemClickListener listener, int position) {
            holder.bindActions(product, listener, position);
        }

        private void bindActions(final ChannelProduct product, final OnItemClickListener listener, int position) {
            // The schedule is read at bind time so the tap callback gets the one matching this
            // product.
            final Schedule schedule = scheduleByProduct.get(product);
            // Only the first row shows the space, giving a gap above the top of the list.
            viewSpace.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            titleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(product, schedule);
                }
            });
            likeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The current favorite state from ChannelManager decides between removing the
                    // channel, sent as a one-element id list, and adding it. On success every row
                    // is rebound, while error and failure leave the list unchanged.
                    if (ChannelManager.getInstance().isFavorite(product.getChannel().getId())) {
                        ArrayList<String> channelIds = new ArrayList<>();
                        channelIds.add(product.getChannel().getId());
                        AppSession.getInstance().removeFavoriteChannels(channelIds, new WindmillCallback() {
                            @Override
                            public void onSuccess(Object response) {
                                notifyDataSetChanged();
                            }
                            @Override
                            public void onError(ApiError error) {
                            }
                            @Override
                            public void onFailure(Call call, Throwable t) {
                            }
                        });
                    } else {
                        AppSession.getInstance().addFavoriteChannel(product.getChannel(), new WindmillCallback() {
                            @Override
                            public void onSuccess(Object response) {
                                notifyDataSetChanged();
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
            });
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onDeleteClick(product);
                }
            });
        }
    }

}
