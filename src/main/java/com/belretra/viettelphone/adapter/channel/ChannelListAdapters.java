/*
 * Fills a RecyclerView with channel rows in one of two ways chosen by viewMode. In
 * MODE_CHANNEL_LIST there is one row per channel from ChannelManager, each paired through
 * productSchedules with a schedule from the schedules list. Any other mode gives one row per
 * schedule. setSchedules rebuilds that pairing, and onBindViewHolder then picks bindWithSchedule,
 * bindWithoutSchedule or bindScheduleOnly before setClickListeners wires the title, favorite and
 * schedule controls. The favorite control updates favorites through AppSession and sends a local
 * "CHANGE_LIKE" broadcast. The binders and favorite callbacks use the context captured in
 * onCreateViewHolder.
 */
package com.belretra.viettelphone.adapter.channel;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Space;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.common.AppConfig;
import app.support.AppSession;
import app.datetime.Logger;
import app.datetime.ImageUrlProvider;
import app.datetime.DateUtils2;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.manager.ChannelManager;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelottcommons.widget.FontTextView;
import com.belretra.viettelphone.onme.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import retrofit2.Call;

public class ChannelListAdapters
        extends RecyclerView.Adapter<ChannelListAdapters.ChannelViewHolder> {

    /**
     * With truncateTitle, titles longer than this are cut to this many characters plus "...".
     */
    public static final int MAX_TITLE_LENGTH = 25;

    /**
     * In modes other than MODE_CHANNEL_LIST, rows index straight into this list; in channel-list
     * mode it is only the source for productSchedules.
     */
    public ArrayList<Schedule> schedules;
    public ArrayList<ChannelProduct> channelProducts;
    public OnItemClickListener listener;
    /**
     * 0 shows the schedule icon on each row; any other value hides it.
     */
    public int variant;
    public String searchText;
    /**
     * Any value other than MODE_CHANNEL_LIST makes rows come from schedules rather than from
     * channelProducts.
     */
    public int viewMode;
    /**
     * Set in onCreateViewHolder, so it is null until the first holder is created; the binders and
     * favorite callbacks depend on it.
     */
    public Context context;
    public boolean favoritesOnly;
    /**
     * Maps each channel to its first matching schedule; channels without a match are absent, so
     * get returns null for them.
     */
    public HashMap<ChannelProduct, Schedule> productSchedules;

    public static final int MODE_NONE = 0;
    public static final int MODE_SCHEDULE = 1;
    public static final int MODE_PROGRAM = 2;
    public static final int MODE_CHANNEL_LIST = 3;
    /**
     * Numeric-offset timestamp pattern used by calculateProgress; the binders pass the same
     * pattern as a literal when reformatting times.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";

    public interface OnItemClickListener {
        void onItemClick2(ChannelProduct channelProduct, Schedule schedule);

        void onLikeFailed(ApiError error);

        void onScheduleClick(ChannelProduct channel);
    }

    /**
     * viewMode always starts as MODE_CHANNEL_LIST, whatever variant is passed.
     * schedules is still null, so productSchedules is null and no row binds until setSchedules is
     * called.
     */
    public ChannelListAdapters(boolean favoritesOnly, int variant, OnItemClickListener listener) {
        this.viewMode = MODE_CHANNEL_LIST;
        this.listener = listener;
        this.variant = variant;
        this.favoritesOnly = favoritesOnly;
        productSchedules = buildProductScheduleMap();

    }


    /**
     * Because schedules is given here, the constructor builds productSchedules at once; variant is
     * fixed at 0, so the schedule icon shows.
     */
    public ChannelListAdapters(ArrayList<Schedule> schedules, boolean favoritesOnly, OnItemClickListener listener) {
        this.viewMode = MODE_CHANNEL_LIST;
        this.schedules = schedules;
        this.listener = listener;
        this.variant = 0;
        this.favoritesOnly = favoritesOnly;
        productSchedules = buildProductScheduleMap();
    }
    /**
     * Replaces channelProducts only; productSchedules is not rebuilt and nothing is redrawn, so
     * channels not found in the map bind without a schedule.
     */
    public void loadChannels() {
        channelProducts = ChannelManager.getInstance().getChannelList();
    }

    /**
     * Returns null when schedules is null or position is past its end.
     */
    public Schedule getItem(int position) {
        return schedules != null && position < schedules.size() ? schedules.get(position) : null;
    }


    @Override
    public int getItemCount() {
        // The count follows the same list that onBindViewHolder indexes in each mode.
        if (viewMode == MODE_CHANNEL_LIST) {
            return channelProducts != null ? channelProducts.size() : 0;
        } else {
            return schedules != null ? schedules.size() : 0;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public ArrayList<Schedule> getScheduleList() {
        return schedules;
    }


    /**
     * Also reloads channelProducts from ChannelManager as a side effect, and returns null when
     * either list is missing. For each channel, the inner loop scans schedules for the first one
     * whose channel id matches, ignoring case. For example, channels A and B with schedules [b1,
     * a1, a2] give A→a1 and B→b1. Work grows with channels × schedules.
     */
    public HashMap<ChannelProduct, Schedule> buildProductScheduleMap() {
        channelProducts = ChannelManager.getInstance().getChannelList();
        if (channelProducts == null || schedules == null) {
            return null;
        }

        HashMap<ChannelProduct, Schedule> productScheduleMap = new HashMap<>();
        for (int i = 0; i < channelProducts.size(); i++) {
            // Null channel entries and channels without a channel object are skipped and get no
            // map entry.
            if(channelProducts.get(i) != null) {
                if(channelProducts.get(i).getChannel() == null) {
                    continue;
                }
                for (int j = 0; j < schedules.size(); j++) {
                    if (schedules.get(j) == null) {
                        continue;
                    }
                    if (schedules.get(j).getChannel() == null) {
                        continue;
                    }
                    // Channel ids are matched case-insensitively, the same way the now-watching
                    // check compares ids.
                    if (channelProducts.get(i).getChannel().getId().equalsIgnoreCase(schedules.get(j).getChannel().getId())) {
                        productScheduleMap.put(channelProducts.get(i), schedules.get(j));
                        // Stopping at the first hit keeps the earliest matching schedule in list
                        // order.
                        break;
                    } else {
                        if (j == schedules.size()) {
                            productScheduleMap.put(channelProducts.get(i), null);
                        }
                    }
                }
            }
        }
        return productScheduleMap;
    }

    public boolean hasChannels() {

        return channelProducts != null && !channelProducts.isEmpty();
    }

    /**
     * Only stores the mode; rows and the item count change on the next notify call.
     */
    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
    }

    @Override
    public ChannelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view =
                LayoutInflater.from(context).inflate(R.layout.item_channel_list, parent, false);
        return new ChannelViewHolder(view);
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }
    public void setVariant(int variant) {
        this.variant = variant;
    }

    /**
     * Rebuilding the map also rereads the channel list, then every row is redrawn.
     */
    public void setSchedules(ArrayList<Schedule> schedules) {
        this.schedules = schedules;
        productSchedules = buildProductScheduleMap();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final ChannelViewHolder vHolder, final int position) {

        // This guard applies in channel-list mode only.
        if (viewMode == MODE_CHANNEL_LIST && (channelProducts == null
                || productSchedules == null
                || channelProducts.isEmpty()
                || position >= channelProducts.size())) {
            return;
        }

        if (viewMode == MODE_CHANNEL_LIST) {
            // A missing entry means no schedule matched this channel, so the placeholder binding
            // is used.
            final Schedule schedule = productSchedules.get(channelProducts.get(position));
            if (schedule == null) {
                bindWithoutSchedule(vHolder, position, channelProducts.get(position), schedule);
            } else {
                bindWithSchedule(vHolder, position, channelProducts.get(position), schedule);
            }
            vHolder.setClickListeners(channelProducts.get(position), listener, position);

        } else {
            // In schedule modes, position comes from schedules.size() in getItemCount, so it
            // indexes this same list.
            if (schedules == null || schedules.get(position) == null) {
                return;
            }
            bindScheduleOnly(vHolder, position, schedules.get(position));
            // The row's channel product is looked up by the schedule's channel id so the click
            // handlers get a ChannelProduct.
            vHolder.setClickListeners(ChannelManager.getInstance().getChannelProduct(schedules.get(position).getChannel().getId()),
                    listener, position);
        }
    }

    /**
     * Placeholder row for a channel without a schedule: a fixed "no program" message, a
     * 00:00-00:00 time and a fixed 50% progress bar.
     */
    private void bindWithoutSchedule(ChannelViewHolder vHolder, int position, ChannelProduct channelProduct, Schedule schedule) {

        vHolder.channelNameView.setText(context.getResources().getString(R.string.empty_message_program));



        vHolder.timeView.setText("00:00" + "-" + "00:00");
        // The thumbnail URL is built from the channel id; if loading fails, Picasso shows
        // promotion_default instead.
        String thumbUrl = ImageUrlProvider.getInstance().getPictureUrlWithIcon(channelProduct.getChannel().getId(), null, null);
        Picasso.with(context).load(thumbUrl).error(R.drawable.promotion_default).into(vHolder.channelIcon);
        vHolder.channelNumberView.setText(channelProduct.getChannelNumber());
        String playingChannelId = ChannelManager.getInstance().getCurrentChannelId();
        // The "now watching" mark shows when this channel's id equals ChannelManager's current
        // channel id, ignoring case.
        if (playingChannelId != null && playingChannelId.equalsIgnoreCase(channelProduct.getChannel().getId())) {
            vHolder.nowWatchingIcon.setVisibility(View.VISIBLE);
        } else {
            vHolder.nowWatchingIcon.setVisibility(View.GONE);
        }
        // The heart and the cover only show the "on" state in favorites mode; in the other mode
        // they are always "off", even for favorite channels.
        if (favoritesOnly == true) {
            if (ChannelManager.getInstance().isFavorite(channelProduct.getChannel().getId())) {
                vHolder.favoriteIcon.setImageResource(R.mipmap.btn_favor_on);
                vHolder.channelIconBackground.setImageResource(R.mipmap.thumb_cover_favor_on);
            } else {
                vHolder.favoriteIcon.setImageResource(R.mipmap.btn_favor_off);
                vHolder.channelIconBackground.setImageResource(R.mipmap.thumb_cover_favor_off);
            }
        } else {
            vHolder.favoriteIcon.setImageResource(R.mipmap.btn_favor_off);
            vHolder.channelIconBackground.setImageResource(R.mipmap.thumb_cover_favor_off);
        }

        // The age rating icon is always hidden, whatever the schedule holds.
        vHolder.ageRatingIcon.setVisibility(View.GONE);
        vHolder.progressBar.setMax(100);
        vHolder.progressBar.setProgress(50);

        if (variant == 0) {
            vHolder.scheduleIcon.setVisibility(View.VISIBLE);
        } else {
            vHolder.scheduleIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Binds a channel row with its paired schedule. A programme running from 20:30 to 21:15 shows
     * its time as "20:30-21:15".
     */
    private void bindWithSchedule(ChannelViewHolder vHolder, int position, ChannelProduct channelProduct, Schedule schedule) {
        vHolder.channelNameView.setText(schedule.getTitle(AppConfig.language));
        String startTime
                = DateUtils2.reformatDate(schedule.getStart_time(), "yyyy-MM-dd'T'HH:mm:ssZ", "HH:mm");
        String endTime
                = DateUtils2.reformatDate(schedule.getEnd_time(), "yyyy-MM-dd'T'HH:mm:ssZ", "HH:mm");
        vHolder.timeView.setText(startTime + "-" + endTime);
        // The id comes from the schedule here, but it matches the product's channel id because the
        // map pairs them by id.
        String thumbUrl = ImageUrlProvider.getInstance().getPictureUrlWithIcon(schedule.getChannel().getId(), null, null);
        Picasso.with(context).load(thumbUrl).error(R.drawable.promotion_default).into(vHolder.channelIcon);
        vHolder.channelNumberView.setText(channelProduct.getChannelNumber());
        Logger.log((Object) "TAG",
                "getPlayableChannel channelListAdapter "
                        + ChannelManager.getInstance().getCurrentChannelId());


        String playingChannelId = ChannelManager.getInstance().getCurrentChannelId();
        if (playingChannelId != null && playingChannelId.equalsIgnoreCase(channelProduct.getChannel().getId())) {
            vHolder.nowWatchingIcon.setVisibility(View.VISIBLE);
        } else {
            vHolder.nowWatchingIcon.setVisibility(View.GONE);
        }
        if (favoritesOnly == true) {
            if (ChannelManager.getInstance().isFavorite(schedule.getChannel().getId())) {
                vHolder.favoriteIcon.setImageResource(R.mipmap.btn_favor_on);
                vHolder.channelIconBackground.setImageResource(R.mipmap.thumb_cover_favor_on);
            } else {
                vHolder.favoriteIcon.setImageResource(R.mipmap.btn_favor_off);
                vHolder.channelIconBackground.setImageResource(R.mipmap.thumb_cover_favor_off);
            }
            // INVISIBLE rather than GONE keeps the HD icon's space, so row layout does not shift.
            if (schedule.isHd()) {
                vHolder.hdIcon.setVisibility(View.VISIBLE);
            } else {
                vHolder.hdIcon.setVisibility(View.INVISIBLE);
            }
        } else {
            if (schedule.isHd()) {
                vHolder.hdIcon.setVisibility(View.VISIBLE);
            } else {
                vHolder.hdIcon.setVisibility(View.INVISIBLE);
            }
            vHolder.favoriteIcon.setImageResource(R.mipmap.btn_favor_off);
            vHolder.channelIconBackground.setImageResource(R.mipmap.thumb_cover_favor_off);
        }

        vHolder.ageRatingIcon.setVisibility(View.GONE);
        // The bar runs 0–100, and calculateProgress never gives less than 10.
        int progress = calculateProgress(schedule.getStart_time(), schedule.getEnd_time());
        vHolder.progressBar.setMax(100);
        vHolder.progressBar.setProgress(progress);

        if (variant == 0) {
            vHolder.scheduleIcon.setVisibility(View.VISIBLE);
        } else {
            vHolder.scheduleIcon.setVisibility(View.GONE);
        }
    }

    /**
     * For example, a 30-character title becomes its first 25 characters plus "..." (28
     * characters); titles of 25 characters or fewer come back unchanged.
     */
    private String truncateTitle(String title) {
        if (title.length() > MAX_TITLE_LENGTH) {
            return title.substring(0, MAX_TITLE_LENGTH) + "...";
        }

        return title;
    }

    /**
     * Binds a row from a schedule alone; the "now watching" mark is always hidden in this mode.
     */
    private void bindScheduleOnly(ChannelViewHolder vHolder, int position, Schedule schedule) {
        if (schedule == null) {
            return;
        }

        vHolder.channelNameView.setText(schedule.getTitle(AppConfig.language));
        // The channel number comes from ChannelManager's product for the schedule's channel id.
        ChannelProduct channel = ChannelManager.getInstance().getChannelProduct(schedule.getChannel().getId());
        String startTime
                = DateUtils2.reformatDate(schedule.getStart_time(), "yyyy-MM-dd'T'HH:mm:ssZ", "HH:mm");
        String endTime
                = DateUtils2.reformatDate(schedule.getEnd_time(), "yyyy-MM-dd'T'HH:mm:ssZ", "HH:mm");
        vHolder.timeView.setText(startTime + "-" + endTime);
        String thumbUrl = ImageUrlProvider.getInstance().getPictureUrlWithIcon(schedule.getChannel().getId(), null, null);
        Picasso.with(context).load(thumbUrl).error(R.drawable.promotion_default).into(vHolder.channelIcon);
        vHolder.channelNumberView.setText(channel.getChannelNumber());
        vHolder.nowWatchingIcon.setVisibility(View.GONE);
        if (favoritesOnly == true) {
            if (ChannelManager.getInstance().isFavorite(schedule.getChannel().getId())) {
                vHolder.favoriteIcon.setImageResource(R.mipmap.btn_favor_on);
                vHolder.channelIconBackground.setImageResource(R.mipmap.thumb_cover_favor_on);
            } else {
                vHolder.favoriteIcon.setImageResource(R.mipmap.btn_favor_off);
                vHolder.channelIconBackground.setImageResource(R.mipmap.thumb_cover_favor_off);
            }
            if (schedule.isHd()) {
                vHolder.hdIcon.setVisibility(View.VISIBLE);
            } else {
                vHolder.hdIcon.setVisibility(View.INVISIBLE);
            }
        } else {
            if (schedule.isHd()) {
                vHolder.hdIcon.setVisibility(View.VISIBLE);
            } else {
                vHolder.hdIcon.setVisibility(View.INVISIBLE);
            }
            vHolder.favoriteIcon.setImageResource(R.mipmap.btn_favor_off);
            vHolder.channelIconBackground.setImageResource(R.mipmap.thumb_cover_favor_off);
        }

        vHolder.ageRatingIcon.setVisibility(View.GONE);
        int progress = calculateProgress(schedule.getStart_time(), schedule.getEnd_time());
        vHolder.progressBar.setMax(100);
        vHolder.progressBar.setProgress(progress);

        if (variant == 0) {
            vHolder.scheduleIcon.setVisibility(View.VISIBLE);
        } else {
            vHolder.scheduleIcon.setVisibility(View.GONE);
        }
    }

    // Percentage of the programme already aired, never shown below 10
    private int calculateProgress(String startTime, String endTime) {
        // Both ends are parsed with DATE_FORMAT into epoch milliseconds and compared with the
        // device clock.
        long start = DateUtils2.parseMillis(startTime, DATE_FORMAT);
        long end = DateUtils2.parseMillis(endTime, DATE_FORMAT);
        long nowTime = new Date().getTime();
        // Multiplying before dividing keeps long precision. For example, 15 minutes into a
        // 60-minute programme gives 900000 * 100 / 3600000 = 25. After the end the value goes past
        // 100. If end equals start, the floor of 10 is returned.
        if (end == start) {
            return 10;
        }
        int progress = (int) ((nowTime - start) * 100 / (end - start));
        if (progress < 10) {
            return 10;
        }
        return progress;
    }

    /**
     * A Picasso Target that only logs load progress and, on success, puts the bitmap into the
     * given ImageView; on failure the view is left as it was.
     */
    public class ImageTarget implements Target {
        public ImageView imageView = null;
        public ImageTarget(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            Logger.log(this, "ChannelList onBitmapFailed");
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            Logger.log(this, "ChannelList onPrepareLoad");
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            Logger.log(this, "ChannelList loaded");
            imageView.setImageBitmap(bitmap);
        }
    };

    /**
     * Inner class so its click handlers can read viewMode, productSchedules, schedules and
     * context, and call notifyDataSetChanged.
     */
    public class ChannelViewHolder extends RecyclerView.ViewHolder {
        public ImageView channelIcon;
        public FontTextView channelNameView;
        public FontTextView timeView;
        public ImageView scheduleIcon;
        public ImageView favoriteIcon;
        public ImageView channelIconBackground;
        public FontTextView channelNumberView;
        public ImageView ageRatingIcon;
        public ImageView hdIcon;
        public ProgressBar progressBar;
        public Space viewSpace;
        public RelativeLayout titleLayout;
        /**
         * Created on first use inside a favorite callback, from the adapter's context.
         */
        public LocalBroadcastManager localBroadcastManager;
        public RelativeLayout likeLayout;
        public ImageView nowWatchingIcon;

        @TargetApi(21)
        public ChannelViewHolder(View itemView) {
            super(itemView);
            channelIcon = itemView.findViewById(R.id.imv_channel_icon);
            channelNameView = itemView.findViewById(R.id.txt_channel_name);
            timeView = itemView.findViewById(R.id.txt_channel_time);
            scheduleIcon = itemView.findViewById(R.id.imv_channel_schedule);
            favoriteIcon = itemView.findViewById(R.id.imv_channel_heart);
            channelIconBackground = itemView.findViewById(R.id.imv_bg_channel_icon);
            channelNumberView = itemView.findViewById(R.id.txt_channel_number);
            ageRatingIcon = itemView.findViewById(R.id.imv_list_age);
            hdIcon = itemView.findViewById(R.id.imv_list_hd);
            progressBar = itemView.findViewById(R.id.custom_seek_bar);
            // Progress tint lists need API 21; older devices only get the scaling below.
            if (Build.VERSION.SDK_INT >= 21) {
                progressBar.setProgressTintList(ColorStateList.valueOf(0xFF01E6EB));
                progressBar.setProgressBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
            }
            // Scales the bar to a third of its laid-out height.
            progressBar.setScaleY(0.33f);

            titleLayout = itemView.findViewById(R.id.title_layout);
            viewSpace = itemView.findViewById(R.id.viewSpace);
            likeLayout = itemView.findViewById(R.id.layout_like);
            nowWatchingIcon = itemView.findViewById(R.id.txt_now_watching);

            // The progress bar is display-only; swallow touches
            progressBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return true;
                }
            });
        }

        /**
         * The schedule is fixed when the row is bound, so a click delivers the schedule the row
         * showed, not one from later data. listener must be non-null, because each handler calls
         * it without a check.
         */
        private void setClickListeners(final ChannelProduct product, final OnItemClickListener listener, int position) {
            Schedule schedule;
            if (viewMode == MODE_CHANNEL_LIST) {
                schedule = productSchedules.get(product);
            } else {
                schedule = schedules.get(position);
            }
            final Schedule scheduleCopy = schedule;
            // The spacer is shown only on the row at position 0.
            viewSpace.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            titleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick2(product, scheduleCopy);
                }
            });

            likeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Favorite state is checked at click time, so the same control removes a
                    // favorite or adds one.
                    if (ChannelManager.getInstance().isFavorite(product.getChannel().getId())) {
                        ArrayList<String> list = new ArrayList<>();
                        list.add(product.getChannel().getId());
                        // Removal takes a list of channel ids; only this channel's id is sent.
                        AppSession.getInstance().removeFavorites(list, new WindmillCallback() {
                            @Override
                            public void onSuccess(Object object) {
                                if (localBroadcastManager == null) {
                                    localBroadcastManager = LocalBroadcastManager.getInstance(context);
                                }

                                // Other components are told through a local "CHANGE_LIKE"
                                // broadcast, then all rows redraw so hearts match the new state.
                                Intent intent = new Intent("CHANGE_LIKE");
                                localBroadcastManager.sendBroadcast(intent);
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
                        AppSession.getInstance().addFavorite(product.getChannel(), new WindmillCallback() {
                            @Override
                            public void onSuccess(Object object) {
                                if (localBroadcastManager == null) {
                                    localBroadcastManager = LocalBroadcastManager.getInstance(context);
                                }

                                Intent intent = new Intent("CHANGE_LIKE");
                                localBroadcastManager.sendBroadcast(intent);
                                notifyDataSetChanged();
                            }

                            @Override
                            public void onError(ApiError error) {
                                // Only API errors from adding reach onLikeFailed; transport
                                // failures in onFailure produce no call.
                                listener.onLikeFailed(error);
                            }
                            @Override
                            public void onFailure(Call call, Throwable t) {

                            }
                        });
                    }
                }
            });
            // The schedule icon hands the listener the channel product, not the schedule.
            scheduleIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onScheduleClick(product);
                }
            });
        }
    }
}
