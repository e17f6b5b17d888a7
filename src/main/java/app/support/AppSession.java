/*
 * Holds one shared, app-wide store of what the signed-in session has fetched, reached through
 * getInstance and replaced wholesale by clear. Screens read and assign its public lists directly.
 * The loaders send a request through ContentApiManager, UrlOpener or PurchaseApi, store the result
 * in a field, set a loaded flag and then call the caller's callback. Favourite and playlist state
 * is kept as id sets, which isFavorite and isInPlaylist check. The report and keyword maps are
 * used as "already done" sets keyed by string.
 */
package app.support;

import android.graphics.Bitmap;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.Channel;
import com.belretra.viettelottcommons.resource.Product;
import com.belretra.viettelottcommons.resource.Program;
import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.resource.ads.Placement;
import com.belretra.viettelottcommons.resource.response.ProgramList;
import com.belretra.viettelottcommons.resource.response.PurchaseListRes;
import com.belretra.viettelottcommons.resource.response.WalletRes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import app.core.common.AppConfig;
import app.remote.ContentApiManager;
import app.remote.PurchaseApi;
import app.remote.UrlOpener;
import retrofit2.Call;

/**
 * What the signed-in session has gathered while the app runs: the home lists (promotions, banners,
 * live and stream-event placements, custom VODs), the user's favourites (programs and channels),
 * the playlist, resumes and watching VODs, the purchases and the wallet, and the keyword and
 * impression marks that keep a report from being sent twice. The loaders fill the public lists;
 * the favourite VODs, the playlist and the resumes are fetched from the user's data on the server.
 * Marking and unmarking favourites and playlist entries is kept here only: the server's user data
 * offers no request for it. clear empties all of it when the account changes.
 */
public class AppSession {

    /** The category that new playlist entries are filed under; PlaylistCategoryDialog sets it. */
    public static String playlistCategory = "OTHERS";

    /**
     * Created lazily by getInstance; clear swaps in a fresh object, so a caller still holding the
     * old reference keeps seeing the old lists.
     */
    private static AppSession instance;

    // Home content
    public ArrayList<Placement> placements = new ArrayList<>();
    /**
     * These lists start empty and are never null unless a caller assigns null. Code may call size
     * or isEmpty on them without a check.
     */
    public ArrayList<Placement> promoPlacements = new ArrayList<>();
    public ArrayList<Placement> livePlacements = new ArrayList<>();
    public ArrayList<Placement> streamPlacements = new ArrayList<>();
    public ArrayList<Placement> typeOnePlacements = new ArrayList<>();
    public ArrayList<Placement> typeTwoPlacements = new ArrayList<>();
    public ArrayList<Placement> typeThreePlacements = new ArrayList<>();
    public ArrayList typeOneCampaigns = new ArrayList();
    public ArrayList typeTwoCampaigns = new ArrayList();
    public ArrayList typeThreeCampaigns = new ArrayList();
    public ArrayList campaigns = new ArrayList();
    /**
     * These start null and stay null until a loader or screen assigns them. refreshCache sets
     * several back to null, which is why the has* checks test for null first.
     */
    public ArrayList streamEvents;
    public ArrayList events;
    public ArrayList liveList;
    public ArrayList bannerList;
    public ArrayList channelList;
    public ArrayList tvPrograms;
    public ArrayList<Vod> vodList;
    public ArrayList<Vod> customVods;
    public ArrayList<Vod> customContent;
    /**
     * Maps each placement's position in placements to the placement, for example keys 0, 1 and 2
     * for three placements. setPlacements rebuilds it.
     */
    public HashMap<Integer, Placement> placementMap = new HashMap<>();
    public ArrayList promotionPages = new ArrayList();
    public ArrayList defaultPromotions = new ArrayList();
    public ArrayList altPromotions = new ArrayList();
    public ArrayList authPromotions = new ArrayList();
    public boolean reportable;
    public boolean authReportable;
    public Bitmap logoBitmap;
    public boolean tablet;

    // User data
    public PurchaseListRes purchaseList;
    public WalletRes walletRes;
    /**
     * loadUserData replaces this list with the server's first page of unfinished programs rather
     * than appending to it.
     */
    public ArrayList<Vod> resumes = new ArrayList<>();
    /**
     * Kept in insertion order without duplicates by addFavoriteChannels, so the last channels
     * added come last.
     */
    public ArrayList<String> channelIds = new ArrayList<>();
    public ArrayList<Schedule> channelSchedules;
    public ArrayList<Vod> watchingVods = new ArrayList<>();
    public ArrayList<Vod> playlist = new ArrayList<>();
    public Vod currentVod;
    /**
     * One set covers program, channel and VOD ids alike, as idOf returns them. An id is a
     * favourite wherever it appears.
     */
    public HashSet<String> favoriteIds = new HashSet<>();
    /**
     * Tracks saved programs by id, separately from the playlist list of VODs. addToPlaylist
     * touches only this set, while removeFromPlaylist updates both.
     */
    public HashSet<String> playlistIds = new HashSet<>();
    /**
     * The three flags start false and are set only by the matching loader's success. A fresh
     * instance from clear starts them false again.
     */
    public boolean favoritesLoaded;
    public boolean playlistLoaded;
    public boolean userDataLoaded;

    // Marks that keep each report to one send
    public HashMap<String, Boolean> reportMap = new HashMap<>();
    /**
     * Each map is used as a set: a key present means that keyword or impression was already
     * handled. clearSentKeywords empties only sentKeywords; clear empties all of them.
     */
    public HashMap<String, Boolean> recordedKeywords = new HashMap<>();
    public HashMap<String, Boolean> sentKeywords = new HashMap<>();
    public HashMap<String, Boolean> savedKeywords = new HashMap<>();
    public HashMap<String, Boolean> trackedKeys = new HashMap<>();
    public HashMap<String, Boolean> impressions = new HashMap<>();
    /**
     * No setter here, so it changes only through direct field access. A new instance from clear
     * starts it at true again.
     */
    public boolean keywordTrackingEnabled = true;

    public boolean homeVisible;
    public boolean subMenuVisible;

    /**
     * Synchronized so two threads asking at once still get a single instance.
     */
    public static synchronized AppSession getInstance() {
        if (instance == null) {
            instance = new AppSession();
        }
        return instance;
    }

    /** Forgets everything the session holds; used when the account changes. */
    public void clear() {
        // Replaces the shared instance instead of emptying this one, so getInstance afterwards
        // returns the new, empty session. The static playlistCategory is not reset.
        instance = new AppSession();
    }

    public void reset() {
        clear();
    }

    public boolean isLoggedIn() {
        // Login comes from SessionManager, not from this object, so it survives clear.
        return SessionManager.getInstance().isLoggedIn();
    }

    public boolean hasActiveSession() {
        // True only after loadUserData has succeeded on this instance while logged in. clear makes
        // it false until loadUserData runs again.
        return isLoggedIn() && userDataLoaded;
    }

    public boolean isTablet() {
        return tablet;
    }

    public void setHomeVisible(boolean visible) {
        homeVisible = visible;
    }

    public void setSubMenuVisible(boolean visible) {
        subMenuVisible = visible;
    }

    // Home content

    public void setPlacements(ArrayList<Placement> placements) {
        // A null list becomes an empty one, and a given list is stored as the same object.
        this.placements = placements == null ? new ArrayList<Placement>() : placements;
        // The home's stream-event row shows the banner decision's placements.
        streamPlacements = this.placements;
        // Clearing first matters when the list shrinks: going from 5 placements to 3 would
        // otherwise leave stale entries under keys 3 and 4.
        placementMap.clear();
        for (int i = 0; i < this.placements.size(); i++) {
            placementMap.put(i, this.placements.get(i));
        }
    }

    public ArrayList<Placement> getPlacements() {
        return placements;
    }

    public ArrayList<Placement> getPromoPlacements() {
        return promoPlacements;
    }

    public ArrayList<Placement> getLivePlacements() {
        return livePlacements;
    }

    public ArrayList<Placement> getStreamPlacements() {
        return streamPlacements;
    }

    public ArrayList<Placement> getTypeOnePlacements() {
        return typeOnePlacements;
    }

    public ArrayList<Placement> getTypeTwoPlacements() {
        return typeTwoPlacements;
    }

    public ArrayList<Placement> getTypeThreePlacements() {
        return typeThreePlacements;
    }

    public ArrayList getTypeOneCampaigns() {
        return typeOneCampaigns;
    }

    public ArrayList getTypeTwoCampaigns() {
        return typeTwoCampaigns;
    }

    public ArrayList getTypeThreeCampaigns() {
        return typeThreeCampaigns;
    }

    public ArrayList getCampaigns() {
        return campaigns;
    }

    public HashMap<Integer, Placement> getPlacementMap() {
        return placementMap;
    }

    public ArrayList getStreamEvents() {
        return streamEvents;
    }

    public boolean hasStreamEvents() {
        return streamEvents != null && !streamEvents.isEmpty();
    }

    public boolean hasStreamLive() {
        return liveList != null && !liveList.isEmpty();
    }

    public ArrayList getEvents() {
        return events;
    }

    public ArrayList getEventList() {
        return events;
    }

    public ArrayList getLiveList() {
        return liveList;
    }

    public ArrayList getBannerList() {
        return bannerList;
    }

    public ArrayList getChannelList() {
        return channelList;
    }

    public ArrayList getTvPrograms() {
        return tvPrograms;
    }

    public ArrayList<Vod> getVodList() {
        return vodList;
    }

    public void setVodList(ArrayList<Vod> vodList) {
        this.vodList = vodList;
    }

    /** Drops the cached home lists so the next bind asks the loaders again. */
    public void refreshCache() {
        // Only these four lists are dropped. liveList, bannerList, events and the custom VODs keep
        // their values.
        tvPrograms = null;
        vodList = null;
        streamEvents = null;
        channelList = null;
    }

    /** The number of header rows the home list shows: one when it has a promotion. */
    public int getHeaderCount() {
        // Example: with two placements, hasPromotion is true and the count is 1; with none or
        // null, it is 0.
        return hasPromotion() ? 1 : 0;
    }

    public int getHeaderState() {
        return getHeaderCount();
    }

    public void sync() {
        // Passing the current list back rebuilds placementMap from it and points streamPlacements
        // at it again, after a caller has edited placements in place.
        setPlacements(placements);
    }

    public boolean hasPromotion() {
        // Promotions are judged by placements, not by promotionPages, so getCount can be non-zero
        // while this is false.
        return placements != null && !placements.isEmpty();
    }

    public boolean isPromotionVisible() {
        return hasPromotion();
    }

    public ArrayList getPromotionPages() {
        return promotionPages;
    }

    public ArrayList getItems() {
        return promotionPages;
    }

    public int getCount() {
        return promotionPages.size();
    }

    public String getPromotionAt(int index) {
        return idAt(promotionPages, index);
    }

    public ArrayList getAuthItems() {
        return authPromotions;
    }

    public int getAuthCount() {
        return authPromotions.size();
    }

    public boolean hasAuthPromotions() {
        return !authPromotions.isEmpty();
    }

    public String getAuthPromotionAt(int index) {
        return idAt(authPromotions, index);
    }

    public ArrayList getDefaultPromotions() {
        return defaultPromotions;
    }

    public boolean hasDefaultPromotions() {
        return !defaultPromotions.isEmpty();
    }

    public ArrayList getAltPromotions() {
        return altPromotions;
    }

    private static String idAt(List list, int index) {
        // Any index outside the list gives null rather than an exception. For example, index 2 on
        // a two-item list returns null.
        if (index < 0 || index >= list.size()) return null;
        Object item = list.get(index);
        // Placements yield their content id; any other item yields its toString, so a list of id
        // strings returns the strings themselves.
        if (item instanceof Placement) return ((Placement) item).getContentId();
        return item == null ? null : item.toString();
    }

    public HashMap<String, Boolean> getReportMap() {
        return reportMap;
    }

    public boolean isReportable() {
        return reportable;
    }

    public boolean isAuthReportable() {
        return authReportable;
    }

    public Bitmap getLogoBitmap() {
        return logoBitmap;
    }

    public boolean hasCustomVods() {
        return customVods != null && !customVods.isEmpty();
    }

    public ArrayList<Vod> getCustomVods() {
        return customVods;
    }

    /** Fetches the VODs recommended to the user (the home's custom campaign row) into customVods. */
    public void requestCustomVods(final WindmillCallback callback) {
        // Errors and failures pass straight through Forward to the caller's callback, and
        // customVods is left as it was.
        UrlOpener.getInstance().getRecommendPrograms(new Forward(callback) {
            @Override
            public void onSuccess(Object result) {
                // The caller receives the VOD list, not the ProgramList. If the response carries
                // no data, customVods becomes null and hasCustomVods turns false.
                customVods = ((ProgramList) result).getData();
                callback.onSuccess(customVods);
            }
        });
    }

    public boolean hasCustomContent() {
        return customContent != null && !customContent.isEmpty();
    }

    public ArrayList<Vod> getCustomContent() {
        return customContent;
    }

    public void fetchCustomContent(WindmillCallback callback) {
        // Makes no request: it hands back whatever customContent holds now, which may be null.
        callback.onSuccess(customContent);
    }

    // Keyword and impression marks

    public HashMap<String, Boolean> getRecordedKeywords() {
        return recordedKeywords;
    }

    public HashMap<String, Boolean> getSentKeywords() {
        return sentKeywords;
    }

    public void clearSentKeywords() {
        sentKeywords.clear();
    }

    public HashMap<String, Boolean> getSavedKeywords() {
        return savedKeywords;
    }

    public HashMap<String, Boolean> getTrackedKeys() {
        return trackedKeys;
    }

    public HashMap<String, Boolean> getImpressions() {
        return impressions;
    }

    public boolean isKeywordTrackingEnabled() {
        return keywordTrackingEnabled;
    }

    // Favourites: programs and channels by id

    private static String idOf(Object item) {
        // Checked in this order, so a Program, Channel or Vod gives its own id. Anything else
        // gives its toString, which lets a plain id string be passed as the item.
        if (item instanceof Program) return ((Program) item).getId();
        if (item instanceof Channel) return ((Channel) item).getId();
        if (item instanceof Vod) return ((Vod) item).getId();
        return item == null ? null : item.toString();
    }

    public boolean isFavorite(Object item) {
        String id = idOf(item);
        return id != null && favoriteIds.contains(id);
    }

    public boolean isFavoriteLoaded() {
        return favoritesLoaded;
    }

    public boolean isFavoritesLoaded() {
        return favoritesLoaded;
    }

    /** Fetches the favourite VODs (in a category and order when given) and marks their programs. */
    public void loadFavorites(String category, String sort, final WindmillCallback callback) {
        // Only the first page is requested. The ids are added to favoriteIds without clearing it,
        // so ids from earlier loads and local marks remain.
        ContentApiManager.getInstance().getFavoriteVods(0, category, sort, new Forward(callback) {
            @Override
            public void onSuccess(Object result) {
                // A favourite VOD is recorded by its program's id, so isFavorite(program) matches
                // it.
                favoriteIds.addAll(programIds((ProgramList) result));
                favoritesLoaded = true;
                callback.onSuccess(result);
            }
        });
    }

    public void addFavorite(Object item, WindmillCallback callback) {
        String id = idOf(item);
        // An item with no id fails at once with E_INVALID and sends no request.
        if (id == null) {
            callback.onError(new ApiError("E_INVALID", "no id"));
            return;
        }
        // Channels added through addFavoriteChannel also go through this favourite-VOD request.
        ContentApiManager.getInstance().addFavoriteVods(java.util.Collections.singletonList(id), new Forward(callback) {
            @Override
            public void onSuccess(Object result) {
                // The id is marked locally only after the server reports success, and the callback
                // receives the id string.
                favoriteIds.add(id);
                callback.onSuccess(id);
            }
        });
    }

    public void addFavoriteChannel(Channel channel, WindmillCallback callback) {
        addFavorite(channel, callback);
    }

    public void addFavoriteChannels(ArrayList<String> ids, WindmillCallback callback) {
        // Local only: no request is sent. favoriteIds ignores duplicates on its own.
        favoriteIds.addAll(ids);
        // Removing before adding moves already-present ids to the end without duplicating them.
        // For example, [a, b] with ids [b, c] becomes [a, c, b].
        channelIds.removeAll(ids);
        channelIds.addAll(ids);
        callback.onSuccess(ids);
    }

    public void removeFavorites(ArrayList<String> ids, WindmillCallback callback) {
        // Local only: it drops the ids from both the favourite set and the channel list. The
        // callback always succeeds with the same ids.
        favoriteIds.removeAll(ids);
        channelIds.removeAll(ids);
        callback.onSuccess(ids);
    }

    public void removeFavorite(ArrayList<String> ids, WindmillCallback callback) {
        removeFavorites(ids, callback);
    }

    /** Removes the programs from the user's favourite VODs on the server, then here. */
    public void removeFavourites(final ArrayList<String> ids, final WindmillCallback callback) {
        // The server removal comes first; the local marks change only on success, and an error
        // leaves them untouched.
        ContentApiManager.getInstance().removeFavoriteVods(ids, new Forward(callback) {
            @Override
            public void onSuccess(Object result) {
                removeFavorites(ids, callback);
            }
        });
    }

    public void removeFavoriteVods(ArrayList<String> ids, WindmillCallback callback) {
        removeFavorites(ids, callback);
    }

    public void removeFavoriteChannels(ArrayList<String> ids, WindmillCallback callback) {
        removeFavorites(ids, callback);
    }

    public boolean hasFavoriteChannels() {
        return !channelIds.isEmpty();
    }

    public ArrayList<String> getChannelIds() {
        return channelIds;
    }

    /** A liked program is one in the favourites. */
    public boolean isProgramLiked(Program program) {
        return isFavorite(program);
    }

    // Playlist: saved programs by id, and the VODs played in order

    public boolean isInPlaylist(Program program) {
        // Uses the same idOf rule as favourites, so a program with a null id is never in the
        // playlist.
        String id = idOf(program);
        return id != null && playlistIds.contains(id);
    }

    public boolean isProgramSaved(Program program) {
        return isInPlaylist(program);
    }

    public boolean isProgramLoaded() {
        return playlistLoaded;
    }

    /** Fetches the playlist (in a category and order when given) and marks its programs. */
    public void loadProgram(String category, String sort, final WindmillCallback callback) {
        // Same pattern as loadFavorites: first page only, ids added without clearing, and the flag
        // is set on success.
        ContentApiManager.getInstance().loadPlaylist(0, category, sort, new Forward(callback) {
            @Override
            public void onSuccess(Object result) {
                playlistIds.addAll(programIds((ProgramList) result));
                playlistLoaded = true;
                callback.onSuccess(result);
            }
        });
    }

    public void addToPlaylist(Program program, WindmillCallback callback) {
        String id = idOf(program);
        if (id == null) {
            callback.onError(new ApiError("E_INVALID", "no id"));
            return;
        }
        // Local only: the id is marked, but the playlist list of VODs is not changed.
        playlistIds.add(id);
        callback.onSuccess(id);
    }

    public void addProgram(Program program, WindmillCallback callback) {
        addToPlaylist(program, callback);
    }

    public void removeFromPlaylist(ArrayList<String> ids, WindmillCallback callback) {
        playlistIds.removeAll(ids);
        // Walking backwards keeps the indices of entries not yet visited valid as items are
        // removed. VODs match by their program's id, and those without a program are kept.
        for (int i = playlist.size() - 1; i >= 0; i--) {
            Vod vod = playlist.get(i);
            if (vod.getProgram() != null && ids.contains(vod.getProgram().getId())) playlist.remove(i);
        }
        callback.onSuccess(ids);
    }

    public void removeProgram(ArrayList<String> ids, WindmillCallback callback) {
        removeFromPlaylist(ids, callback);
    }

    public void deletePlaylist(ArrayList<String> ids, WindmillCallback callback) {
        removeFromPlaylist(ids, callback);
    }

    public ArrayList<Vod> getPlaylist() {
        return playlist;
    }

    public Vod getCurrentVod() {
        return currentVod;
    }

    public void setCurrentVod(Vod vod) {
        currentVod = vod;
    }

    // Resumes and watching

    /** Fetches the programs left unfinished into the resumes. */
    public void loadUserData(final WindmillCallback callback) {
        // Only the first AppConfig.PAGE_SIZE unfinished programs are fetched.
        ContentApiManager.getInstance().getResumePrograms(0, AppConfig.PAGE_SIZE, new Forward(callback) {
            @Override
            public void onSuccess(Object result) {
                ProgramList list = (ProgramList) result;
                // A null response or null data leaves an empty list, so hasRecentWatch is false
                // rather than failing.
                resumes = list == null || list.getData() == null ? new ArrayList<Vod>() : list.getData();
                userDataLoaded = true;
                callback.onSuccess(result);
            }
        });
    }

    private static ArrayList<String> programIds(ProgramList list) {
        ArrayList<String> ids = new ArrayList<>();
        // Entries without a program or a program id are skipped. Duplicate ids are kept here, but
        // the sets they go into drop them.
        if (list == null || list.getData() == null) return ids;
        for (Vod vod : list.getData()) {
            if (vod.getProgram() != null && vod.getProgram().getId() != null) ids.add(vod.getProgram().getId());
        }
        return ids;
    }

    /** Hands a request's error and failure on to the caller's callback. */
    private abstract static class Forward implements WindmillCallback {
        private final WindmillCallback callback;

        Forward(WindmillCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onError(ApiError error) {
            callback.onError(error);
        }

        @Override
        public void onFailure(Call call, Throwable t) {
            callback.onFailure(call, t);
        }
    }

    public ArrayList<Vod> getResumes() {
        return resumes;
    }

    public boolean hasRecentWatch() {
        return resumes != null && !resumes.isEmpty();
    }

    public boolean hasReservations() {
        return channelSchedules != null && !channelSchedules.isEmpty();
    }

    public void setChannelSchedules(ArrayList<Schedule> schedules) {
        channelSchedules = schedules;
    }

    /** Puts the VOD first among the watching VODs. */
    public void recordWatched(Vod vod) {
        if (vod == null) return;
        // Removing first keeps each VOD id once. For example, [a, b, c] after watching b becomes
        // [b, a, c].
        removeWatchingVod(vod);
        watchingVods.add(0, vod);
    }

    public ArrayList<Vod> getWatchingVods() {
        return watchingVods;
    }

    public void removeWatchingVod(Vod vod) {
        for (int i = watchingVods.size() - 1; i >= 0; i--) {
            // Entries whose id is null are never removed. The vod passed in must not be null,
            // since its id is read for every entry.
            if (watchingVods.get(i).getId() != null && watchingVods.get(i).getId().equals(vod.getId())) {
                watchingVods.remove(i);
            }
        }
    }

    // Purchases and wallet

    /** Fetches the account's package purchases and wallets, which the account tab shows. */
    public void loadPurchases() {
        // Both requests are sent at once and may finish in either order. Errors go to NONE and are
        // dropped, so a failed request leaves the previous purchaseList or walletRes in place.
        PurchaseApi.getInstance().getPurchaseList(0, false, new Forward(NONE) {
            @Override
            public void onSuccess(Object result) {
                purchaseList = (PurchaseListRes) result;
            }
        });
        PurchaseApi.getInstance().getWallet(new Forward(NONE) {
            @Override
            public void onSuccess(Object result) {
                walletRes = (WalletRes) result;
            }
        });
    }

    /**
     * Ignores every result, for requests whose outcome only fills a field.
     */
    private static final WindmillCallback NONE = new WindmillCallback() {
        public void onSuccess(Object result) {
        }

        public void onError(ApiError error) {
        }

        public void onFailure(Call call, Throwable t) {
        }
    };

    public PurchaseListRes getPurchaseList() {
        return purchaseList;
    }

    public WalletRes getWalletRes() {
        return walletRes;
    }

    public WalletRes getWallet() {
        return walletRes;
    }

    /** A package counts as registered only when the purchase list holds a purchase of it. */
    public boolean isPackageRegistered(Product product) {
        // Without a product or a loaded purchase list, the answer is false rather than an error.
        if (product == null || purchaseList == null || purchaseList.getData() == null) return false;
        // initHashPurchase is called before every lookup by product id.
        purchaseList.initHashPurchase();
        return purchaseList.getPurchase(product.getId()) != null;
    }

    /**
     * Buying goes through billing, which is not part of the session: nothing becomes bought here,
     * and the caller is told so.
     */
    public void purchase(Program program, WindmillCallback callback) {
        // Always reports E_NOT_PURCHASED through onError and changes nothing.
        callback.onError(new ApiError("E_NOT_PURCHASED", "purchase is not available"));
    }
}
