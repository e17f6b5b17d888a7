package com.belretra.viettelottcommons.manager;

import android.content.Context;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelottcommons.resource.response.ChannelRes;
import com.belretra.viettelottcommons.resource.response.ScheduleListRes;
import com.belretra.viettelottcommons.resource.wallet.GroupChannel;
import com.belretra.viettelottcommons.serviceMethod.acms.channel.ChannelMethod;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

import app.constants.CacheCleaner;
import app.remote.ApiClient;
import app.support.AppSession;
import retrofit2.Call;

/**
 * Singleton that keeps the channel list (channel products), its genre groups, the current
 * channel, the schedules on air, the per-day schedule cache and the schedule days, and the
 * channel settings of the platform (PlatformConfig).
 */
public class ChannelManager {

    /** How many channels one request asks for: the whole list at once. */
    public static final int CHANNEL_LIMIT = 1000;
    /** Schedule days: index 3 is today, a lower index a later day (ScheduleAdapter). */
    public static final int DAY_COUNT = 7;
    public static final int TODAY_INDEX = 3;

    /**
     * Receives a channel load: onLoading(true) when the request starts, then the channels, the
     * error of an HTTP error, or onFailed with the number of channels still held when no answer
     * came.
     */
    public interface OnChannelCallback {
        void onLoading(boolean loading);

        void onChannelsLoaded(ArrayList<ChannelProduct> channels);

        void onError(ApiError error);

        void onFailed(int count);
    }

    public static ChannelManager instance = new ChannelManager();

    public ChannelRes channelResponse = null;
    public ArrayList<ChannelProduct> channels = new ArrayList<>();
    public boolean loaded = false;
    // genre key -> its channels, in the order the genres first appear in the list
    public LinkedHashMap<String, ArrayList<ChannelProduct>> genres = new LinkedHashMap<>();

    public ChannelProduct currentChannel = null;
    public ArrayList<Schedule> liveSchedules = new ArrayList<>();
    public HashMap<String, ArrayList<Schedule>> scheduleCache = new HashMap<>();
    public ArrayList<Long> days = new ArrayList<>();
    public int selectedDateIndex = TODAY_INDEX;

    // platform settings
    public ArrayList<String> channelList = new ArrayList<>();
    public String tvodChannel = null;
    public ArrayList<String> nonPreviewChannels = new ArrayList<>();
    public HashMap<String, String> genreNames = new HashMap<>();
    public HashMap<String, String> contentProducts = new HashMap<>();

    public static ChannelManager getInstance() {
        return instance;
    }

    public synchronized void clear() {
        channelResponse = null;
        channels = new ArrayList<>();
        genres = new LinkedHashMap<>();
        loaded = false;
        currentChannel = null;
        liveSchedules = new ArrayList<>();
        scheduleCache.clear();
        days = new ArrayList<>();
        selectedDateIndex = TODAY_INDEX;
        contentProducts.clear();
    }

    // Loading

    /**
     * Requests the channel list and keeps it; onSuccess gets the ChannelRes.
     */
    public void loadChannels(final WindmillCallback callback) {
        ChannelMethod service = CacheCleaner.getRetrofitClient().createService(ChannelMethod.class);
        Call<ChannelRes> call = service.getChannels(AuthManager.getActiveToken(), AuthManager.getDeviceType(), 0, CHANNEL_LIMIT);
        ApiClient.enqueue(call, new WindmillCallback<ChannelRes>() {
            @Override
            public void onSuccess(ChannelRes result) {
                setChannels(result);
                if (callback != null) callback.onSuccess(result);
            }

            @Override
            public void onError(ApiError error) {
                if (callback != null) callback.onError(error);
            }

            @Override
            public void onFailure(Call<ChannelRes> call, Throwable t) {
                if (callback != null) callback.onFailure(call, t);
            }
        });
    }

    public void loadChannels(final OnChannelCallback callback) {
        callback.onLoading(true);
        loadChannels(new WindmillCallback() {
            @Override
            public void onSuccess(Object result) {
                callback.onChannelsLoaded(getChannelList());
            }

            @Override
            public void onError(ApiError error) {
                callback.onError(error);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                callback.onFailed(channels.size());
            }
        });
    }

    /**
     * Keeps the channels of res that the platform's channel list allows (all of them when the
     * platform names none), in channel-number order, and groups them by genre.
     */
    private synchronized void setChannels(ChannelRes res) {
        channelResponse = res;
        ArrayList<ChannelProduct> list = new ArrayList<>();
        if (res != null && res.getData() != null) {
            for (ChannelProduct product : res.getData()) {
                if (product == null || product.getChannel() == null) continue;
                if (!channelList.isEmpty() && !channelList.contains(product.getChannel().getId())) continue;
                list.add(product);
            }
        }
        java.util.Collections.sort(list, new java.util.Comparator<ChannelProduct>() {
            @Override
            public int compare(ChannelProduct a, ChannelProduct b) {
                return a.getNumber() - b.getNumber();
            }
        });
        LinkedHashMap<String, ArrayList<ChannelProduct>> groups = new LinkedHashMap<>();
        for (ChannelProduct product : list) {
            ArrayList<String> keys = product.getChannel().getGenres();
            if (keys == null) continue;
            for (String key : keys) {
                ArrayList<ChannelProduct> group = groups.get(key);
                if (group == null) {
                    group = new ArrayList<>();
                    groups.put(key, group);
                }
                group.add(product);
            }
        }
        channels = list;
        genres = groups;
        loaded = true;
    }

    public ChannelRes getChannelResponse() {
        return channelResponse;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public ArrayList<ChannelProduct> getChannelList() {
        return channels;
    }

    // Lookups

    public ChannelProduct getChannelProduct(String channelId) {
        if (channelId == null) return null;
        for (ChannelProduct product : channels) {
            if (channelId.equalsIgnoreCase(product.getChannel().getId())) return product;
        }
        return null;
    }

    public ChannelProduct getChannelByServiceId(String serviceId) {
        if (serviceId == null) return null;
        for (ChannelProduct product : channels) {
            if (serviceId.equalsIgnoreCase(product.getService_id())) return product;
        }
        return null;
    }

    public boolean containsChannel(String channelId) {
        return getChannelProduct(channelId) != null;
    }

    public boolean isFavorite(String channelId) {
        return AppSession.getInstance().isFavorite(channelId);
    }

    public ArrayList<ChannelProduct> getFavouriteChannels(Context context) {
        ArrayList<ChannelProduct> list = new ArrayList<>();
        for (ChannelProduct product : channels) {
            if (isFavorite(product.getChannel().getId())) list.add(product);
        }
        return list;
    }

    // Genres

    /**
     * The category titles: the first for all (or the favourite) channels, then one per genre.
     */
    public ArrayList<String> getCategories(boolean favoritesOnly) {
        ArrayList<String> titles = new ArrayList<>();
        titles.add(favoritesOnly ? "Favorites" : "All");
        for (String key : genres.keySet()) {
            titles.add(getGenreName(key));
        }
        return titles;
    }

    /**
     * Category 0 gives every genre with its channels; category n its n-th genre alone.
     */
    public ArrayList<GroupChannel> getGroupChannels(int position) {
        ArrayList<GroupChannel> result = new ArrayList<>();
        ArrayList<String> keys = new ArrayList<>(genres.keySet());
        if (position <= 0) {
            for (String key : keys) {
                result.add(new GroupChannel(getGenreName(key), genres.get(key)));
            }
        } else if (position <= keys.size()) {
            String key = keys.get(position - 1);
            result.add(new GroupChannel(getGenreName(key), genres.get(key)));
        }
        return result;
    }

    public String getGenreName(String key) {
        String name = genreNames.get(key);
        return name != null ? name : key;
    }

    // The current channel

    public void setCurrentChannel(ChannelProduct product) {
        currentChannel = product;
    }

    /** The channel picked last; until one is picked, the first of the list (the TV tab opens on it). */
    public ChannelProduct getCurrentChannel() {
        return currentChannel != null || channels.isEmpty() ? currentChannel : channels.get(0);
    }

    public String getCurrentChannelId() {
        return currentChannel == null || currentChannel.getChannel() == null ? null : currentChannel.getChannel().getId();
    }

    public int findCurrentChannelPosition(ArrayList<ChannelProduct> list) {
        String id = getCurrentChannelId();
        if (id == null || list == null) return 0;
        for (int i = 0; i < list.size(); i++) {
            if (id.equalsIgnoreCase(list.get(i).getChannel().getId())) return i;
        }
        return 0;
    }

    /**
     * The position of the current channel in a list that shows a header row before each group.
     */
    public int findCurrentGroupPosition(ArrayList<GroupChannel> groups) {
        String id = getCurrentChannelId();
        if (id == null || groups == null) return 0;
        int position = 0;
        for (GroupChannel group : groups) {
            position++;
            ArrayList<ChannelProduct> list = group.getProductArrayList();
            if (list == null) continue;
            for (ChannelProduct product : list) {
                if (id.equalsIgnoreCase(product.getChannel().getId())) return position;
                position++;
            }
        }
        return 0;
    }

    // Schedules on air

    /**
     * Requests the schedule on air on each channel and keeps it; onSuccess gets the
     * ScheduleListRes.
     */
    public void loadSchedules(final WindmillCallback callback) {
        ChannelMethod service = CacheCleaner.getRetrofitClient().createService(ChannelMethod.class);
        ApiClient.enqueue(service.getCurrentSchedules(AuthManager.getActiveToken()), new WindmillCallback<ScheduleListRes>() {
            @Override
            public void onSuccess(ScheduleListRes result) {
                liveSchedules = result != null && result.getData() != null ? result.getData() : new ArrayList<Schedule>();
                if (callback != null) callback.onSuccess(result);
            }

            @Override
            public void onError(ApiError error) {
                if (callback != null) callback.onError(error);
            }

            @Override
            public void onFailure(Call<ScheduleListRes> call, Throwable t) {
                if (callback != null) callback.onFailure(call, t);
            }
        });
    }

    public ArrayList<Schedule> getSchedules() {
        return liveSchedules;
    }

    /**
     * The schedule on air now on the channel, from the last loadSchedules.
     */
    public Schedule getCurrentSchedule(String channelId) {
        if (channelId == null) return null;
        long now = System.currentTimeMillis();
        Schedule found = null;
        for (Schedule schedule : liveSchedules) {
            if (schedule.getChannel() == null || !channelId.equalsIgnoreCase(schedule.getChannel().getId())) continue;
            if (schedule.getStart() <= now && now < schedule.getEnd()) return schedule;
            if (found == null) found = schedule;
        }
        return found;
    }

    /**
     * Drops the schedules of channels the app doesn't list.
     */
    public ArrayList<Schedule> filterSchedules(ArrayList<Schedule> schedules) {
        ArrayList<Schedule> result = new ArrayList<>();
        if (schedules == null) return result;
        for (Schedule schedule : schedules) {
            if (schedule.getChannel() != null && containsChannel(schedule.getChannel().getId())) result.add(schedule);
        }
        return result;
    }

    // Schedules per channel and day, keyed "channelId_dayIndex"

    public ArrayList<Schedule> getScheduleCache(String key) {
        return scheduleCache.get(key);
    }

    public void putScheduleCache(String key, ArrayList<Schedule> schedules) {
        scheduleCache.put(key, schedules);
    }

    // Schedule days: the start of each day, index TODAY_INDEX today, index 0 the latest

    public void initDays() {
        ArrayList<Long> list = new ArrayList<>();
        for (int i = 0; i < DAY_COUNT; i++) {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DAY_OF_YEAR, TODAY_INDEX - i);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            list.add(cal.getTimeInMillis());
        }
        days = list;
    }

    public ArrayList<Long> getDays() {
        if (days.isEmpty()) initDays();
        return days;
    }

    public int getDayCount() {
        if (days.isEmpty()) initDays();
        return days.size();
    }

    public String getDayLabel(int index) {
        if (days.isEmpty()) initDays();
        if (index < 0 || index >= days.size()) return "";
        return new SimpleDateFormat("EEE dd/MM", Locale.getDefault()).format(days.get(index));
    }

    public int getSelectedDateIndex() {
        return selectedDateIndex;
    }

    /**
     * The index of the day holding time, which becomes the selected day; -1 outside the days.
     */
    public int getDateIndex(long time) {
        if (days.isEmpty()) initDays();
        for (int i = 0; i < days.size(); i++) {
            long start = days.get(i);
            if (start <= time && time < start + 86400000L) {
                selectedDateIndex = i;
                return i;
            }
        }
        return -1;
    }

    public boolean isScheduleAvailable(long time) {
        if (days.isEmpty()) initDays();
        long first = days.get(days.size() - 1);
        long last = days.get(0) + 86400000L;
        return first <= time && time < last;
    }

    // Platform settings (PlatformConfig)

    public void setChannelList(String[] ids) {
        channelList = new ArrayList<>(Arrays.asList(ids));
    }

    public void setTvodChannel(String channelId) {
        tvodChannel = channelId;
    }

    public void setNonPreviewChannels(String[] ids) {
        nonPreviewChannels = new ArrayList<>(Arrays.asList(ids));
    }

    /**
     * genres is "key:name" entries separated by commas; an entry without ':' names itself.
     */
    public void setGenreNew(String genres) {
        genreNames.clear();
        if (genres == null || genres.isEmpty()) return;
        for (String entry : genres.split(",")) {
            String[] parts = entry.split(":", 2);
            String key = parts[0].trim();
            if (key.isEmpty()) continue;
            genreNames.put(key, parts.length > 1 ? parts[1].trim() : key);
        }
    }

    /**
     * Records the product (pid) that grants a content.
     */
    public void setContentProduct(String contentId, String pid) {
        contentProducts.put(contentId, pid);
    }
}
