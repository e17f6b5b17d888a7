/*
 * Shows a grid of content for one item handed in through newInstance or setData: a campaign, a
 * menu, a search result or a trending item. loadData picks the request by the type of that item
 * and asks for a page starting at loadedCount. Most answers come back to this fragment's own
 * onSuccess, onError and onFailure, which add rows to the ContentGridAdapter and record total.
 * Scrolling to the end calls loadMore for the next page, and a sort change from the spinner or the
 * tabs clears the grid and reloads; both share the static MainApp.defaultSort and the loading and
 * sortPending flags. Resume menus load their list once, then fetch programs ten at a time. A local
 * broadcast receiver, registered while the fragment is resumed, adjusts the layout around the cast
 * control.
 */
package app.home.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.manager.ChannelManager;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.CampaignData;
import com.belretra.viettelottcommons.resource.Category;
import com.belretra.viettelottcommons.resource.Menu;
import com.belretra.viettelottcommons.resource.Resume;
import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelottcommons.resource.SearchCategoryBase;
import com.belretra.viettelottcommons.resource.TrendingItem;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.resource.ads.Placement;
import com.belretra.viettelottcommons.resource.response.CategoryInfo;
import com.belretra.viettelottcommons.resource.response.CategoryListRes;
import com.belretra.viettelottcommons.resource.response.ProgramList;
import com.belretra.viettelottcommons.resource.response.SearchResultRes;
import com.belretra.viettelottcommons.widget.FontTextView;
import com.belretra.viettelphone.MainApp;
import com.belretra.viettelphone.listener.ScrollCallback;
import com.belretra.viettelphone.listener.SortChangeCallback;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.ui.activity.NavigationActivity;

import app.core.common.AppConfig;
import app.base.common.tracking.analytics.AnalyticsTracker;
import app.datetime.Logger;
import app.core.common.application.MainApplication;
import app.remote.CategoryLoader;
import app.remote.ContentApiManager;
import app.remote.ProgramRepository;
import app.remote.ProgramRepository.SortType;
import app.remote.SearchService;
import app.remote.UrlOpener;
import app.support.AppSession;
import app.support.TrendingVodStore;
import app.home.adapter.ContentGridAdapter;

import java.util.ArrayList;

import retrofit2.Call;

/**
 * The fragment is itself the WindmillCallback passed to most loaders, so its onSuccess must handle
 * each response type those loaders return: ProgramList, SearchResultRes and CategoryListRes.
 */
public class LeafMenuFragment extends BaseFragment implements View.OnClickListener, WindmillCallback, ScrollCallback, SortChangeCallback, AdapterView.OnItemClickListener {

    public static final String TAG = "LeafMenuFragment";
    /**
     * Argument keys; only LEAF_MENU_TRENDING_TYPE is read here, as an int from 0 to 5 that picks
     * one trending list in loadData.
     */
    public static final String LEAF_MENU_TRENDING = "LeafMenu_TRENDING";
    public static final String LEAF_MENU_TRENDING_TITLE = "LeafMenu_TRENDING_TITLE";
    public static final String LEAF_MENU_TRENDING_TYPE = "LeafMenu_TRENDING_TYPE";

    /**
     * Local broadcast actions that bottomBarReceiver reacts to, along with the other action
     * strings added in onResume.
     */
    public final static String SHOW_BOTTOM_BAR = "SHOW_BOTTOM_BAR";
    public final static String HIDE_BOTTOM_BAR = "HIDE_BOTTOM_BAR";
    public static final String KEY = LeafMenuFragment.class.getName();
    public enum LeafType {
        MENU, CATEGORY, SEARCH
    }
    public NavigationActivity navigationActivity;
    /**
     * Set by setData and setMenu: MENU for a Menu, SEARCH for search results and trending items,
     * CATEGORY for other non-null types. It stays as it was for a CampaignData.
     */
    public LeafType pageType = null;
    /**
     * For a Menu, true makes loadData request programs directly; false requests a category list.
     */
    public boolean leafCategories;
    /**
     * Set in onSortChanged when an answer already in flight belongs to an earlier sort or page, so
     * that onSuccess drops that answer and loads again.
     */
    public boolean sortPending;
    public String pathId;
    public Object data = null;
    /**
     * Three sort tabs whose tags hold the SortType they select; onClick reads them.
     */
    public View[] tabViews = new View[3];
    public ContentGridAdapter adapter = null;
    public GridView gridView = null;
    /**
     * True while a request is in flight; loadData returns early while it is set, so two pages are
     * never requested at once.
     */
    public boolean loading;
    /**
     * The sort that the request in flight was made with, compared in onSortChanged.
     */
    public SortType loadingSort;
    /**
     * Offset of the next page request. It is taken from the adapter's count in loadMore and reset
     * to 0 on a sort change.
     */
    public int loadedCount = 0;
    /**
     * Item count reported by the server. A value of 0 means unknown, and loadData then does not
     * stop paging.
     */
    public int total = 0;
    /**
     * Id used for requests and as the cache key in onSuccess; for a campaign it is the action URL.
     */
    public String categoryId = null;
    public View rootView;

    /**
     * True until the spinner's first selection callback, which setting its adapter fires on its
     * own rather than from the user.
     */
    public boolean spinnerInitializing = true;
    public boolean miniscreen;
    /**
     * Index of the current ten-entry page of resumeList in loadProgramsPage.
     */
    public int pageIndex = 0;
    /**
     * Cleared when paging must stop (errors, end of data, resume menus) and set again by a sort
     * change; ScrollListener reads it.
     */
    public boolean hasMore = true;
    public ArrayList<Resume> resumeList;
    public LocalBroadcastManager localBroadcastManager;
    public String title;
    public ImageButton backButton;
    public FontTextView titleView;
    public CampaignData campaignData;
    public Toolbar toolbar;


    /**
     * The next page starts after what the grid already holds; for example, with 20 items shown the
     * request uses offset 20.
     */
    @Override
    public void loadMore() {
        Logger.debug(TAG, "needLoading");
        loadedCount = adapter.getCount();
        loadData();
    }

    /**
     * Chooses the request from the runtime type of data. Asynchronous paths leave loading true
     * until a callback clears it; the event, live and trending paths fill the adapter at once and
     * clear it themselves.
     */
    public void loadData() {
        if (data == null) {
            return;
        }
        Logger.debug(TAG, "loadData");
        // Example: with total 50 and loadedCount 50 nothing is requested. With total 0, no count
        // is known yet, so the request goes ahead.
        if ((loadedCount >= total && total > 0) || loading) {
            return;
        }
        loading = true;
        // Recorded so that onSortChanged can tell whether the answer in flight used a different
        // sort.
        loadingSort = MainApp.defaultSort;
        if (data instanceof CampaignData) {
            String actionUrl = ((CampaignData) data).getAction_url();
            // The action URL picks the case below and also becomes the cache key used by
            // onSuccess.
            categoryId = actionUrl;
            switch (actionUrl) {
                case "resume":
                    // Resume entries are paged 20 at a time from the current offset, and the
                    // answer goes to this fragment's onSuccess.
                    ContentApiManager.getInstance().getResumePrograms(loadedCount, 20, this);
                    break;
                case "STREAM_EVENT_ACTION":
                    // Event and live lists are already held in memory, so they are appended at
                    // once and loading is cleared without waiting for a callback.
                    adapter.appendItems(AppSession.getInstance().getEventList());
                    loading = false;
                    break;
                case "STREAM_LIVE_ACTION":
                    // The AppConfig flag chooses between the session's live list and the
                    // ChannelManager channel list.
                    if (!AppConfig.useChannelManager) {
                        adapter.appendItems(AppSession.getInstance().getLiveList());
                    } else adapter.appendItems(ChannelManager.getInstance().getChannelList());
                    loading = false;
                    break;
                default:
                    // Any other action URL is treated as a category id. Its info decides whether
                    // to list programs or subcategories; if the info call errors or fails,
                    // programs are loaded instead.
                    CategoryLoader.getInstance().loadCategoryInfo(
                            categoryId, new WindmillCallback() {
                                @Override
                                public void onError(ApiError apiError) {
                                    ProgramRepository.getInstance().loadPrograms(categoryId, loadedCount, MainApp.defaultSort, LeafMenuFragment.this);
                                }

                                @Override
                                public void onFailure(Call call, Throwable throwable) {
                                    ProgramRepository.getInstance().loadPrograms(categoryId, loadedCount, MainApp.defaultSort, LeafMenuFragment.this);
                                }

                                @Override
                                public void onSuccess(Object response) {
                                    if (response == null) {
                                        // With no category info, the list is loaded as programs
                                        // from the current offset with the current sort.
                                        ProgramRepository.getInstance().loadPrograms(categoryId, loadedCount, MainApp.defaultSort, LeafMenuFragment.this);
                                    } else {
                                        // A category whose type is not "general" lists programs. A
                                        // null category or a "general" one lists subcategories.
                                        if (((CategoryInfo) response).getCategory() != null && !((CategoryInfo) response).getCategory().getType().equals("general")) {
                                            ProgramRepository.getInstance().loadPrograms(categoryId, loadedCount, MainApp.defaultSort, LeafMenuFragment.this);
                                        } else {
                                            // The subcategory answer is handled here instead of in
                                            // showCategories, so these items get no menu path and
                                            // the cache in onSuccess is not written.
                                            CategoryLoader.getInstance().loadCategoryList(categoryId, loadedCount, new WindmillCallback() {
                                                @Override
                                                public void onError(ApiError apiError) {
                                                    // An error ends paging and clears the sort flag
                                                    // before the error is shown; the dialog is skipped
                                                    // once the fragment is detached.
                                                    loading = false;
                                                    hasMore = false;
                                                    sortPending = false;
                                                    if (!isAdded()) return;
                                                    MainApplication.showError(getContext(), getChildFragmentManager(), apiError);
                                                }

                                                @Override
                                                public void onFailure(Call call, Throwable throwable) {
                                                    loading = false;
                                                    hasMore = false;
                                                    sortPending = false;
                                                    if (!isAdded()) return;
                                                    MainApplication.showNetworkErrorDialog(getContext(), getChildFragmentManager(), null);
                                                }

                                                @Override
                                                public void onSuccess(Object response) {
                                                    loading = false;
                                                    // as in the fragment's onSuccess
                                                    if (sortPending) {
                                                        sortPending = false;
                                                        loadData();
                                                        return;
                                                    }
                                                    CategoryListRes categories = (CategoryListRes) response;
                                                    // total updates here so that the next loadData and
                                                    // ScrollListener know when to stop.
                                                    total = categories.getTotal();
                                                    adapter.addItems(categories.getData(), true, null);
                                                }
                                            });
                                        }
                                    }
                                }
                            });
                    break;
            }
        } else if (data instanceof Menu) {
            Menu menu = (Menu) data;
            // The category id comes from the menu's "__category" config. A resuming menu takes the
            // resume path even when it has one.
            categoryId = menu.getConfig("__category");
            if (categoryId != null && !menu.isResummingMenu()) {
                if (!leafCategories) {
                    // leafCategories chooses between a category list and a program list; both
                    // answers arrive at onSuccess.
                    CategoryLoader.getInstance().loadCategoryList(categoryId, loadedCount, this);
                } else {
                    ProgramRepository.getInstance().loadPrograms(categoryId, loadedCount, MainApp.defaultSort, this);
                }
            } else if (menu.isResummingMenu()) {
                // A resume menu is loaded in full through loadResume's own paging, so scroll
                // paging is turned off here.
                hasMore = false;
                loadResume();
            }
        } else if (data instanceof SearchResultRes) {
            SearchResultRes searchResult = (SearchResultRes) data;
            String query = searchResult.getParams().getQ();
            String inputRoute = searchResult.getParams().getInput_route();
            // The "category" argument selects which bucket of the search to request and, later, to
            // show in showSearchResults.
            String category = this.getArguments().getString("category");
            // A page size of 10000 asks for effectively everything after the offset in one call.
            SearchService.getInstance().search(query, null, category, inputRoute, loadedCount, 10000, this);
        } else if (data instanceof TrendingItem) {
            // Trending lists come from TrendingVodStore without a request. A missing bundle, or a
            // type outside 0 to 5, adds nothing, and loading is still cleared below.
            Bundle bundle = getArguments();
            if (bundle != null) {
                int type = bundle.getInt(LeafMenuFragment.LEAF_MENU_TRENDING_TYPE);

                switch (type) {
                    case 0:
                        adapter.addItemsWithFlag(TrendingVodStore.getInstance().getVodListGeneral(), true, null, true);
                        break;
                    case 1:
                        adapter.addItemsWithFlag(TrendingVodStore.getInstance().getVodListHot(), true, null, true);
                        break;
                    case 2:
                        adapter.addItemsWithFlag(TrendingVodStore.getInstance().getVodListRelated(), true, null, true);
                        break;
                    case 3:
                        adapter.addItemsWithFlag(TrendingVodStore.getInstance().getVodListTop(), true, null, true);
                        break;
                    case 4:
                        adapter.addItemsWithFlag(TrendingVodStore.getInstance().getVodListNew(), true, null, true);
                        break;
                    case 5:
                        adapter.addItemsWithFlag(TrendingVodStore.getInstance().getVodListSpecial(), true, null, true);
                        break;
                }
            }
            loading = false;
        }
    }

    public void loadResume() {
        // Up to 200 resume entries are requested. Errors and failures are passed to this
        // fragment's own handlers.
        ContentApiManager.getInstance().fetchResumes(200, new WindmillCallback() {
            @Override
            public void onError(ApiError apiError) {
                LeafMenuFragment.this.onError(apiError);
            }

            @Override
            public void onFailure(Call call, Throwable throwable) {
                LeafMenuFragment.this.onFailure(call, throwable);
            }

            @Override
            public void onSuccess(Object response) {
                // Only an ArrayList answer is used. The page index restarts at 0 so the program
                // lookups begin with the first resume entry.
                if (response != null && response instanceof ArrayList) {
                    resumeList = (ArrayList<Resume>) response;
                    pageIndex = 0;
                    loadProgramsPage();
                }
            }
        });
    }

    /**
     * Loads programs for resume entries in pages of ten, one request at a time, each callback
     * starting the next page. Example with 25 entries: pages 0, 1 and 2 cover indexes 0–9, 10–19
     * and 20–24. pageIndex then becomes 3, and getProgramIds(30, 39) returns null, which ends the
     * chain.
     */
    public void loadProgramsPage() {
        if (resumeList != null && !resumeList.isEmpty()) {
            // The end index is inclusive: page 1 asks for entries 10 through 19.
            ArrayList<String> ids = getProgramIds(pageIndex * 10, (pageIndex + 1) * 10 - 1, resumeList);
            if (ids != null && !ids.isEmpty()) {
                ProgramRepository.getInstance().getProgramsByIds(ids, new WindmillCallback() {
                    @Override
                    public void onError(ApiError apiError) {
                        // A failed page is skipped and the chain moves on, so one bad request does
                        // not stop the remaining pages.
                        if (pageIndex * 10 < resumeList.size()) {
                            pageIndex++;
                            loadProgramsPage();
                        }
                    }

                    @Override
                    public void onFailure(Call call, Throwable throwable) {
                        if (pageIndex * 10 < resumeList.size()) {
                            pageIndex++;
                            loadProgramsPage();
                        }
                    }

                    @Override
                    public void onSuccess(Object response) {
                        // loading is cleared here, before the response checks. An answer that is
                        // not a ProgramList or has no data also stops the chain.
                        loading = false;
                        if (response != null && response instanceof ProgramList) {
                            ProgramList list = (ProgramList) response;
                            if (list.getData() != null && !list.getData().isEmpty()) {
                                int size = list.getData().size();
                                // Walking backwards lets entries be removed at i without shifting
                                // the indexes still to be visited, so i keeps matching the resume
                                // entry at pageIndex * 10 + i.
                                for (int i = size - 1; i >= 0; --i) {
                                    Vod vod = list.getData().get(i);

                                    String sourceId = vod.getProgram().getPid();
                                    // Programs with no pid, or whose upper-cased pid lacks "ONME",
                                    // are dropped from the page.
                                    if (sourceId == null) {
                                        list.getData().remove(i);
                                    } else {
                                        if (!sourceId.toUpperCase().contains("ONME")) {
                                            list.getData().remove(i);
                                        } else {
                                            // the page's programs line up with the resume entries from pageIndex * 10 on
                                            Resume resume = resumeList.get(pageIndex * 10 + i);
                                            // The watch offset and the resume entry's id are
                                            // copied onto the program so the grid item carries its
                                            // resume position.
                                            vod.setTimeOffset(resume.getTime_offset());
                                            vod.setType(1);
                                            vod.setWatchedID(resume.getId());
                                            list.getData().set(i, vod);
                                        }

                                    }
                                }

                                // Items get the current menu as their path; onItemClick later
                                // hands this to analytics.
                                if (data != null && data instanceof Menu) {
                                    for (Vod vod : list.getData()) {
                                        vod.setMenuPath((Menu) data);
                                    }
                                }
                                if (list.getData() != null && !list.getData().isEmpty()) {
                                    adapter.appendItems(list.getData());
                                }
                                // After page 2 of 25 entries, 20 < 25, so page 3 is tried and ends
                                // the chain. With exactly 20 entries, 20 < 20 is false and the
                                // chain stops after page 1.
                                if (pageIndex * 10 < resumeList.size()) {
                                    pageIndex++;
                                    loadProgramsPage();
                                }
                            }
                        }
                    }
                });
            }
        }

    }

    @Override
    public void onActivityCreated(@Nullable Bundle bundle) {
        super.onActivityCreated(bundle);
        // The broadcast manager is taken here so that onResume, which runs later, can register
        // with it. loadData runs after onCreateView has created the adapter it appends to.
        localBroadcastManager = LocalBroadcastManager.getInstance(getContext());
        loadData();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must be a NavigationActivity; otherwise this cast throws.
        this.navigationActivity = (NavigationActivity) getActivity();
    }

    @Override
    public void onClick(View v) {
        // Selecting position 0 makes it the selected item, and the smooth scroll then animates to
        // that same position.
        if (v.getId() == R.id.btnScrollTop) {
            gridView.setSelection(0);
            gridView.smoothScrollToPosition(gridView.getSelectedItemPosition());
        } else {
            // Reaching the clicked tab while it is already selected stops the loop, so the sort
            // does not change. Otherwise each tab is marked selected only if it was clicked, and
            // that tab's SortType tag becomes the default sort and starts a reload.
            for (int i = 0, leni = tabViews.length; i < leni; ++i) {
                if (tabViews[i].getId() == v.getId() && tabViews[i].isSelected()) {
                    break;
                } else {
                    boolean selected = (tabViews[i].getId() == v.getId()) ? true : false;
                    tabViews[i].setSelected(selected);
                    if (selected) {
                        MainApp.defaultSort = (SortType) tabViews[i].getTag();
                        onSortChanged(MainApp.defaultSort);
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("DEBUGTAG", "LeftMenuFragment");
        // The layout is inflated and the adapter is created again each time the view is built, so
        // the grid always starts empty.
        rootView = inflater.inflate(R.layout.fragment_leaf_menu, container, false);
        toolbar = rootView.findViewById(R.id.toolbar_leaf);
        titleView = rootView.findViewById(R.id.txtTitleToolBarLeaf);
        backButton = rootView.findViewById(R.id.btnBackLeaf);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back button hands back navigation to the host activity.
                navigationActivity.onBackPressed();
            }
        });

        gridView = rootView.findViewById(R.id.contentsGridView);
        adapter = new ContentGridAdapter(inflater);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        // This fragment is the ScrollCallback, so reaching the end of the grid calls loadMore.
        gridView.setOnScrollListener(new ScrollListener(this));
        initSortSpinner(rootView);
        // Tells the activity that navigation to this screen has finished.
        navigationActivity.setNavigating(false);
        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver that onResume registered.
        localBroadcastManager.unregisterReceiver(bottomBarReceiver);
    }

    /**
     * Any error stops scroll paging and clears the pending flags. The user sees an error dialog
     * while the fragment is added.
     */
    @Override
    public void onError(ApiError apiError) {
        hideLoading();
        hasMore = false;
        sortPending = false;
        loading = false;
        if (!isAdded()) return;
        MainApplication.showError(getContext(), getChildFragmentManager(), apiError);
    }

    @Override
    public void onFailure(Call call, Throwable throwable) {
        // Same state reset as onError, but the network error dialog is shown instead.
        hideLoading();
        hasMore = false;
        sortPending = false;
        loading = false;
        if (!isAdded()) return;
        MainApplication.showNetworkErrorDialog(getContext(), getChildFragmentManager(), null);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
        // Each item type goes to its own handler: videos, placements and schedules go to
        // contentListener, a category plays its first program, and a trending item opens its URL.
        Object item = adapter.getItem(position);

        if (item instanceof Vod) {
            AnalyticsTracker.getInstance().setMenuPath(((Vod) item).getMenuPath());
            this.contentListener.onVodSelected((Vod) item);
        } else if (item instanceof Category) {
            AnalyticsTracker.getInstance().setMenuPath(((Category) item).getMenuPath());
            // Programs for the clicked category are fetched from offset 0 with the current sort.
            // The first one is played, and an empty list shows the empty-list dialog.
            ProgramRepository.getInstance().loadPrograms(((Category) item).getId(), 0, MainApp.defaultSort, new WindmillCallback() {
                @Override
                public void onError(ApiError apiError) {
                    if (!isAdded()) return;
                    MainApplication.showError(getContext(), getChildFragmentManager(), apiError);
                    hideLoading();
                }

                @Override
                public void onFailure(Call call, Throwable throwable) {
                    if (!isAdded()) return;
                    MainApplication.showNetworkErrorDialog(getContext(), getChildFragmentManager(), null);
                    hideLoading();
                }

                @Override
                public void onSuccess(Object response) {
                    // A detached fragment ignores the answer, since the dialogs need its context
                    // and child fragment manager.
                    if (!isAdded()) return;
                    ProgramList list = (ProgramList) response;

                    if (list.getData() != null && !list.getData().isEmpty()) {
                        Vod vod = list.getData().get(0);
                        vod.setMenuPath(((Category) item).getMenu());
                        contentListener.onVodSelected(vod);
                    } else {
                        MainApplication.showEmptyVodListDialog(getContext(), getChildFragmentManager(), null);
                    }
                    hideLoading();
                }
            });
        } else if (item instanceof TrendingItem) {
            // The click URL is opened and data becomes the clicked item. setData updates the title
            // and flags but does not reload the grid.
            UrlOpener.getInstance().open(((TrendingItem) item).getClickUrl());
            this.setData(item);
        } else if (item instanceof Placement) {
            this.contentListener.onPlacementSelected((Placement) item);
        } else if (item instanceof Schedule) {
            this.contentListener.onScheduleSelected((Schedule) item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so broadcasts are only handled while the
        // fragment is in the foreground.
        localBroadcastManager.unregisterReceiver(bottomBarReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The filter is rebuilt on every resume. It covers the bottom bar, media, miniscreen and
        // cast control actions; the media actions match no branch in the receiver.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SHOW_BOTTOM_BAR);
        intentFilter.addAction(HIDE_BOTTOM_BAR);
        intentFilter.addAction("GlobalActivity.ACTION_MEDIA_PAUSED");
        intentFilter.addAction("GlobalActivity.ACTION_MEDIA_RESUMED");
        intentFilter.addAction("isMiniscreenmode");
        intentFilter.addAction("isNotMiniscreenmode");
        intentFilter.addAction("CAST_CONTROL_GONE");
        intentFilter.addAction("CAST_CONTROL_VISIBLE");

        localBroadcastManager.registerReceiver(bottomBarReceiver, intentFilter);
    }

    @Override
    public void onSuccess(Object response) {
        hideLoading();
        loading = false;
        // an answer for the list as it was before a sort change: the list is loaded again instead
        if (sortPending) {
            sortPending = false;
            loadData();
            return;
        }
        // Every accepted answer is cached under the current categoryId before it is shown by its
        // type. A type that is not handled is cached but not shown.
        ProgramRepository.getInstance().putCache(categoryId, response);
        if (response instanceof ProgramList) {
            showPrograms((ProgramList) response);
        } else if (response instanceof SearchResultRes) {
            showSearchResults((SearchResultRes) response);
        } else if (response instanceof CategoryListRes) {
            showCategories((CategoryListRes) response);
        }
        sortPending = false;
    }

    public BroadcastReceiver bottomBarReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (SHOW_BOTTOM_BAR.equals(action)) {
                if (AppConfig.loggedIn) {
                    if (navigationActivity.isCastControlVisible()) {
                        navigationActivity.marginViewWhenDisplayCastControl(LeafMenuFragment.this.rootView);
                    } else navigationActivity.reMoveMarginViewGoneCastControl(LeafMenuFragment.this.rootView);
                }
                onShowBottomBar();
            } else if (HIDE_BOTTOM_BAR.equals(action)) {
                if (AppConfig.loggedIn) {
                    if (navigationActivity.isCastControlVisible()) {
                        navigationActivity.marginViewWhenDisplayCastControl(LeafMenuFragment.this.rootView);
                    } else navigationActivity.reMoveMarginViewGoneCastControl(LeafMenuFragment.this.rootView);
                }
                onHideBottomBar();
            } else if ("isMiniscreenmode".equals(action)) {
                // The miniscreen flag is kept in step with the broadcast before its hook runs.
                miniscreen = true;
                onMiniscreenOn();
            } else if ("isNotMiniscreenmode".equals(action)) {
                miniscreen = false;
                onMiniscreenOff();
            } else if ("CAST_CONTROL_GONE".equals(action)) {
                // Cast control broadcasts adjust the margin directly, whether or not the user is
                // logged in.
                navigationActivity.reMoveMarginViewGoneCastControl(LeafMenuFragment.this.rootView);
            } else if ("CAST_CONTROL_VISIBLE".equals(action)) {
                navigationActivity.marginViewWhenDisplayCastControl(LeafMenuFragment.this.rootView);
            }
        }
    };


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // title was filled in by setData before the view existed. The toolbar is shown only for a
        // menu whose path id contains "onme_video" but not "onme_free", or for a campaign whose
        // pid contains "campaign".
        titleView.setText(title);
        if (data != null) {
            if (data instanceof Menu) {
                if (((Menu) data).getPath_id().contains("onme_video") && !((Menu) data).getPath_id().contains("onme_free"))
                    toolbar.setVisibility(View.VISIBLE);
            } else if (data instanceof CampaignData) {
                if (((CampaignData) data).getPid().contains("campaign"))
                    toolbar.setVisibility(View.VISIBLE);
            }
        }
    }

    public static LeafMenuFragment newInstance(Object tag) {
        // Data is set before the fragment is attached, so the title and flags are ready for
        // onCreateView, onViewCreated and the first loadData.
        LeafMenuFragment fragment = new LeafMenuFragment();
        fragment.setData(tag);
        return fragment;
    }

    /**
     * Spinner adapter for the sort labels. The closed view always shows the label at
     * selectedIndex, and the dropdown marks that row with a check icon.
     */
    public class SortSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
        public int selectedIndex = 0;
        public ArrayList<String> items;
        public final Context context;

        public SortSpinnerAdapter(int idxSelected, Context context, ArrayList<String> items) {
            this.items = items;
            this.context = context;
            selectedIndex = idxSelected;
        }

        public int getSelectedIndex() {
            return selectedIndex;
        }

        public void setSelectedIndex(int idx) {
            selectedIndex = idx;
            // Redraws the dropdown so the check icon moves to the new row.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View viewItem = convertView;
            if (viewItem == null) {
                viewItem = LayoutInflater.from(this.context).inflate(R.layout.item_spinner, parent, false);
            }
            TextView text = viewItem.findViewById(com.facebook.R.id.text);
            ImageView checkIcon = viewItem.findViewById(R.id.imv_select);
            View line = viewItem.findViewById(R.id.line);

            // The divider under the last row is made invisible rather than removed, so that row
            // keeps the same height as the others.
            if (position == items.size() - 1) {
                line.setVisibility(View.INVISIBLE);
            } else {
                line.setVisibility(View.VISIBLE);
            }
            text.setText(items.get(position));

            checkIcon.setVisibility(position == selectedIndex ? View.VISIBLE : View.GONE);

            return viewItem;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View viewItem = convertView;
            if (viewItem == null) {
                viewItem = LayoutInflater.from(this.context).inflate(R.layout.item_spinner_top, parent, false);
            }
            TextView textItem = viewItem.findViewById(R.id.text_top);
            // Uses selectedIndex rather than position, so the closed spinner shows the tracked
            // sort even if the spinner's own selection differs.
            textItem.setText(items.get(selectedIndex));

            return viewItem;
        }
    }

    private void initSortSpinner(View rootView) {
        Spinner spinner = rootView.findViewById(R.id.spinner);
        // 0x00FFFFFF has an alpha of zero, which makes the background fully transparent.
        spinner.setBackgroundColor(0x00FFFFFF);
        // The label order must match getSortIndex and setSortIndex: index 0 is Pop, 1 is Recent
        // and 2 is ABC.
        ArrayList<String> sortLabels = new ArrayList<>();
        sortLabels.add("Hay nhất");
        sortLabels.add("Mới nhất");
        sortLabels.add("A ~ Z");
        SortSpinnerAdapter spinnerAdapter = new SortSpinnerAdapter(getSortIndex(), getActivity(), sortLabels);

        spinner.setAdapter(spinnerAdapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The first callback comes from setting the adapter, usually at position 0. Using
                // the stored sort instead keeps, for example, a saved Recent sort from being
                // replaced by Pop; it still calls setSortIndex, which runs onSortChanged.
                if (spinnerInitializing) {
                    spinnerInitializing = false;
                    spinner.setSelection(getSortIndex());
                    spinnerAdapter.setSelectedIndex(getSortIndex());
                    setSortIndex(getSortIndex());
                } else {
                    // A user choice updates the check icon, then the global sort, and then
                    // reloads.
                    spinnerAdapter.setSelectedIndex(position);
                    setSortIndex(position);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private int getSortIndex() {
        // Any sort that is neither Pop nor Recent maps to index 2, the ABC label.
        if (MainApp.defaultSort == SortType.Pop) {
            return 0;
        }
        if (MainApp.defaultSort == SortType.Recent) {
            return 1;
        }
        return 2;
    }

    private void setSortIndex(int idx) {
        // An index outside 0 to 2 leaves the sort unchanged, but onSortChanged still runs and
        // reloads with the current sort.
        switch (idx) {
            case 0:
                MainApp.defaultSort = SortType.Pop;
                break;
            case 1:
                MainApp.defaultSort = SortType.Recent;
                break;
            case 2:
                MainApp.defaultSort = SortType.ABC;
                break;
        }
        onSortChanged(MainApp.defaultSort);
    }

    private void onMiniscreenOn() {
    }

    private void onMiniscreenOff() {
    }

    private void onHideBottomBar() {
    }

    private void onShowBottomBar() {
    }

    /**
     * A null argument clears data and leaves the other fields as they were. A campaign sets only
     * the title, and search and trending data leave the title unchanged.
     */
    public void setData(Object data) {
        this.data = data;
        if (data == null) {
            return;
        }
        if (data instanceof CampaignData) {
            title = ((CampaignData) data).getTitle(AppConfig.language);
        } else if (data instanceof Menu) {
            pageType = LeafType.MENU;
            leafCategories = ((Menu) data).isLeafCategories();
            pathId = ((Menu) data).getPath_id();
            title = ((Menu) data).getName(AppConfig.language);
        } else if (data instanceof SearchResultRes) {
            pageType = LeafType.SEARCH;
            leafCategories = false;
            pathId = null;
        } else if (data instanceof TrendingItem) {
            pageType = LeafType.SEARCH;
            leafCategories = true;
            pathId = null;
        } else {
            pageType = LeafType.CATEGORY;
            leafCategories = false;
            pathId = null;
        }
    }

    /**
     * Unlike setData, this does not update title, and it loads at once, so the adapter must
     * already exist, which happens in onCreateView.
     */
    public void setMenu(Menu menu) {
        data = menu;
        pageType = LeafType.MENU;
        leafCategories = menu.isLeafCategories();
        pathId = menu.getPath_id();
        loadData();
    }

    /**
     * Collects program ids for the inclusive index range begin to end, clamping end to the last
     * entry. Example with 25 entries: (20, 29) gives entries 20 to 24. With (25, 34), end becomes
     * 24, which is below begin, so the result is null. A null or empty list also gives null.
     */
    public ArrayList<String> getProgramIds(int begin, int end, ArrayList<Resume> resumeIds) {
        ArrayList<String> programIds = null;
        if (resumeIds != null && !resumeIds.isEmpty() && begin <= resumeIds.size()) {
            if (end > resumeIds.size() - 1) {
                end = resumeIds.size() - 1;
            }
            if (begin > end) {
                return null;
            } else {
                programIds = new ArrayList<>();
            }
            if (begin == end) {
                programIds.add(resumeIds.get(begin).getProgram_id());
            } else {
                for (; begin <= end; ++begin) {
                    if (begin < resumeIds.size()) {
                        programIds.add(resumeIds.get(begin).getProgram_id());
                    }
                }
            }
        }
        return programIds;
    }

    /**
     * Asks for the next page when scrolling stops with the last item in view. The end is recorded
     * from onScroll, because onScrollStateChanged does not receive it.
     */
    public class ScrollListener implements AbsListView.OnScrollListener {

        public ScrollCallback scrollCallback = null;
        public int totalItemCount = 0;

        public ScrollListener(ScrollCallback callback) {
            scrollCallback = callback;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            this.totalItemCount = totalItemCount;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                if (view.getLastVisiblePosition() + 1 == totalItemCount) {
                    if (hasMore) {
                        // Example: total 45 with 40 items shown calls loadMore. Total 40 with 40
                        // shown turns hasMore off, so later stops at the end do nothing.
                        if (loadedCount <= total && total > totalItemCount) {
                            scrollCallback.loadMore();
                        } else {
                            hasMore = false;
                        }
                    }
                }
            }
        }
    }

    /**
     * This resets the offset, clears the items and turns paging back on, then reloads. total is
     * not reset, but the guard in loadData still passes because loadedCount is 0. A request still
     * in flight for another sort or a later page keeps the reload from starting; sortPending makes
     * onSuccess drop its answer and load again.
     */
    @Override
    public void onSortChanged(SortType type) {
        Logger.debug(TAG, "onSortChange");
        MainApp.defaultSort = type;
        // Example: the first page is in flight with loadingSort Pop and the user picks Recent, so
        // sortPending becomes true and the Pop answer is dropped in onSuccess. With nothing in
        // flight it is always false.
        sortPending = loading && (sortPending || loadingSort != type || loadedCount > 0);
        loadedCount = 0;
        hasMore = true;
        // Clearing before loadData means the reloaded page is appended to an empty grid.
        adapter.clearItems();
        loadData();
    }

    private void showSearchResults(SearchResultRes searchRes) {
        // Only the bucket named by the "category" argument is shown. The local data list here is
        // that bucket's items, not the fragment's data field.
        String category = this.getArguments().getString("category");
        SearchCategoryBase searchCategoriesBase = searchRes.getSearchResult(category);
        if (searchCategoriesBase == null) {
            return;
        }
        ArrayList data = (ArrayList) searchCategoriesBase.getData();
        ArrayList results = new ArrayList();
        if (data == null || data.isEmpty()) {
            return;
        }

        for (Object o : data) {
            // "movie" and "tvshow" keep only Vod items, and any other category keeps only Category
            // items. Each kept item is marked as a search result, and total is not changed.
            switch (category) {
                case "movie":
                case "tvshow":
                    if (o instanceof Vod) {
                        ((Vod) o).setSearchVod(true);
                        results.add(o);
                    }
                    break;
                default:
                    if (o instanceof Category) {
                        ((Category) o).setSearch(true);
                        results.add(o);
                    }
                    break;
            }
        }
        adapter.addItems(results, true, null);
    }

    private void showCategories(CategoryListRes categories) {
        if (categories != null) {
            if (categories.getData() == null)
                return;
            // total comes from the response. Categories under a menu get it as their path before
            // being appended.
            total = categories.getTotal();
            if (this.data != null && this.data instanceof Menu) {
                for (Category c : categories.getData()) {
                    Menu menuParent = (Menu) this.data;
                    c.setMenuPath(menuParent);
                }
            }
            adapter.appendItems(categories.getData());
        }
    }

    private void showPrograms(ProgramList programList) {
        if (programList == null || programList.getData() == null) {
            return;
        }
        // total is updated before appending, so ScrollListener and loadData compare against the
        // newest count.
        total = programList.getTotal();

        if (this.data != null) {
            if (this.data instanceof Menu) {
                for (Vod v : programList.getData()) {
                    Menu menuParent = (Menu) this.data;
                    v.setMenuPath(menuParent);
                }
            } else if (this.data instanceof CampaignData) {
                for (Vod vod : programList.getData()) {
                    // Under a campaign, each program gets the campaign's action URL as its
                    // category id.
                    vod.setCategoryId(((CampaignData) this.data).getAction_url());
                }
            }
        }

        adapter.appendItems(programList.getData());
    }
}
