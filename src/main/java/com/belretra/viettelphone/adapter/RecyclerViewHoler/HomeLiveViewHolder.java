/*
 * Drives the live section of a home list row: a horizontal strip of stream placements, a vertical
 * list of live events, and an auto-scrolling pager of channels grouped four per page. The
 * constructor wires the views and calls initContent, which starts a callback chain:
 * loadChannelData loads channels and binds the pager, refreshPlacements loads banners, and
 * reloadSchedules loads schedules. Each step refreshes the visible sections, and the banner and
 * schedule steps send local broadcasts for other receivers. The pager either shows trending
 * channels matched from a recommendation request or falls back to the full ChannelManager list.
 * Data is read back from the shared ChannelManager, AppSession and TrendingVodStore singletons,
 * and HomeFragment2.currentPage together with AppConfig.legacyLayout keeps sections hidden on
 * legacy page 1.
 */
package com.belretra.viettelphone.adapter.RecyclerViewHoler;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.common.AppConfig;
import app.remote.AdLoader;
import app.remote.UrlOpener;
import app.datetime.Logger;
import app.support.AppSession;
import app.support.TrendingVodStore;
import app.home.ui.HomeFragment2;
import app.ui.adapter2.HorizontalSpacingDecoration;
import app.ui.adapter2.LiveItemDecoration;
import app.ui.adapter2.PlacementListAdapter;
import app.ui.adapter2.StreamAdapter;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.manager.ChannelManager;
import com.belretra.viettelottcommons.playback.OnCompleteListener;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.CampaignData;
import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelottcommons.resource.TrendingItem;
import com.belretra.viettelottcommons.resource.ads.Placement;
import com.belretra.viettelottcommons.resource.response.TrendingRes;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.ui.customview.loopviewpager.LoopViewPager;
import com.belretra.viettelphone.ui.fragment.item.OnAirFragment;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;

public class HomeLiveViewHolder extends RecyclerView.ViewHolder {

    public RecyclerView recyclerViewStream;
    public StreamAdapter streamAdapter;

    public RecyclerView recyclerViewLive;
    /**
     * Layout manager of the vertical live-event list, kept as a field so getFirstVisiblePosition
     * and getLastVisiblePosition can report that list's visible range.
     */
    public LinearLayoutManager linearLayoutManager;
    public PlacementListAdapter liveAdapter;

    public LoopViewPager pagerOnair;
    public LiveChannelPagerAdapter pagerAdapter;

    public View.OnClickListener clickListener;
    public OnAirFragment.OnItemChannelClickListener channelClickListener;

    public OnItemClickListener itemClickListener;


    public LinearLayout layoutStreamEvent, layoutLiveEvent, layoutLiveChannel;

    public LayoutInflater inflater;

    public TextView channelTitle;

    public HomeLiveViewHolder(View itemView, LayoutInflater inflater, FragmentManager fm, View.OnClickListener clickListener,
                              OnAirFragment.OnItemChannelClickListener channelClickListener) {
        super(itemView);
        this.inflater = inflater;
        this.channelClickListener = channelClickListener;

        this.clickListener = clickListener;

        recyclerViewStream = itemView.findViewById(R.id.recycleViewStream);

        LinearLayoutManager linearLayoutManagerStream = new LinearLayoutManager(inflater.getContext());
        linearLayoutManagerStream.setOrientation(RecyclerView.HORIZONTAL);
        streamAdapter = new StreamAdapter(clickListener);

        recyclerViewStream.setAdapter(streamAdapter);
        recyclerViewStream.setLayoutManager(linearLayoutManagerStream);
        recyclerViewStream.addItemDecoration(new HorizontalSpacingDecoration(inflater.getContext()));

        recyclerViewLive = itemView.findViewById(R.id.recycleViewLive);

        linearLayoutManager = new LinearLayoutManager(inflater.getContext());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        liveAdapter = new PlacementListAdapter(clickListener);

        recyclerViewLive.setAdapter(liveAdapter);
        recyclerViewLive.setLayoutManager(linearLayoutManager);
        recyclerViewLive.addItemDecoration(new LiveItemDecoration(inflater.getContext()));


        pagerOnair = itemView.findViewById(R.id.onair_loop_pager);

        layoutStreamEvent = itemView.findViewById(R.id.layoutStreamEvent);
        layoutLiveEvent = itemView.findViewById(R.id.layoutLiveEvent);
        layoutLiveChannel = itemView.findViewById(R.id.layoutLiveChannel);
        // Looked up inside layoutLiveChannel, so the title view must be a child of that layout
        // rather than elsewhere in the row.
        channelTitle = layoutLiveChannel.findViewById(R.id.channelTitle);

        // Auto-scroll settings of the looping pager; the height set next comes from
        // AppConfig.onAirPagerHeight and replaces whatever height the layout declared.
        pagerOnair.setAutoScrollInterval(2000);
        pagerOnair.setAutoScrollDurationFactor(5.0);
        pagerOnair.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppConfig.onAirPagerHeight));
        // The pager adapter must exist before initContent runs below, because bindChannels and
        // updateNormalChannels call setChannels on it; the adapter is only attached to pagerOnair
        // once channels are bound.
        pagerAdapter = new LiveChannelPagerAdapter(fm, channelClickListener);

        CampaignData streamCampaignData = new CampaignData();
        streamCampaignData.setAction_url("STREAM_EVENT_ACTION");
        streamCampaignData.setTitle(inflater.getContext().getResources().getString(R.string.eventTitle));

        CampaignData liveCampaignData = new CampaignData();
        liveCampaignData.setAction_url("STREAM_LIVE_ACTION");
        liveCampaignData.setTitle(inflater.getContext().getResources().getString(R.string.liveTitle));
        // Starts loading at construction, so every new holder immediately begins the channel,
        // banner and schedule request chain.
        initContent();
    }

    /**
     * Fills the channel pager and then runs the listener. With the splash flag on and outside
     * legacy page 1, the pager content comes from the recommendation request, and recommendations
     * from an earlier fetch are rebound first so the pager shows them while the new request runs.
     * Otherwise the full ChannelManager list is bound at once, the title switches to the
     * all-channels text, and the listener runs synchronously within this call.
     */
    private void bindChannels(OnCompleteListener listener) {
        if (AppConfig.showSplash && !(AppConfig.legacyLayout && HomeFragment2.currentPage == 1)) {
            if (recommendedChannels != null && !recommendedChannels.isEmpty()) {
                bindRecommendedChannels(null); // rebind
                fetchRecommendedChannels(listener);
            } else {
                fetchRecommendedChannels(listener);
            }
        } else { // bind all immediately
            layoutLiveChannel.setVisibility(View.VISIBLE);
            updateChannelTitle(false);
            if (AppConfig.legacyLayout && HomeFragment2.currentPage == 1) {
                pagerAdapter.setChannels(ChannelManager.getInstance().getChannelList());
            } else {
                pagerAdapter.setChannels(ChannelManager.getInstance().getChannelList());
            }

            pagerOnair.setAdapter(pagerAdapter);
            TrendingVodStore.getInstance().setListState(2);
            if (listener != null) {
                listener.onComplete();
            }
        }

    }

    /**
     * Both position getters refer to the vertical live-event list; LinearLayoutManager returns
     * RecyclerView.NO_POSITION (-1) when that list has no laid-out items.
     */
    public int getLastVisiblePosition() {
        return linearLayoutManager.findLastVisibleItemPosition();
    }

    public int getFirstVisiblePosition() {
        return linearLayoutManager.findFirstVisibleItemPosition();
    }

    /**
     * Marks trending data as not ready, then reloads channels. Error, failure and success all take
     * the same path: ChannelManager.isLoaded, not the outcome of this request, decides whether the
     * pager is rebound and the banner refresh follows. If it reports false, the chain stops here
     * and the channel section keeps its previous state.
     */
    public void loadChannelData() {
        TrendingVodStore.getInstance().setReady(false);
        ChannelManager.getInstance().loadChannels(new WindmillCallback<Object>() {
            @Override
            public void onError(ApiError error) {
                if (ChannelManager.getInstance().isLoaded())
                    bindChannels(new OnCompleteListener() {
                        @Override
                        public void onComplete() {
                            refreshPlacements();
                        }
                    });
            }

            @Override
            public void onFailure(Call call, Throwable throwable) {
                if (ChannelManager.getInstance().isLoaded())
                    bindChannels(new OnCompleteListener() {
                        @Override
                        public void onComplete() {
                            refreshPlacements();
                        }
                    });
            }

            @Override
            public void onSuccess(Object data) {
                if (ChannelManager.getInstance().isLoaded())
                    bindChannels(new OnCompleteListener() {
                        @Override
                        public void onComplete() {
                            refreshPlacements();
                        }
                    });
            }
        });
    }

    /**
     * Loads banners and ends with reloadSchedules whether or not the request succeeds. Only on
     * success are the stream strip and, when placements are not used for live events, the live
     * list refreshed from AppSession; the local REFRESH_PLACEMENT broadcast goes out before the
     * schedule request starts.
     */
    public void refreshPlacements() {
        AdLoader.getInstance().loadBanner(new WindmillCallback<Object>() {
            @Override
            public void onError(ApiError error) {
                reloadSchedules();
            }

            @Override
            public void onFailure(Call call, Throwable throwable) {
                reloadSchedules();
            }

            @Override
            public void onSuccess(Object data) {
                updateStreamEvents();
                if (!AppConfig.usePlacements) {
                    updateLiveEvents();
                }
                Intent intent = new Intent("REFRESH_PLACEMENT");
                LocalBroadcastManager.getInstance(HomeLiveViewHolder.this.inflater.getContext()).sendBroadcast(intent);
                reloadSchedules();
            }
        });
    }

    /**
     * Hides all three sections first, so each one reappears only when its own data is present. On
     * legacy page 1 the stream and live updates keep their sections hidden, and bindChannels takes
     * its immediate branch, so its listener runs synchronously. Otherwise, if channels are already
     * loaded, the pager is bound at once and followed by a channel reload on later pages or by a
     * placement refresh on page 1. If they are not loaded, loadChannelData handles both the load
     * and the binding.
     */
    public void initContent() {
        layoutLiveEvent.setVisibility(View.GONE);
        layoutStreamEvent.setVisibility(View.GONE);
        layoutLiveChannel.setVisibility(View.GONE);
        if (AppConfig.legacyLayout && HomeFragment2.currentPage == 1) {
            updateStreamEvents();

            if (!AppConfig.usePlacements) {
                updateLiveEvents();
            }
            bindChannels(new OnCompleteListener() {
                @Override
                public void onComplete() {
                    if (HomeFragment2.currentPage > 1) {
                        loadChannelData();
                    }
                }
            });
            // Returning here keeps legacy page 1 out of the loaded and unloaded channel paths
            // below.
            return;
        }
        if (ChannelManager.getInstance().isLoaded()) {
            bindChannels(new OnCompleteListener() {
                @Override
                public void onComplete() {
                    if (HomeFragment2.currentPage > 1) {
                        loadChannelData();
                    } else {
                        refreshPlacements();
                    }

                }
            });
        } else {
            loadChannelData();
        }

    }

    /**
     * Public hook for other components: when their work completes, this reloads schedules, which
     * on success refreshes both event sections.
     */
    public OnCompleteListener completeListener = new OnCompleteListener() {
        @Override
        public void onComplete() {
            reloadSchedules();
        }
    };

    /**
     * Unlike the success path of refreshPlacements, this updates the live-event list
     * unconditionally; updateLiveEvents itself picks placements or schedules from
     * AppConfig.usePlacements.
     */
    private void refreshSchedule() {
        updateStreamEvents();
        updateLiveEvents();
        Intent intent = new Intent("REFRESH_SCHEDULE");
        LocalBroadcastManager.getInstance(inflater.getContext()).sendBroadcast(intent);
    }

    /**
     * Errors and failures are ignored, so the sections keep whatever they last showed; only a
     * successful schedule load reaches refreshSchedule.
     */
    public void reloadSchedules() {
        ChannelManager.getInstance().loadSchedules(
                new WindmillCallback<Object>() {
                    @Override
                    public void onError(ApiError error) {
                    }

                    @Override
                    public void onFailure(Call call, Throwable throwable) {
                    }

                    @Override
                    public void onSuccess(Object data) {
                        refreshSchedule();
                    }
                });

    }


    /**
     * Trending channels from the last successful recommendation fetch. The list starts empty but
     * can become null, because getTrendingChannels returns null when nothing matches, so readers
     * check for both.
     */
    public ArrayList<ChannelProduct> recommendedChannels = new ArrayList<>();
    /**
     * Overwritten by every mapSchedulesTo call with the list that call matched against, so it
     * reflects only the most recent mapping.
     */
    public ArrayList<ChannelProduct> channelProducts;

    /**
     * Collects the ITEM_VALUE of each stored trending item in order. It returns an empty list,
     * never null, when TrendingVodStore holds no items.
     */
    private ArrayList<String> getTrendingIds() {
        ArrayList<String> trendingIds = new ArrayList<>();
        ArrayList<TrendingItem> trendingItems = TrendingVodStore.getInstance().getTrendingItems();
        if (trendingItems != null) {
            for (TrendingItem item : trendingItems) {
                trendingIds.add(item.getBasisInfo().getITEM_VALUE());
            }
        }
        return trendingIds;
    }

    /**
     * Matches trending ids to channels in trending order, comparing each id case-insensitively
     * with the channel pid and taking the first channel found. It returns null, not an empty list,
     * when there are no ids or no id matches, and caps the result at 15: for example, 20 matches
     * yield the first 15 in trending order. A repeated id adds the same channel again.
     */
    private ArrayList<ChannelProduct> getTrendingChannels() {
        ArrayList<ChannelProduct> newChannels = null;
        ArrayList<String> trendingIds = getTrendingIds();
        if (trendingIds.size() == 0) {
            return newChannels;
        }

        ArrayList<ChannelProduct> availableChannels = ChannelManager.getInstance().getChannelList();
        for (String id : trendingIds) {
            for (ChannelProduct channelProduct : availableChannels) {
                // The pid is turned into text by concatenation so it can be compared with the
                // string id.
                if (channelProduct != null && id.equalsIgnoreCase("" + channelProduct.getChannel().getPid())) {
                    if (newChannels == null) {
                        newChannels = new ArrayList<>();
                    }
                    newChannels.add(channelProduct);
                    break;
                }
            }
        }
        int totalSize = newChannels != null ? newChannels.size() : 0;
        if (totalSize <= 15) {
            return newChannels;
        }
        // Copying the sublist into a new list keeps the returned list from staying backed by
        // newChannels.
        return new ArrayList<>(newChannels.subList(0, 15));
    }

    /**
     * Legacy page 1 never shows live events. Otherwise the source depends on
     * AppConfig.usePlacements: live placements from AppSession when it is false, ChannelManager
     * schedules when it is true. A null or empty source hides the section rather than showing an
     * empty list.
     */
    private void updateLiveEvents() {
        if (AppConfig.legacyLayout && HomeFragment2.currentPage == 1) {
            layoutLiveEvent.setVisibility(View.GONE);
            return;
        }
        if (!AppConfig.usePlacements) {
            ArrayList<Placement> placements = AppSession.getInstance().getLivePlacements();
            if (placements != null && !placements.isEmpty()) {
                layoutLiveEvent.setVisibility(View.VISIBLE);
                liveAdapter.setPlacements(placements);
            } else {
                layoutLiveEvent.setVisibility(View.GONE);

            }
        } else {
            ArrayList<Schedule> schedules = ChannelManager.getInstance().getSchedules();
            if (schedules != null && !schedules.isEmpty()) {
                layoutLiveEvent.setVisibility(View.VISIBLE);
                liveAdapter.setSchedules(schedules);
            } else {
                layoutLiveEvent.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the stream strip only when AppSession holds at least one stream placement, and never
     * on legacy page 1. It reads what the last banner load stored.
     */
    private void updateStreamEvents() {
        if (AppConfig.legacyLayout && HomeFragment2.currentPage == 1) {
            layoutStreamEvent.setVisibility(View.GONE);
            return;
        }
        ArrayList<Placement> placements = AppSession.getInstance().getStreamPlacements();
        if (placements != null && !placements.isEmpty()) {
            layoutStreamEvent.setVisibility(View.VISIBLE);
            streamAdapter.setPlacements(placements);
        } else {
            layoutStreamEvent.setVisibility(View.GONE);
        }
    }

    /**
     * With no recommendations it falls back to the full channel list. Otherwise the pager shows
     * the recommended channels and the title switches to the recommended text. The listener is
     * called once in either case.
     */
    private void bindRecommendedChannels(OnCompleteListener listener) {
        if (recommendedChannels == null || recommendedChannels.isEmpty()) {
            updateNormalChannels();
            if (listener != null) {
                listener.onComplete();
            }
            return;
        }
        pagerAdapter.setChannels(recommendedChannels);
        // Reattaching the adapter resets the pager onto the newly paginated channel groups.
        pagerOnair.setAdapter(pagerAdapter);

        layoutLiveChannel.setVisibility(View.VISIBLE);
        updateChannelTitle(true);

        if (listener != null) {
            listener.onComplete();
        }
    }

    /**
     * Binds the full ChannelManager list to the pager. It returns without touching any view when
     * there is no channel response, no adapter or pager, or an empty list, so the channel section
     * keeps its previous visibility, which is hidden after initContent.
     */
    private void updateNormalChannels() {
        if (ChannelManager.getInstance().getChannelResponse() == null) {
            return;
        }
        if (pagerAdapter == null) {
            return;
        }
        if (pagerOnair == null) {
            return;
        }
        if (ChannelManager.getInstance().getChannelList() != null && !ChannelManager.getInstance().getChannelList().isEmpty()) {
            Logger.log((Object) "TAG ", "TAG refresh updateNormalChannel");

            pagerAdapter.setChannels(ChannelManager.getInstance().getChannelList());
            pagerOnair.setAdapter(pagerAdapter);
            layoutLiveChannel.setVisibility(View.VISIBLE);
            updateChannelTitle(false);
            TrendingVodStore.getInstance().setListState(2);
        }
    }

    private void fetchRecommendedChannels(OnCompleteListener listener) {
        // Every callback path ends in one onComplete call when a listener is given, either
        // directly or through bindRecommendedChannels, so work chained on the listener continues
        // even when the request fails.
        UrlOpener.getInstance().requestRecommendation(null, "VT_Phone_051_RCMD_List_Channel", new WindmillCallback() {
            @Override
            public void onError(ApiError error) {
                updateNormalChannels();
                if (listener != null) {
                    listener.onComplete();
                }
            }

            @Override
            public void onFailure(Call call, Throwable throwable) {
                updateNormalChannels();
                if (listener != null) {
                    listener.onComplete();
                }
            }

            @Override
            public void onSuccess(Object data) {
                TrendingRes response = (TrendingRes) data;
                if (response != null && response.getDp() != null && response.getDp().getItemList() != null) {
                    ArrayList<TrendingItem> items = response.getDp().getItemList().getItems();
                    // Items are stored in TrendingVodStore before matching, because
                    // getTrendingChannels reads them back from there.
                    TrendingVodStore.getInstance().setTrendingItems(items);
                    recommendedChannels = getTrendingChannels();
                    if (recommendedChannels == null || recommendedChannels.isEmpty()) {
                        updateNormalChannels();
                        if (listener != null) {
                            listener.onComplete();
                        }
                    } else {
                        bindRecommendedChannels(listener);
                    }
                } else {
                    updateNormalChannels();
                    if (listener != null) {
                        listener.onComplete();
                    }
                }
            }
        });
    }

    public void updateChannelTitle(boolean isRecommend) {
        channelTitle.setText(isRecommend ? inflater.getContext().getString(R.string.onAirChannelRecommend) : inflater.getContext().getString(R.string.onAirChannelAll));
    }

    /**
     * Pairs each channel of the full channel list with the first schedule whose channel id
     * matches, ignoring case. Null entries and entries without a channel are skipped, so looking
     * up an unmatched channel returns null from get. The method returns null rather than an empty
     * map when either list is null, and it stores the channel list in channelProducts as a side
     * effect.
     */
    public HashMap<ChannelProduct, Schedule> mapSchedulesToChannels(ArrayList<Schedule> schedules) {
        HashMap<ChannelProduct, Schedule> map = new HashMap<>();
        channelProducts = ChannelManager.getInstance().getChannelList();
        if (channelProducts == null || schedules == null) {
            return null;
        }
        for (int i = 0; i < channelProducts.size(); i++) {
            if (channelProducts.get(i) == null || channelProducts.get(i).getChannel() == null) {
                continue;
            }
            for (int j = 0; j < schedules.size(); j++) {
                if (schedules.get(j) == null || schedules.get(j).getChannel() == null) {
                    continue;
                }
                if (channelProducts.get(i).getChannel().getId().equalsIgnoreCase(schedules.get(j).getChannel().getId())) {
                    map.put(channelProducts.get(i), schedules.get(j));
                    break;
                }
                if (j == schedules.size()) {
                    map.put(channelProducts.get(i), null);
                }
            }
        }
        return map;
    }

    /**
     * Runs the same matching over the full channel list as mapSchedulesToChannels, with the same
     * null returns and the same side effect on channelProducts.
     */
    public HashMap<ChannelProduct, Schedule> mapSchedulesToAllChannels(ArrayList<Schedule> schedules) {
        HashMap<ChannelProduct, Schedule> map = new HashMap<>();
        channelProducts = ChannelManager.getInstance().getChannelList();
        if (channelProducts == null || schedules == null) {
            return null;
        }
        for (int i = 0; i < channelProducts.size(); i++) {
            if (channelProducts.get(i) == null || channelProducts.get(i).getChannel() == null) {
                continue;
            }
            for (int j = 0; j < schedules.size(); j++) {
                if (schedules.get(j) == null || schedules.get(j).getChannel() == null) {
                    continue;
                }
                if (channelProducts.get(i).getChannel().getId().equalsIgnoreCase(schedules.get(j).getChannel().getId())) {
                    map.put(channelProducts.get(i), schedules.get(j));
                    break;
                }
                if (j == schedules.size()) {
                    map.put(channelProducts.get(i), null);
                }
            }
        }
        return map;
    }

    /**
     * Same matching, but the keys come from getTrendingChannels. At most 15 channels are mapped,
     * and the result is null when no trending item matches a channel.
     */
    public HashMap<ChannelProduct, Schedule> mapSchedulesToTrendingChannels(ArrayList<Schedule> schedules) {
        HashMap<ChannelProduct, Schedule> map = new HashMap<>();
        channelProducts = getTrendingChannels();
        if (channelProducts == null || schedules == null) {
            return null;
        }
        for (int i = 0; i < channelProducts.size(); i++) {
            if (channelProducts.get(i) == null || channelProducts.get(i).getChannel() == null) {
                continue;
            }
            for (int j = 0; j < schedules.size(); j++) {
                if (schedules.get(j) == null || schedules.get(j).getChannel() == null) {
                    continue;
                }
                if (channelProducts.get(i).getChannel().getId().equalsIgnoreCase(schedules.get(j).getChannel().getId())) {
                    map.put(channelProducts.get(i), schedules.get(j));
                    break;
                }
                if (j == schedules.size()) {
                    map.put(channelProducts.get(i), null);
                }
            }

        }
        return map;
    }

    public interface OnItemClickListener {
        void onItemClick(String pid, String type);
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Supplies OnAirFragment pages to the looping pager, one fragment per group of channels in
     * pages.
     */
    public class LiveChannelPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Stays null until setChannels is first called; getCount reports zero pages until then.
         */
        public ArrayList<ArrayList<ChannelProduct>> pages = null;
        public OnAirFragment.OnItemChannelClickListener channelClickListener = null;

        public LiveChannelPagerAdapter(FragmentManager fragmentManager, OnAirFragment.OnItemChannelClickListener channelClickListener) {
            super(fragmentManager);
            this.channelClickListener = channelClickListener;
        }

        // Groups channels into pages of four; with four or more channels the remainder is left out.
        private ArrayList<ArrayList<ChannelProduct>> paginate(ArrayList<ChannelProduct> channels) {

            if (channels == null) {
                return null;
            }
            ArrayList<ArrayList<ChannelProduct>> result = new ArrayList<ArrayList<ChannelProduct>>();
            ArrayList<ChannelProduct> subList = new ArrayList<ChannelProduct>();
            int count = channels.size();
            int limit = count;
            // With 10 channels the limit is 8, so the pages hold channels 0-3 and 4-7. With 3
            // channels the limit stays 3 and one page of 3 is made. An empty list gives no pages,
            // and a null list gives null.
            if (count >= 4) {
                limit = count - count % 4;
            }
            for (int i = 0; i < limit; i++) {
                // An index that is a nonzero multiple of four closes the current page and starts a
                // new one with this channel; the last index within the limit closes the final
                // page.
                if ((i % 4 == 0) && (i > 0)) {
                    if(i!=(limit-1)){
                        result.add(subList);
                        subList = new ArrayList<ChannelProduct>();
                        subList.add(channels.get(i));
                    }else{
                        result.add(subList);
                        subList = new ArrayList<ChannelProduct>();
                        subList.add(channels.get(i));
                        result.add(subList);
                    }

                } else {
                    if(i!=(limit-1)){
                        subList.add(channels.get(i));
                    }else{
                        subList.add(channels.get(i));
                        result.add(subList);
                    }

                }
            }

            return result;
        }

        /**
         * Replaces all pages and notifies the pager; together with getItemPosition this rebuilds
         * every page fragment.
         */
        public void setChannels(ArrayList<ChannelProduct> channels) {
            this.pages = paginate(channels);
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            if (pages == null) {
                return 0;
            }
            return pages.size();
        }

        @Override
        public int getItemPosition(Object object) {
            Logger.log((Object) "TAG ", "TAG onAir getItemPosition");

            // Returning POSITION_NONE makes the pager treat every existing fragment as removed on
            // notifyDataSetChanged, so all pages are recreated with the new channel groups instead
            // of keeping stale ones.
            return POSITION_NONE;
        }

        @Override
        public OnAirFragment getItem(int position) {
            if (pages == null || pages.size() == 0) {
                return null;
            } else {
                int size = pages.size();
                // With 3 pages, position 0 shows page 2, position 1 shows page 0 and position 2
                // shows page 1. A new fragment is created on every call.
                OnAirFragment fragment = OnAirFragment.newInstance(channelClickListener);
                // Each position shows the page before it, wrapping around at the start
                fragment.setChannels(pages.get((position + size - 1) % size));
                return fragment;
            }
        }
    }


}
