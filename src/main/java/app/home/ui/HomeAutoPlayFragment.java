/*
 * Builds and drives a scrolling home list of mixed rows, and auto-plays one video row at a time
 * through a single player manager that every row shares. onResume starts a chain of loads:
 * campaign groups, then channels, then banners, then channels again. Each outcome of a load moves
 * on to the next step, and the chain ends in populateHomeItems, so the list is built from whatever
 * data is cached at that point. populateHomeItems swaps in a new adapter. After that,
 * autoPlayVisibleItem runs once the list is laid out and again each time scrolling settles. Clicks
 * from rows and child views share one 1000 ms debounce, and each is handed to the inherited
 * interactionListener or to the host activity.
 */
package app.home.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.common.AppConfig;
import app.core.common.application.MainApplication;
import app.home.adapter.OnmeHomeAdapter;
import app.remote.AdLoader;
import app.remote.AppDataStore;
import app.remote.ProgramRepository;
import app.remote.UrlOpener;
import app.support.AppSession;
import app.support.CastManager;
import app.ui.adapter2.SpacingItemDecoration;

import com.belretra.viettelottcommons.GlobalInfo;
import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.manager.ChannelManager;
import com.belretra.viettelottcommons.manager.MenuManager;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.CampaignData;
import com.belretra.viettelottcommons.resource.Campaigns;
import com.belretra.viettelottcommons.resource.Category;
import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelottcommons.resource.Menu;
import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelottcommons.resource.TrendingItem;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.resource.ads.Placement;
import com.belretra.viettelottcommons.resource.response.ProgramList;
import com.belretra.viettelphone.adapter.items.OnmeHomeItem;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.belretra.viettelphone.ui.fragment.item.OnAirFragment;
import com.facebook.R;
import com.volokh.danylo.video_player_manager.manager.PlayerItemChangeListener;
import com.volokh.danylo.video_player_manager.manager.SingleVideoPlayerManager;
import com.volokh.danylo.video_player_manager.manager.VideoPlayerManager;
import com.volokh.danylo.video_player_manager.meta.MetaData;

import java.util.ArrayList;

import retrofit2.Call;

/**
 * The host activity must be a NavigationActivity, because onAttach casts it and later code calls
 * its methods without a type check.
 */
public class HomeAutoPlayFragment extends VodDetailFragment implements View.OnClickListener {

    /**
     * Nothing in this class reads this flag.
     */
    public static final boolean DEBUG_ENABLED = true;

    public static final String TAG = HomeAutoPlayFragment.class.getName();
    public static final String simpleName = HomeAutoPlayFragment.class.getSimpleName();

    public OnmeHomeAdapter adapter;
    public LinearLayoutManager layoutManager;
    public NavigationActivity activity;
    public ArrayList<OnmeHomeItem> items;
    public RecyclerView recyclerView;
    /**
     * onResume logs the home screen only while this still equals TAG, ignoring case.
     */
    public String screenName = TAG;

    /**
     * Shared by channelClickListener, itemClickListener and onClick, so a click through any of
     * them suppresses the others for the next 1000 ms.
     */
    public long lastClickTime;

    /**
     * Handles a channel chosen in a live row. It is also called directly from itemClickListener,
     * which clears lastClickTime first.
     */
    public OnAirFragment.OnItemChannelClickListener channelClickListener = new OnAirFragment.OnItemChannelClickListener() {
        @Override
        public void onChannelClick(ChannelProduct channelProduct) {
            // A click at 5000 ms followed by one at 5600 ms gives 600, so the second is dropped;
            // an ignored click leaves lastClickTime unchanged, so a click at 6100 ms passes.
            long currentClickTime = SystemClock.elapsedRealtime();
            long elapsedTime = currentClickTime - lastClickTime;
            if (elapsedTime < 1000) return;
            lastClickTime = SystemClock.elapsedRealtime();

            // While casting, an encrypted channel is refused with a message before the player
            // manager or the activity is touched. A null channelProduct skips this check.
            if (CastManager.getInstance().isCastConnected() &&
                    channelProduct != null &&
                    activity.isChannelEncrypted(channelProduct.getChannel().getId())) {
                activity.showEncryptedMessage();
                return;
            }
            // The player manager's b() runs before the activity prepares and starts the channel.
            videoPlayerManager.b();
            activity.preparePlayback();
            activity.playChannel(channelProduct, null, false);
        }
    };

    /**
     * One manager instance is handed to every row built in populateHomeItems, so all rows play
     * through the same manager. Its item-change callback does nothing.
     */
    public final VideoPlayerManager<MetaData> videoPlayerManager = new SingleVideoPlayerManager(new PlayerItemChangeListener() {

        @Override
        public void a(MetaData newState) {
        }

    });

    // last scroll state reported by the recycler view
    public int scrollState = 0;

    public static HomeAutoPlayFragment newInstance() {
        return new HomeAutoPlayFragment();
    }

    /**
     * When AppConfig.useChannelManager is off, the list is built at once. Otherwise it is built
     * after ChannelManager answers, whether the load succeeded, returned an API error or failed.
     */
    public void loadChannels() {
        if (!AppConfig.useChannelManager) {
            populateHomeItems();
            return;
        }

        ChannelManager.getInstance().loadChannels(new WindmillCallback() {
            @Override
            public void onSuccess(Object object) {
                populateHomeItems();
            }

            @Override
            public void onError(ApiError error) {
                populateHomeItems();
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                populateHomeItems();
            }
        });
    }

    /**
     * Auto-plays only when the adapter holds rows and AppConfig.enableTimer is set. The logged
     * scrollState is the value last stored by the scroll listener.
     */
    public void onAutoPlayCheck() {
        Log.e("Halvard activeAutoPlay", scrollState + "");
        if (adapter != null && adapter.getItemCount() > 0 && AppConfig.enableTimer) {
            autoPlayVisibleItem();
        }
    }

    /**
     * Rebuilds the whole list and replaces the adapter on every call. The order is fixed: rows of
     * type 0, 3 and 7 first, then the optional type 1 row, then a type 6 header followed by its
     * type 2 rows, then campaign rows of type 4 or 5. The loads that end here can answer once the
     * fragment is no longer added; nothing is built then.
     */
    public void populateHomeItems() {
        if (!isAdded()) return;
        // A fresh list each time, so rows from an earlier build are never kept.
        items = new ArrayList<>();

        OnmeHomeItem item = new OnmeHomeItem(
                videoPlayerManager, OnmeHomeItem.TYPE_PROMOTION, getChildFragmentManager(), itemClickListener, this, null
        );
        items.add(item);

        item = new OnmeHomeItem(
                videoPlayerManager, OnmeHomeItem.TYPE_LIVE_ALONE, getChildFragmentManager(), channelClickListener, headerClickListener
        );
        items.add(item);


        item = new OnmeHomeItem(
                videoPlayerManager, OnmeHomeItem.TYPE_GAME_BANNER, getChildFragmentManager()
        );
        items.add(item);

        // With legacyLayout and platformType 1 together, only the three fixed rows are built. The
        // same test guards the campaign rows below.
        if (!(AppConfig.legacyLayout && AppConfig.platformType == 1)) {
            ArrayList<Placement> topPics = AppSession.getInstance().getPlacements();
            if (topPics != null && !topPics.isEmpty()) {
                item = new OnmeHomeItem(videoPlayerManager, OnmeHomeItem.TYPE_STREAM_EVENT, getChildFragmentManager(), itemClickListener, this, headerClickListener);
                items.add(item);
            }

            // The promo section comes from session placements when the channel manager is off, and
            // from ChannelManager schedules when it is on. Either way it is a header row followed
            // by one video row per entry.
            if (!AppConfig.useChannelManager) {
                ArrayList<Placement> promoData = AppSession.getInstance().getPromoPlacements();
                if (promoData != null && !promoData.isEmpty()) {
                    item = new OnmeHomeItem(videoPlayerManager, OnmeHomeItem.TYPE_HEADER, getChildFragmentManager(), itemClickListener, this, headerClickListener);
                    items.add(item);

                    // This is the list index the first video row will take, so each video row gets
                    // its own list position. For example, with the three fixed rows, a
                    // stream-event row and the header, startIndex is 5 and the video rows take 5,
                    // 6 and so on.
                    int startIndex = items.size();

                    for (int i = 0, l = promoData.size(); i < l; i++) {
                        Placement placement = promoData.get(i);
                        item = new OnmeHomeItem(placement, videoPlayerManager, OnmeHomeItem.TYPE_VIDEO, startIndex + i, homeItemClickListener);
                        items.add(item);
                    }
                }
            } else {
                ArrayList<Schedule> promoData = ChannelManager.getInstance().getSchedules();
                if (promoData != null && !promoData.isEmpty()) {
                    item = new OnmeHomeItem(videoPlayerManager, OnmeHomeItem.TYPE_HEADER, getChildFragmentManager(), itemClickListener, this, headerClickListener);
                    items.add(item);

                    int startIndex = items.size();

                    for (int i = 0, l = promoData.size(); i < l; i++) {
                        Schedule schedule = promoData.get(i);
                        item = new OnmeHomeItem(schedule, videoPlayerManager, OnmeHomeItem.TYPE_VIDEO, startIndex + i, homeItemClickListener);
                        items.add(item);
                    }
                }
            }
        }

        if (!(AppConfig.legacyLayout && AppConfig.platformType == 1)) {
            // Every index below this count must exist in the campaign list stored under
            // CAMPAIGN_KEY, because each row is read from that list by index.
            int count = AppDataStore.getInstance().getCampaignCount();
            for (int i = 0; i < count; i++) {

                CampaignData campaignData = AppDataStore.getInstance().getCampaignGroups().getData(AppDataStore.CAMPAIGN_KEY).getData().get(i);
                // A campaign whose pid contains "VERTICAL" gets the alternate landing layout;
                // every other campaign gets the standard one.
                if (campaignData.getPid().contains("VERTICAL")) {
                    item = new OnmeHomeItem(videoPlayerManager, OnmeHomeItem.TYPE_CAMPAIGN_LAND_ALT, campaignData, getChildFragmentManager(), this);
                    items.add(item);
                } else {
                    item = new OnmeHomeItem(videoPlayerManager, OnmeHomeItem.TYPE_CAMPAIGN_LAND, campaignData, getChildFragmentManager(), this);
                    items.add(item);
                }
            }
        }

        // A new adapter replaces the old one on every build. Its rows are the same items list that
        // autoPlayVisibleItem indexes, so list indices match adapter positions.
        adapter = new OnmeHomeAdapter(getChildFragmentManager(), getContext());
        adapter.setItems(items);
        recyclerView.setAdapter(adapter);
        // Posting defers the auto-play check, so the first and last visible positions are read
        // after the new adapter has been laid out.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (AppConfig.enableTimer) {
                    autoPlayVisibleItem();
                }
            }
        });
    }

    /**
     * Scans the visible rows for video rows. The first one whose getViewPosition() returns exactly
     * 100 is activated and prepared, and the scan stops there. Other positive values only mark a
     * candidate and start nothing.
     */
    public void autoPlayVisibleItem() {
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
        int autoPlayIndex = -1;

        // An empty list, or no visible rows (both positions -1), skips everything, including the
        // b() call at the end.
        if (firstVisibleItem >= 0 && lastVisibleItem >= 0 && items != null && firstVisibleItem < items.size()) {
            boolean videoHasPlay = false;
            int largestVideoPosition = -1;
            // The layout manager can report positions beyond the current items list, so the last
            // index is clamped to the list.
            if (lastVisibleItem >= items.size())
                lastVisibleItem = items.size() - 1;

            for (int i = firstVisibleItem; i <= lastVisibleItem; i++) {
                OnmeHomeItem item = items.get(i);
                // Only video rows take part; headers, campaigns and fixed rows are passed over.
                if (item.getViewType() != OnmeHomeItem.TYPE_VIDEO) continue;

                int viewPos = item.getViewPosition();
                if (viewPos == 100) {
                    item.setPlaybackActive(true);
                    // only the items before the playing one are deactivated
                    for (int j = 0, l = items.size(); j < l; j++) {
                        if (j == i) break;
                        items.get(j).setPlaybackActive(false);
                    }

                    item.prepareStream(videoPlayerManager);

                    videoHasPlay = true;
                    largestVideoPosition = viewPos;
                    autoPlayIndex = i;
                    break;
                } else if (largestVideoPosition < viewPos && viewPos > 0) {
                    largestVideoPosition = viewPos;
                    autoPlayIndex = i;
                }
                videoHasPlay = true;
            }

            // b() runs unless a row reached the playing branch, or a candidate reported more than
            // 100. For example, rows at 60 and 100 leave largestVideoPosition at 100, so b() is
            // skipped.
            if (!videoHasPlay || (autoPlayIndex < 0 || largestVideoPosition < 100)) {
                videoPlayerManager.b();
            }
        }
    }

    /**
     * Same chain as loadOrPopulate without the legacy-layout shortcut, and it requests only
     * CAMPAIGN_KEY. Errors and failures still continue to ensureChannels.
     */
    public void ensureDataLoaded() {
        if (AppDataStore.getInstance().getCampaignGroups() == null) {
            ArrayList<String> list = new ArrayList<>();
            list.add(AppDataStore.CAMPAIGN_KEY);
            AppDataStore.getInstance().requestCampaignGroups(list, new WindmillCallback() {
                @Override
                public void onSuccess(Object object) {
                    ensureChannels();
                }

                @Override
                public void onError(ApiError error) {
                    ensureChannels();
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    ensureChannels();
                }
            });
        } else {
            ensureChannels();
        }
    }

    /**
     * A successful channel load, or channels already loaded, goes on to the banner step. An API
     * error or failure skips banners and builds the list at once.
     */
    public void ensureChannels() {
        if (!ChannelManager.getInstance().isLoaded()) {
            ChannelManager.getInstance().loadChannels(new WindmillCallback() {
                @Override
                public void onSuccess(Object object) {
                    refreshPlacements();
                }

                @Override
                public void onError(ApiError error) {
                    populateHomeItems();
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    populateHomeItems();
                }
            });
        } else {
            refreshPlacements();
        }
    }

    /**
     * Routes row clicks by the view's tag type after the shared debounce. Tags of any other type,
     * or a null tag, do nothing beyond b().
     */
    public View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            long currentClickTime = SystemClock.elapsedRealtime();
            long elapsedTime = currentClickTime - lastClickTime;
            if (elapsedTime < 1000) return;
            lastClickTime = SystemClock.elapsedRealtime();

            // The player manager's b() runs for every accepted click, before the tag is checked.
            videoPlayerManager.b();
            Object o = view.getTag();
            if (o instanceof Campaigns) {
                interactionListener.onCampaignSelected((Campaigns) o);
            } else if (o instanceof Vod) {
                interactionListener.onVodSelected((Vod) o);
            } else if (o instanceof Placement) {
                interactionListener.onPlacementSelected((Placement) o);
            } else if (o instanceof ChannelProduct) {
                // The channel listener runs the same debounce, so this click's window is handed
                // over to it; it starts the window again itself.
                lastClickTime = 0;
                channelClickListener.onChannelClick((ChannelProduct) o);
            }
        }
    };

    /**
     * Opens the menu that MenuManager reports as current; when there is none, the header click
     * does nothing.
     */
    public OnmeHomeItem.OnHeaderClickListener headerClickListener = new OnmeHomeItem.OnHeaderClickListener() {
        @Override
        public void onHeaderClick() {
            Menu programMenu = MenuManager.getInstance().getCurrentMenu();
            if (programMenu != null)
                activity.openMenu(programMenu, false);

        }
    };

    /**
     * Clicks delivered with their data object. These skip the shared debounce and leave
     * lastClickTime untouched.
     */
    public OnmeHomeItem.OnHomeItemClickListener homeItemClickListener = new OnmeHomeItem.OnHomeItemClickListener() {
        @Override
        public void onDataClick(Object obj) {
            // A null object returns before b() is called.
            if (obj == null) return;

            videoPlayerManager.b();
            if (obj instanceof Placement) {
                Placement placement = (Placement)obj;
                interactionListener.onPlacementSelected(placement);
            } else if (obj instanceof Schedule) {
                Schedule schedule = (Schedule) obj;
                interactionListener.onScheduleSelected(schedule);
            }
        }

        // Position clicks are accepted and ignored.
        @Override
        public void onPositionClick(int position) {

        }
    };

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for the whole fragment lifetime and used without null checks in onCreateView,
        // onClick and the listeners.
        this.activity = (NavigationActivity) activity;
    }

    /**
     * Handles clicks from child views by view id, after the same 1000 ms debounce as the row
     * listeners. Every accepted click calls b() first, whatever the id.
     */
    @Override
    public void onClick(View v) {
        long currentClickTime = SystemClock.elapsedRealtime();
        long elapsedTime = currentClickTime - lastClickTime;
        if (elapsedTime < 1000) return;
        lastClickTime = SystemClock.elapsedRealtime();
        videoPlayerManager.b();
        Object tag;
        // The title id comes from an imported R class outside this app's package; the other ids
        // come from the app's own resources.
        if (v.getId() == R.id.title) {
            tag = v.getTag();
            interactionListener.onItemSelected(tag, false);
            activity.clearSearch();
        } else if (v.getId() == com.belretra.viettelphone.onme.R.id.id_vodList) {
            tag = v.getTag();
            if (tag instanceof Vod) {
                interactionListener.onVodSelected((Vod) tag);
            } else if (tag instanceof Category) {
                final Category category = (Category) tag;
                // A Vod already cached under the category id opens at once, with the category's
                // menu path attached. Only a cache miss goes to the network.
                final Vod vod = AppDataStore.getInstance().getVod(category.getId());
                if (vod != null) {
                    vod.setMenuPath(category.getMenu());
                    interactionListener.onVodSelected(vod);
                } else {
                    // The loading indicator stays up until a callback hides it. Each callback
                    // returns first when the fragment is no longer added.
                    showLoading();
                    // Requests programs for the category sorted by recency, and opens the first
                    // one returned.
                    ProgramRepository.getInstance().loadPrograms(category.getId(), 0, 1, ProgramRepository.SortType.Recent,
                            new WindmillCallback() {
                                @Override
                                public void onSuccess(Object object) {
                                    if (!isAdded()) return;
                                    ProgramList list = (ProgramList) object;

                                    // While the fragment is added, hideLoading runs in every
                                    // callback, pairing with the showLoading above.
                                    if (list == null || list.getData() == null || list.getData().isEmpty()) {
                                        // An empty or missing result shows a cannot-watch dialog
                                        // instead of opening anything; dismissing it does nothing
                                        // further.
                                        MainApplication.showErrorDialog(getContext(), getChildFragmentManager(),
                                                "", getString(com.belretra.viettelphone.onme.R.string.cannotWatchContent), new DialogInterface.OnDismissListener() {
                                                    @Override
                                                    public void onDismiss(DialogInterface dialog) {

                                                    }
                                                });
                                    } else {
                                        // The first returned program is opened with the category's
                                        // menu path copied onto it, as in the cached case above.
                                        Vod vod = list.getData().get(0);
                                        vod.setMenuPath(category.getMenu());
                                        interactionListener.onVodSelected(vod);
                                    }
                                    hideLoading();
                                }

                                @Override
                                public void onError(ApiError error) {
                                    if (!isAdded()) return;
                                    MainApplication.showError(getContext(), getChildFragmentManager(), error);
                                    hideLoading();
                                }

                                @Override
                                public void onFailure(Call call, Throwable t) {
                                    if (!isAdded()) return;
                                    MainApplication.showNetworkErrorDialog(getContext(), getChildFragmentManager(), null);
                                    hideLoading();
                                }
                            });
                }
            } else if (tag instanceof TrendingItem) {
                // The click URL is passed to UrlOpener before the inherited openTrendingVod runs
                // for the same item.
                UrlOpener.getInstance().open(((TrendingItem) tag).getClickUrl());
                openTrendingVod((TrendingItem) tag);
            } else if (tag instanceof Placement) {
                Placement placement = (Placement) tag;
                // Sets the global AppConfig.forceBrowserOpen flag before the placement is
                // dispatched, so the handler already sees it. Nothing in this class clears the
                // flag.
                if (GlobalInfo.isLiveGameActive(placement.getClickThrough())) {
                    AppConfig.forceBrowserOpen = true;
                }
                interactionListener.onPlacementSelected((Placement) tag);
            } else if (tag instanceof Schedule) {
                interactionListener.onScheduleSelected((Schedule) tag);
            }
        } else if (v.getId() == com.belretra.viettelphone.onme.R.id.searchLayout) {
            // no action for the search layout
        } else if (v.getId() == com.belretra.viettelphone.onme.R.id.btnMoreBecauseWatch) {
            // Each of these "more" buttons forwards its tag unchanged, with false as the second
            // argument.
            tag = v.getTag();
            interactionListener.onItemSelected(tag, false);
        } else if (v.getId() == com.belretra.viettelphone.onme.R.id.btnMoreBecauseWatchTypeA) {
            tag = v.getTag();
            interactionListener.onItemSelected(tag, false);

        } else if (v.getId() == com.belretra.viettelphone.onme.R.id.btnMoreBecauseWatchTypeB) {
            tag = v.getTag();
            interactionListener.onItemSelected(tag, false);
        } else if (v.getId() == com.belretra.viettelphone.onme.R.id.btnMoreBecauseWatchTypeC) {
            tag = v.getTag();
            interactionListener.onItemSelected(tag, false);
        }else if (v.getId() == com.belretra.viettelphone.onme.R.id.btnMoreTopPic) {
            tag = v.getTag();
            interactionListener.onItemSelected(tag, false);
        } else if (v.getId() == com.belretra.viettelphone.onme.R.id.btnMoreTrending) {
            tag = v.getTag();
            interactionListener.onItemSelected(tag, false);
        } else if (v.getId() == com.belretra.viettelphone.onme.R.id.gridview_event) {
            tag = v.getTag();
            if (tag instanceof Placement) {
                interactionListener.onPlacementSelected((Placement) tag);
            } else if (tag instanceof Schedule) {
                interactionListener.onScheduleSelected((Schedule) tag);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("MIROMIRO", "HomeAutoPlayFragment onCreateView: ");
        View view = inflater.inflate(com.belretra.viettelphone.onme.R.layout.fragment_video_recycler_view, container, false);

        // The layout manager created here is the one autoPlayVisibleItem queries, so it must exist
        // before the first build. populateHomeItems also uses recyclerView without a null check.
        recyclerView = view.findViewById(com.belretra.viettelphone.onme.R.id.recyclerViewHome);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // The spacing decoration is built from vodHost, a member this class inherits.
        recyclerView.addItemDecoration(new SpacingItemDecoration(vodHost));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // With AppConfig.enableTimer off, scroll states are neither recorded nor acted on.
                if (AppConfig.enableTimer) {
                    scrollState = newState;
                    // Auto-play is checked only when scrolling settles to idle, not during drags
                    // or flings.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        if (adapter != null && adapter.getItemCount() > 0) {
                            autoPlayVisibleItem();
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }
        });

        // Uses the activity stored in onAttach, which the fragment lifecycle runs before
        // onCreateView.
        activity.setNavigating(false);

        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        isHidden();
    }

    /**
     * A list that already has rows is re-checked for auto-play, but only when the activity reports
     * no current menu and no search fragment. An empty or missing adapter starts the whole load
     * chain instead.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (adapter != null && adapter.getItemCount() > 0) {
            if (activity.getCurrentMenu() == null && activity.getSearchFragment() == null) {
                autoPlayVisibleItem();
            }
        } else {
            loadOrPopulate();
        }
        if (activity != null && screenName.equalsIgnoreCase(TAG)) {
            activity.logScreen("screen", "Home Screen");
        }
    }

    /**
     * With the legacy layout on platform type 1, no data is loaded and the list, which holds only
     * fixed rows there, is built at once.
     */
    public void loadOrPopulate() {
        if (AppConfig.legacyLayout && AppConfig.platformType == 1) {
            populateHomeItems();
        } else {
            if (AppDataStore.getInstance().getCampaignGroups() == null) {
                ArrayList<String> list = new ArrayList<>();
                list.add(AppDataStore.CAMPAIGN_KEY);
                // Unlike ensureDataLoaded, this request also asks for the RESUME_KEY group.
                list.add(AppDataStore.RESUME_KEY);
                AppDataStore.getInstance().requestCampaignGroups(list, new WindmillCallback() {
                    @Override
                    public void onSuccess(Object object) {
                        ensureChannels();
                    }

                    @Override
                    public void onError(ApiError error) {
                        ensureChannels();
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        ensureChannels();
                    }
                });
            } else {
                ensureChannels();
            }
        }
    }

    /**
     * "REFRESH_PLACEMENT" is broadcast only when the banner load succeeds. All three outcomes
     * continue to loadChannels; a success that arrives once the fragment is no longer added stops
     * here.
     */
    public void refreshPlacements() {
        // The banner load is the last network step before loadChannels; populateHomeItems then
        // builds the list.
        AdLoader.getInstance().loadBanner(new WindmillCallback() {
            @Override
            public void onSuccess(Object object) {
                if (!isAdded()) return;
                Intent intent = new Intent("REFRESH_PLACEMENT");
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                loadChannels();
            }

            @Override
            public void onError(ApiError error) {
                loadChannels();
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                loadChannels();
            }
        });
    }


    /**
     * The player manager's f() runs each time the fragment stops.
     */
    @Override
    public void onStop() {
        super.onStop();
        videoPlayerManager.f();
    }

    /**
     * Public so other classes can call the player manager's b() on this fragment's manager.
     */
    public void resetPlayer() {
        videoPlayerManager.b();
    }
}
