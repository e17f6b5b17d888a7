/*
 * Shows a horizontal strip of channel logos and passes a tapped channel to the listener given in
 * newInstance. setChannels must be called before onCreateView, which hands that list to the inner
 * ChannelAdapter. Between onResume and onPause the fragment listens for the local
 * "REFRESH_SCHEDULE" broadcast and redraws the strip. getChannelsWithoutSchedule lists the
 * channels for which ChannelManager has no current schedule.
 */
package com.belretra.viettelphone.ui.fragment.item;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.common.AppConfig;
import app.datetime.DateUtils2;
import app.datetime.ImageUrlProvider;
import app.core.phone.ui.adapter2.ItemSpacingDecoration;

import com.belretra.viettelottcommons.manager.ChannelManager;
import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;

public class OnAirFragment extends Fragment {

    public static final int VISIBLE_ITEMS = 4;
    /**
     * Passed to DateUtils2.parseMillis in computeProgress; the T is literal and Z is a numeric
     * zone offset.
     */
    public static final String DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ssZ";
    /**
     * The same list reference is passed to the adapter, so changes to it appear after
     * refreshAdapter or a broadcast.
     */
    public ArrayList<ChannelProduct> channels;

    public View rootView;
    public RecyclerView channelRecycler;
    public ChannelAdapter channelAdapter;
    public NavigationActivity activity;
    public OnItemChannelClickListener clickListener = null;

    public LocalBroadcastManager broadcastManager = null;

    /**
     * Only "REFRESH_SCHEDULE" triggers a redraw; the check also skips intents with no action.
     */
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("REFRESH_SCHEDULE".equals(action)) {
                if (channelAdapter != null) {
                    channelAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    public static OnAirFragment newInstance(OnItemChannelClickListener listener) {
        OnAirFragment fragment = new OnAirFragment();
        fragment.setClickListener(listener);
        return fragment;
    }

    /**
     * Returns null rather than an empty list when every channel has a current schedule, or when
     * channels is null or empty. For three channels where only the second has none, it returns a
     * list with that one id.
     */
    public ArrayList<String> getChannelsWithoutSchedule() {
        ArrayList<String> ids = null;
        if (channels != null && !channels.isEmpty())
            for (ChannelProduct channel : channels) {
                Schedule current = ChannelManager.getInstance().getCurrentSchedule(channel.getChannel().getId());
                if (current == null) {
                    if (ids == null) {
                        ids = new ArrayList<>();
                    }
                    ids.add(channel.getChannel().getId());
                }
            }
        return ids;
    }

    public interface OnItemChannelClickListener {
        void onChannelClick(ChannelProduct channel);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must be a NavigationActivity, or the cast throws. The stored activity
        // is later used to get the broadcast manager.
        this.activity = (NavigationActivity) activity;
    }

    /**
     * Does nothing before onCreateView has created the adapter.
     */
    public void refreshAdapter() {
        if (channelAdapter != null) {
            channelAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.item_fragment_mychannel, container, false);

        channelRecycler = rootView.findViewById(R.id.recycler_channel);

        channelAdapter = new ChannelAdapter();
        // The list must be set and non-null by now, because getItemCount calls size on it.
        channelAdapter.setChannels(channels);

        LinearLayoutManager manager = new LinearLayoutManager(inflater.getContext());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);

        channelRecycler.setLayoutManager(manager);
        channelRecycler.addItemDecoration(new ItemSpacingDecoration(inflater.getContext()));

        channelRecycler.setAdapter(channelAdapter);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (broadcastManager != null) {
            broadcastManager.unregisterReceiver(receiver);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (broadcastManager != null) {
            broadcastManager.unregisterReceiver(receiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The manager is first obtained on resume, which is why onPause and onDestroy check it for
        // null.
        broadcastManager = LocalBroadcastManager.getInstance(activity);
        IntentFilter filter = new IntentFilter();
        filter.addAction("REFRESH_SCHEDULE");
        broadcastManager.registerReceiver(receiver, filter);

        // Redraws on every resume so the logos reflect any changes made while the fragment was
        // paused.
        channelAdapter.notifyDataSetChanged();

    }

    public void setClickListener(OnItemChannelClickListener listener) {
        this.clickListener = listener;
    }

    public class ChannelViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public ChannelViewHolder(View itemView) {
            super(itemView);
            // Every item is forced to a square of AppConfig.ITEM_SIZE on each side.
            itemView.setLayoutParams(new RelativeLayout.LayoutParams(AppConfig.ITEM_SIZE, AppConfig.ITEM_SIZE));
            imageView = itemView.findViewById(R.id.imvChannelLogo);
        }

        /**
         * The listener must be non-null, or a tap throws. It is null when the fragment was not
         * created through newInstance or setClickListener.
         */
        private void bindClick(final ChannelProduct channel, final OnItemChannelClickListener listener,
                               int position) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onChannelClick(channel);
                }
            });
        }
    }

    public void setChannels(ArrayList<ChannelProduct> channels) {
        this.channels = channels;
    }

    /**
     * Uses the outer fragment's channel listener when binding, not its own clickListener field.
     */
    public class ChannelAdapter extends RecyclerView.Adapter<ChannelViewHolder> {
        public View.OnClickListener clickListener = null;
        public Context context;
        public ArrayList<ChannelProduct> channels = new ArrayList<>();

        public void setChannels(ArrayList<ChannelProduct> channels) {
            this.channels = channels;
        }

        @Override
        public int getItemCount() {
            return channels.size();
        }

        public ArrayList<ChannelProduct> getChannels() {
            return channels;
        }

        @Override
        public ChannelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Captured here because onBindViewHolder needs a context for ImageUrlProvider and
            // Picasso.
            context = parent.getContext();
            View v = LayoutInflater.from(context).inflate(R.layout.item_onair, parent, false);

            return new ChannelViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ChannelViewHolder holder, final int position) {
            ImageUrlProvider provider = ImageUrlProvider.getInstance();

            Object item = channels.get(position);

            // instanceof is false for null, so null entries are skipped here as well.
            if (!(item instanceof ChannelProduct)) {
                return;
            }
            ChannelProduct product = (ChannelProduct) item;

            if (product == null) {
                return;
            }

            // The logo URL is built from the channel id and the product's service id.
            String imageUrl = provider.getPictureUrlWithIcon(product.getChannel().getId(), context, product.getService_id());

            // On a failed load, the transparent drawable leaves an empty slot instead of a broken
            // image.
            Picasso.with(context).load(imageUrl)
                    .error(R.drawable.drawable_transparent).into(holder.imageView);


            holder.bindClick(product, OnAirFragment.this.clickListener, position);

        }
    }

    /**
     * Returns elapsed time as a percentage of the programme, raised to at least 10. For a
     * 10:00–11:00 programme, 10:03 gives 5, which is raised to 10, and 10:30 gives 50. There is no
     * upper cap, so results pass 100 after the end. An equal start and end returns the floor
     * of 10.
     */
    private int computeProgress(String startTime, String endTime) {
        long start = DateUtils2.parseMillis(startTime, DATE_PATTERN);
        long end = DateUtils2.parseMillis(endTime, DATE_PATTERN);
        if (end == start) {
            return 10;
        }
        // The product with 100 is taken as a long before dividing and casting to int. Before the
        // start the result is negative, and it is then raised to 10 like any other value below 10.
        int progress = (int) ((new Date().getTime() - start) * 100 / (end - start));
        if (progress < 10) {
            progress = 10;
        }
        return progress;
    }
}
