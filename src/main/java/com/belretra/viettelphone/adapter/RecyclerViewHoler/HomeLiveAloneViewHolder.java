/*
 * Shows live channels in an auto-scrolling looping pager whose pages hold up to four channels
 * each. The list shown is either recommended channels or the full list from ChannelManager.
 * Construction hides the channel block and calls loadInitialChannels, which either uses channels
 * already loaded or loads channel data first. loadChannels then, based on AppConfig flags and
 * HomeFragment2.currentPage, either asks UrlOpener for recommendations or shows the full list.
 * Recommendations are stored in TrendingVodStore, matched to channels by pid and capped at 15; any
 * failure or empty match falls back to the full list under the "all" title. Schedule reloads go
 * through ChannelManager and are announced by a local REFRESH_SCHEDULE broadcast.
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
import androidx.recyclerview.widget.RecyclerView;

import app.core.common.AppConfig;
import app.remote.UrlOpener;
import app.support.TrendingVodStore;
import app.datetime.Logger;
import app.home.ui.HomeFragment2;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.manager.ChannelManager;
import com.belretra.viettelottcommons.playback.OnCompleteListener;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelottcommons.resource.TrendingItem;
import com.belretra.viettelottcommons.resource.response.TrendingRes;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.ui.customview.loopviewpager.LoopViewPager;
import com.belretra.viettelphone.ui.fragment.item.OnAirFragment;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;

public class HomeLiveAloneViewHolder extends RecyclerView.ViewHolder {
    public LoopViewPager loopPager;
    public HomeLiveAloneViewHolder.OnItemClickListener itemClickListener;
    public LinearLayout channelContainer;
    public LayoutInflater inflater;
    public View.OnClickListener clickListener;
    public HomeLiveAloneViewHolder.ChannelPagerAdapter channelPagerAdapter;
    public TextView titleView;
    public OnAirFragment.OnItemChannelClickListener channelClickListener;
    /**
     * Overwritten by each matchSchedules method with the list it matched against.
     */
    public ArrayList<ChannelProduct> channelList;

    /**
     * Lets other code trigger a schedule reload; each completion calls refreshSchedules.
     */
    public OnCompleteListener refreshListener = new OnCompleteListener() {
        @Override
        public void onComplete() {
            refreshSchedules();
        }
    };
    // This list is used to keep recommended channels to refresh.
    public ArrayList<ChannelProduct> recommendedChannels = new ArrayList<ChannelProduct>();

    public interface OnItemClickListener {
        void onItemClick(String channelId, String channelNumber);
    }

    public HomeLiveAloneViewHolder(View itemView, LayoutInflater inflater, FragmentManager fm,
                                   final View.OnClickListener clickListener,
                                   final OnAirFragment.OnItemChannelClickListener channelClickListener) {
        super(itemView);
        this.inflater = inflater;
        this.channelClickListener = channelClickListener;
        this.clickListener = clickListener;

        loopPager = itemView.findViewById(R.id.onair_loop_pager);
        channelContainer = itemView.findViewById(R.id.layoutLiveChannel);
        titleView = channelContainer.findViewById(R.id.channelTitle);
        // Auto scroll starts at construction, before any adapter is set. The pager height comes
        // from AppConfig.onAirPagerHeight.
        loopPager.startAutoScroll(2000);
        loopPager.setAutoScrollDurationFactor(5.0);
        loopPager.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppConfig.onAirPagerHeight));

        // The adapter must exist before loadInitialChannels, because every display path calls
        // setChannels on it.
        channelPagerAdapter = new HomeLiveAloneViewHolder.ChannelPagerAdapter(fm, channelClickListener);

        loadInitialChannels();
    }

    private void sendScheduleRefresh() {
        // The broadcast is local to the process and goes through the inflater's context; it
        // carries only the REFRESH_SCHEDULE action.
        Intent intent = new Intent("REFRESH_SCHEDULE");
        LocalBroadcastManager.getInstance(inflater.getContext()).sendBroadcast(intent);
    }

    public void refreshSchedules() {
        // Only a successful schedule load broadcasts; errors and failures send nothing.
        ChannelManager.getInstance().loadSchedules(new WindmillCallback() {
            @Override
            public void onSuccess(Object result) {
                sendScheduleRefresh();
            }

            @Override
            public void onError(ApiError error) {

            }

            @Override
            public void onFailure(Call call, Throwable t) {

            }
        });
    }

    /**
     * Shows the full channel list. If the channel response, adapter or pager is null, or the list
     * is null or empty, it returns without touching the views, so the block keeps its current
     * visibility, such as GONE from loadInitialChannels.
     */
    private void updateNormalChannels() {

        if (ChannelManager.getInstance().getChannelResponse() == null) {
            return;
        }
        if (channelPagerAdapter == null) {
            return;
        }
        if (loopPager == null) {
            return;
        }

        if (ChannelManager.getInstance().getChannelList() == null || ChannelManager.getInstance().getChannelList().isEmpty()) return;

        Logger.log((Object) "TAG ", "TAG refresh updateNormalChannel");
        channelPagerAdapter.setChannels(ChannelManager.getInstance().getChannelList());
        loopPager.setAdapter(channelPagerAdapter);
        channelContainer.setVisibility(View.VISIBLE);
        // refresh title
        setRecommendedTitle(false);
        // Both full-list paths, here and in loadChannels, record state 2 in TrendingVodStore; the
        // recommended path does not.
        TrendingVodStore.getInstance().setListState(2);
    }

    private void loadChannels(OnCompleteListener listener) {
        // The recommended path runs only when showSplash is set and either first-page channel mode
        // is off or the home page is not 1. Otherwise the full list is shown at once and the listener fires
        // synchronously.
        if (AppConfig.showSplash && (!AppConfig.firstPageChannelMode || HomeFragment2.currentPage != 1)) {
            if (recommendedChannels != null && !recommendedChannels.isEmpty()) {
                // Cached recommendations are shown at once with no listener, so the caller's listener fires only
                // once, after the fresh fetch.
                showRecommendedChannels(null);
                fetchRecommendedChannels(listener);
            } else {
                fetchRecommendedChannels(listener);
            }
        } else {
            channelContainer.setVisibility(View.VISIBLE);
            setRecommendedTitle(false);
            // Both branches set the same full list from ChannelManager.
            if (AppConfig.firstPageChannelMode && HomeFragment2.currentPage == 1) {
                channelPagerAdapter.setChannels(ChannelManager.getInstance().getChannelList());
            } else {
                channelPagerAdapter.setChannels(ChannelManager.getInstance().getChannelList());
            }
            loopPager.setAdapter(channelPagerAdapter);
            TrendingVodStore.getInstance().setListState(2);

            // On this path the listener runs synchronously, before loadChannels returns.
            if (listener != null) {
                listener.onComplete();
            }
        }
    }

    public void setOnItemClickListener(HomeLiveAloneViewHolder.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setRecommendedTitle(boolean isRecommended) {
        // True selects the recommended title string and false the "all channels" string.
        titleView.setText(isRecommended ? inflater.getContext().getString(R.string.onAirChannelRecommend) : inflater.getContext().getString(R.string.onAirChannelAll));
    }

    private void fetchRecommendedChannels(final OnCompleteListener completeListener) {
        UrlOpener.getInstance().requestRecommendation(null, "VT_Phone_051_RCMD_List_Channel", new WindmillCallback() {
            @Override
            public void onSuccess(Object result) {
                TrendingRes res = (TrendingRes) result;

                // A missing response, dp or item list falls back to the full list.
                if (res == null ||
                        res.getDp() == null ||
                        res.getDp().getItemList() == null) {
                    updateNormalChannels();
                    if (completeListener != null) {
                        completeListener.onComplete();
                    }
                    return;
                }

                ArrayList<TrendingItem> trendingItems = res.getDp().getItemList().getItems();

                // The items must be stored before buildRecommendedChannels runs, because it reads
                // them back from the store and not from res.
                TrendingVodStore.getInstance().setTrendingItems(trendingItems);
                // Refresh recommended channel list.
                recommendedChannels = buildRecommendedChannels();
                if (recommendedChannels == null || recommendedChannels.isEmpty()) {
                    updateNormalChannels();
                    if (completeListener != null) {
                        completeListener.onComplete();
                    }
                    return;
                }
                showRecommendedChannels(completeListener);
            }

            // Error and failure take the same fallback. Across all paths, a non-null
            // completeListener is called exactly once.
            @Override
            public void onError(ApiError error) {
                updateNormalChannels();
                if (completeListener != null) {
                    completeListener.onComplete();
                }
                return;
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                updateNormalChannels();
                if (completeListener != null) {
                    completeListener.onComplete();
                }
                return;
            }
        });
    }

    /**
     * Returns null when there are no trending keys or no key matches a channel. Otherwise it
     * returns the matches in recommendation order, capped at 15. ChannelManager's list must be
     * non-null, and each non-null channel needs a non-null getChannel().
     */
    private ArrayList<ChannelProduct> buildRecommendedChannels() {

        ArrayList<String> trendingItemKeys = fetchTrendingItemKeys();
        int trendingSize = trendingItemKeys.size();
        if (trendingSize == 0) {
            return null;
        }
        ArrayList<ChannelProduct> channels = ChannelManager.getInstance().getChannelList();
        ArrayList<ChannelProduct> recommendedChannels = null;

        // The outer loop follows the key order. The inner break takes the first channel whose pid
        // text equals the key, ignoring case. A repeated key adds that channel again, and a key
        // with no channel is skipped.
        for (String trendingKey : trendingItemKeys) {
            for (ChannelProduct channel : channels) {
                if (channel == null)
                    continue;
                if (!trendingKey.equalsIgnoreCase(channel.getChannel().getPid() + ""))
                    continue;

                if (recommendedChannels == null) {
                    recommendedChannels = new ArrayList<ChannelProduct>();
                }

                recommendedChannels.add(channel);
                break;
            }
        }

        int page = 1;
        int itemCountInPage = 15;
        int recommendedCount = (recommendedChannels != null) ? recommendedChannels.size() : 0;

        // Trim rest of list, if needed.
        if (recommendedCount <= (itemCountInPage * page)) {
            return recommendedChannels;
        } else {
            return new ArrayList<ChannelProduct>(recommendedChannels.subList(0, (itemCountInPage * page)));
        }
    }

    private ArrayList<String> fetchTrendingItemKeys() {
        ArrayList<String> trendingItemKeys = new ArrayList<String>();
        // With no stored items the result is an empty list. Each stored item's basis info must be
        // non-null.
        ArrayList<TrendingItem> trendingItems = TrendingVodStore.getInstance().getTrendingItems();
        if (trendingItems == null) {
            return trendingItemKeys;
        }

        for (TrendingItem item : trendingItems) {
            trendingItemKeys.add(item.getBasisInfo().getITEM_VALUE());
        }

        return trendingItemKeys;
    }

    private void showRecommendedChannels(OnCompleteListener completeListener) {//... show channel
        // A non-empty list shows under the recommended title; null or empty falls back to the full
        // list. Either way, a non-null listener is called once.
        if (recommendedChannels != null && !recommendedChannels.isEmpty()) {//dây là show recomment channel

            channelPagerAdapter.setChannels(recommendedChannels);
            loopPager.setAdapter(channelPagerAdapter);
            channelContainer.setVisibility(View.VISIBLE);
            // refresh title
            setRecommendedTitle(true);//show recomment
            if (completeListener != null) {
                completeListener.onComplete();
            }
        } else {
            updateNormalChannels();

            if (completeListener != null) {
                completeListener.onComplete();
            }
        }
    }

    /**
     * For each channel with non-null channel data, stores the first schedule whose channel id
     * matches ignoring case. A channel with no match gets no entry. Returns null when the channel
     * list or schedules is null, and leaves channelList pointing at ChannelManager's list.
     */
    public HashMap<ChannelProduct, Schedule> matchSchedulesToAllChannels(ArrayList<Schedule> schedules) {
        HashMap<ChannelProduct, Schedule> map = new HashMap<>();
        channelList = ChannelManager.getInstance().getChannelList();
        if (channelList == null || schedules == null) {
            return null;
        }

        for (int i = 0; i < channelList.size(); i++) {
            if (channelList.get(i) == null || channelList.get(i).getChannel() == null) continue;
            for (int k = 0; k < schedules.size(); k++) {
                if (schedules.get(k) == null || schedules.get(k).getChannel() == null) continue;
                if (channelList.get(i).getChannel().getId().equalsIgnoreCase(schedules.get(k).getChannel().getId())) {
                    map.put(channelList.get(i), schedules.get(k));
                    break;
                }
                if (k == schedules.size()) {
                    map.put(channelList.get(i), null);
                }
            }
        }
        return map;
    }

    /**
     * Uses the same matching and the same full channel list as matchSchedulesToAllChannels.
     */
    public HashMap<ChannelProduct, Schedule> matchSchedulesToChannels(ArrayList<Schedule> schedules) {
        HashMap<ChannelProduct, Schedule> map = new HashMap<>();
        channelList = ChannelManager.getInstance().getChannelList();
        if (channelList == null || schedules == null) {
            return null;
        }

        for (int i = 0; i < channelList.size(); i++) {
            if (channelList.get(i) == null || channelList.get(i).getChannel() == null) continue;
            for (int k = 0; k < schedules.size(); k++) {
                if (schedules.get(k) == null || schedules.get(k).getChannel() == null) continue;
                if (channelList.get(i).getChannel().getId().equalsIgnoreCase(schedules.get(k).getChannel().getId())) {
                    map.put(channelList.get(i), schedules.get(k));
                    break;
                }
                if (k == schedules.size()) {
                    map.put(channelList.get(i), null);
                }
            }
        }
        return map;
    }

    /**
     * Rebuilds the recommended list from TrendingVodStore on each call, so it matches the latest
     * stored items. channelList is left holding that list, and if it is null the method returns
     * null.
     */
    public HashMap<ChannelProduct, Schedule> matchSchedulesToRecommended(ArrayList<Schedule> schedules) {
        HashMap<ChannelProduct, Schedule> map = new HashMap<>();
        channelList = buildRecommendedChannels();
        if (channelList == null || schedules == null) {
            return null;
        }
        for (int i = 0; i < channelList.size(); i++) {
            if (channelList.get(i) == null || channelList.get(i).getChannel() == null) continue;
            for (int k = 0; k < schedules.size(); k++) {
                if (schedules.get(k) == null || schedules.get(k).getChannel() == null) continue;
                if (channelList.get(i).getChannel().getId().equalsIgnoreCase(schedules.get(k).getChannel().getId())) {
                    map.put(channelList.get(i), schedules.get(k));
                    break;
                }
                if (k == schedules.size()) {
                    map.put(channelList.get(i), null);
                }
            }
        }
        return map;
    }


    public void loadChannelData() {
        // Marks the trending store not ready before reloading; nothing here sets it back.
        TrendingVodStore.getInstance().setReady(false);
            ChannelManager.getInstance().loadChannels(new WindmillCallback() {
                @Override
                public void onSuccess(Object result) {
                    // Success, error and failure all act the same: channels are shown only if
                    // ChannelManager reports loaded. So data loaded earlier still appears after a
                    // failed reload. The completion listener does nothing.
                    if (ChannelManager.getInstance().isLoaded()) {
                        loadChannels(new OnCompleteListener() {
                            @Override
                            public void onComplete() {
                            }
                        });
                    }
                }

                @Override
                public void onError(ApiError error) {
                    if (ChannelManager.getInstance().isLoaded()) {
                        loadChannels(new OnCompleteListener() {
                            @Override
                            public void onComplete() {
                            }
                        });
                    }
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    if (ChannelManager.getInstance().isLoaded()) {
                        loadChannels(new OnCompleteListener() {
                            @Override
                            public void onComplete() {
                            }
                        });
                    }
                }
            });
    }


    public void loadInitialChannels() {

        // The block starts hidden; whichever path shows channels makes it visible.
        channelContainer.setVisibility(View.GONE);
        if (AppConfig.firstPageChannelMode && HomeFragment2.currentPage == 1) {
            loadChannels(new OnCompleteListener() {
                @Override
                public void onComplete() {
                    // The page is checked again at completion. If the user has moved past page 1
                    // by then, channel data is reloaded.
                    if (HomeFragment2.currentPage > 1) {
                        loadChannelData();
                    }
                }
            });
        } else {
            if (ChannelManager.getInstance().isLoaded()) {
                loadChannels(new OnCompleteListener() {
                    @Override
                    public void onComplete() {
                        if (HomeFragment2.currentPage > 1) {
                            loadChannelData();
                        }
                    }
                });
            } else {
                // Nothing is loaded yet, so channels are fetched first and loadChannels runs from
                // that callback.
                loadChannelData();
            }
        }
    }

    /**
     * Splits a channel list into pages of four and gives each page to a new OnAirFragment. Every
     * notifyDataSetChanged rebuilds all fragments.
     */
    public class ChannelPagerAdapter extends FragmentStatePagerAdapter {

        public ArrayList<ArrayList<ChannelProduct>> channelGroups = null;
        public OnAirFragment.OnItemChannelClickListener channelClickListener = null;

        public ChannelPagerAdapter(FragmentManager fm, final OnAirFragment.OnItemChannelClickListener channelClickListener) {
            super(fm);
            this.channelClickListener = channelClickListener;
        }

        /**
         * Null gives null, and an empty list gives an empty result. Examples: 10 channels drop 2,
         * giving pages [0-3] and [4-7]; 5 channels give one page of 4; 3 channels give one page of
         * 3.
         */
        private ArrayList<ArrayList<ChannelProduct>> groupChannels(ArrayList<ChannelProduct> channelList) {
            if (channelList == null) {
                return null;
            }

            ArrayList<ArrayList<ChannelProduct>> result = new ArrayList<ArrayList<ChannelProduct>>();
            ArrayList<ChannelProduct> resultPage = new ArrayList<ChannelProduct>();

            int numberOfItems = channelList.size();
            // The remainder is dropped only when there are at least four channels, so every page
            // stays full; fewer than four are kept as one partial page.
            int droppedItemCount = (numberOfItems >= 4)
                    ? (numberOfItems % 4) : 0;
            numberOfItems -= droppedItemCount;

            for (int i = 0; i < numberOfItems; i++) {
                // Every fourth index closes the previous page and starts a new one; the last index
                // closes the final page.
                if ((i % 4 == 0) && i > 0) {
                    if (i != numberOfItems - 1) {
                        result.add(resultPage);
                        resultPage = new ArrayList<ChannelProduct>();
                        resultPage.add(channelList.get(i));
                    } else {
                        result.add(resultPage);
                        resultPage = new ArrayList<ChannelProduct>();
                        resultPage.add(channelList.get(i));
                        result.add(resultPage);
                    }
                } else if (i != numberOfItems - 1) {
                    resultPage.add(channelList.get(i));
                } else {
                    resultPage.add(channelList.get(i));
                    result.add(resultPage);
                }
            }

            return result;
        }

        public void setChannels(ArrayList<ChannelProduct> channels) {
            channelGroups = groupChannels(channels);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Null groups, as after setChannels(null), report zero pages.
            return (channelGroups == null) ? 0 : channelGroups.size();
        }

        @Override
        public int getItemPosition(Object object) {
            Logger.log((Object) "TAG ", "TAG onAir getItemPosition");
            // POSITION_NONE makes the pager drop and recreate every fragment on
            // notifyDataSetChanged, so regrouped channels appear.
            return POSITION_NONE;
        }

        @Override
        public OnAirFragment getItem(int position) {

            if (channelGroups == null || channelGroups.size() == 0)
                return null;
            int count = channelGroups.size();
            OnAirFragment fragment = OnAirFragment.newInstance(channelClickListener);
            // Shifts by one and wraps. With 3 groups, position 0 shows group 2, position 1 shows
            // group 0 and position 2 shows group 1.
            fragment.setChannels(channelGroups.get((position + count - 1) % count));
            return fragment;
        }

    }
}
