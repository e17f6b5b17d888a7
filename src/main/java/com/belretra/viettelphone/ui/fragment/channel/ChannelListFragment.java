/*
 * Shows channels either as a grid of channel search results, or as a horizontal category strip
 * above a four-column sectioned grid of channel groups that also hosts a game-voting web page and
 * a schedule tab. Whether setSearchResult was called before the view exists decides the mode in
 * onViewCreated. The calls onAttach, onCreate, onCreateView and onViewCreated, in that order,
 * supply the host activity, the shared view model, the views and the adapters that later methods
 * rely on. Strip positions map to groups by AppConfig.gameVotingMode: with it on, 0 is the voting
 * page, 1 is group 0, 2 is the schedule and n above 2 is group n-2; with it off, 1 is the schedule
 * and n above 1 is group n-1. View-model updates, channel clicks and category clicks switch that
 * flag and currentGroupIndex. refreshChannels and the category listener then rebuild the grid from
 * ChannelManager through populateGroups.
 */
package com.belretra.viettelphone.ui.fragment.channel;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.common.AppConfig;
import app.remote.ContentApiManager;
import app.remote.GameClientLoader;
import app.support.SessionManager;
import app.datetime.Logger;
import app.core.common.application.MainApplication;
import app.core.IndexViewModel;
import app.home.adapter.ChannelBarAdapter;
import app.ui.adapter2.CategoryItemDecoration;
import app.menu.view.GridSpacingDecoration;
import app.home.ui.VodDetailFragment;

import com.belretra.viettelottcommons.GlobalInfo;
import com.belretra.viettelottcommons.activity.GlobalActivity;
import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.manager.ChannelManager;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelottcommons.resource.OnMeContent;
import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelottcommons.resource.SearchCategoryBase;
import com.belretra.viettelottcommons.resource.SearchChannelCategory;
import com.belretra.viettelottcommons.resource.SearchItem;
import com.belretra.viettelottcommons.resource.response.SearchResultRes;
import com.belretra.viettelottcommons.resource.wallet.GroupChannel;
import com.belretra.viettelphone.adapter.CustomChannelGridAdapter;
import com.belretra.viettelphone.adapter.channel.ChannelCategoryAdapter;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.section.ChannelSection;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.google.gson.Gson;

import java.net.URLEncoder;
import java.util.ArrayList;

import retrofit2.Call;

/**
 * Both listener interfaces are implemented so that clicks from search-grid cells and from the
 * grouped sections land in the same onChannelClick and onChannelPlayClick handlers.
 */
public class ChannelListFragment extends VodDetailFragment
        implements ChannelSection.onChannelClickListener, CustomChannelGridAdapter.onChannelGridAdapterClickListener {

    public static final String CLASS_NAME = ChannelListFragment.class.getName();
    /**
     * Used as the log tag throughout and returned by getLogTag.
     */
    public static final String CLASS_SIMPLE_NAME = ChannelListFragment.class.getSimpleName();

    public View progressView;
    public TextView emptyTextView;
    public WebView eventsWebView;
    /**
     * Selected strip position. Its meaning depends on AppConfig.gameVotingMode, so the same number
     * can name a different group once the flag flips.
     */
    public int currentGroupIndex = 0;
    /**
     * Stays 0 until the first successful voting-page load, so the fade-in runs at most once per
     * fragment instance.
     */
    public float fadeAlpha = 0;
    public FrameLayout reviewScheduleLayout;
    /**
     * Set once in onViewCreated. onResume reads it to avoid rebuilding the grouped views over a
     * search grid.
     */
    public boolean searchMode = false;
    public OnChannelSelected channelSelectedListener;
    public OnViewpagerUpdateListener viewpagerUpdateListener;
    /**
     * Mirror of the groups currently shown. populateGroups refills it and the portrait-rotation
     * handler reads it. It is created only in normal mode.
     */
    public ArrayList<GroupChannel> groupChannels;
    public RecyclerView categoryRecycler;
    public RecyclerView channelRecycler;
    public ChannelCategoryAdapter categoryAdapter;
    public CustomChannelGridAdapter gridAdapter;
    public ChannelBarAdapter sectionAdapter;
    /**
     * Holds only the last section built by populateGroups.
     */
    public ChannelSection channelSection;
    /**
     * Child fragment for the schedule tab, created on the first schedule-position click and reused
     * afterwards.
     */
    public ScheduleTabNewUIFragment scheduleFragment;
    /**
     * Kept so that a schedule fragment created later starts from this schedule.
     */
    public Schedule selectedSchedule;
    public ScheduleTabNewUIFragment.OnClickScheduleItem scheduleItemListener;
    public NavigationActivity navigationActivity;
    public IndexViewModel viewModel;
    public SearchResultRes searchResult;
    public ArrayList<ChannelProduct> channelProducts;
    public ArrayList<Schedule> schedules;
    public ArrayList<Schedule> pendingSchedules;


    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        // searchResult is non-null only if setSearchResult ran before the view was created. Search
        // mode is decided here and never changes afterwards.
        if (searchResult != null) {
            searchMode = true;
            showSearchResults(searchResult);
        } else {
            Logger.debug(CLASS_SIMPLE_NAME, "in normal mode");
            searchMode = false;
            // Created even in grouped mode because refreshChannels returns early without it, and
            // the non-cache branch of reinitChannelViews shows it directly.
            gridAdapter = new CustomChannelGridAdapter(navigationActivity, true);
            channelRecycler.setHasFixedSize(true);
            channelRecycler.addItemDecoration(new GridSpacingDecoration(32, true));
            groupChannels = new ArrayList<>();

            sectionAdapter = new ChannelBarAdapter();
            // Four columns, e.g. a group of 6 channels fills one full-width row and then rows of 4
            // and 2.
            GridLayoutManager layoutManager = new GridLayoutManager(navigationActivity, 4);
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Positions whose section item view type is 0 take all 4 spans (a whole row).
                    // Every other position takes one column.
                    if (sectionAdapter.getSectionItemViewType(position) != 0) {
                        return 1;
                    } else {
                        return 4;
                    }
                }
            });
            channelRecycler.setLayoutManager(layoutManager);
            channelRecycler.setAdapter(sectionAdapter);

            // The view model is scoped to the activity, so other screens can post here. A value of
            // 1 turns voting mode on and -1 turns it off. Any other value is ignored.
            viewModel.getSelectedIndex().observe(getViewLifecycleOwner(), new Observer<Integer>() {

                @Override
                public void onChanged(@Nullable Integer selectedIndex) {
                    // Trace for 1: the flag becomes true and the strip goes to 0, so
                    // refreshChannels hits the voting branch with index 0 and reloads the voting
                    // page.
                    if (selectedIndex == 1) {
                        AppConfig.gameVotingMode = true;
                        selectGroup(0);
                        refreshChannels();
                    } else if (selectedIndex == -1) {
                        AppConfig.gameVotingMode = false;
                        selectGroup(0);
                        // Leaving voting mode also hides the web page and the schedule frame.
                        // refreshChannels at index 0 then shows group 0.
                        eventsWebView.setVisibility(View.GONE);
                        reviewScheduleLayout.setVisibility(View.GONE);
                        channelRecycler.setVisibility(View.VISIBLE);
                        refreshChannels();
                    }
                }
            });

            // Builds the strip and first group from channels already loaded. If they are not
            // loaded yet, onResume repeats this after loading succeeds.
            reinitChannelViews();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a NavigationActivity; any other activity makes this cast throw a
        // ClassCastException.
        this.navigationActivity = (NavigationActivity) activity;
        pendingSchedules = new ArrayList<>();
        channelProducts = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the activity rather than the fragment, so the selected-index LiveData is
        // shared with the activity's other fragments.
        viewModel = ViewModelProviders.of(getActivity()).get(IndexViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d("CANHCANH", "ChannelListFragment instance  Oncreate = " + this + "lister = " + scheduleItemListener);
        View root = inflater.inflate(R.layout.fragment_channel_list, container, false);
        categoryRecycler = root.findViewById(R.id.recyclerCategory);
        channelRecycler = root.findViewById(R.id.recyclerViewChannel);
        emptyTextView = root.findViewById(R.id.emptyTextview);
        reviewScheduleLayout = root.findViewById(R.id.frameReviewSchedule);
        eventsWebView = root.findViewById(R.id.eventsGameVoting);
        progressView = root.findViewById(R.id.progressLoading);
        // If voting mode is already on when the view is created, the voting page starts loading at
        // once. This needs ChannelManager to have a current channel, or getService_id is called on
        // null.
        if (AppConfig.gameVotingMode) {
            loadGameEventsVoting(ChannelManager.getInstance().getCurrentChannel().getService_id());
        }
        return root;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only rotation to portrait triggers a re-scroll, and only when the views and grid items
        // exist.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (channelRecycler == null) return;
            if (gridAdapter == null) return;
            if (gridAdapter.getItems() != null) {
                // Delayed 500 ms so the grid has been laid out for the new orientation before
                // scrolling to the current channel's group.
                channelRecycler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        channelRecycler.scrollToPosition(ChannelManager.getInstance().findCurrentGroupPosition(groupChannels));
                    }

                }, 500);
            }
        }
    }

    private void setupSearchGrid(ArrayList<ChannelProduct> products) {
        // Search mode uses a plain grid adapter instead of sections, so every cell takes one of
        // the 4 columns.
        gridAdapter = new CustomChannelGridAdapter(navigationActivity, products, true, true);
        gridAdapter.setClickListener(this);
        GridLayoutManager layoutManager = new GridLayoutManager(navigationActivity, 4);
        channelRecycler.setLayoutManager(layoutManager);
        channelRecycler.setHasFixedSize(true);
        channelRecycler.addItemDecoration(new GridSpacingDecoration(4, 32, false, 0));

        channelRecycler.setAdapter(gridAdapter);
    }

    private void showSearchResults(SearchResultRes result) {
        // Only the "channel" category of the search response is shown, and only when it is a
        // SearchChannelCategory with data. Otherwise nothing is shown, not even the empty message.
        SearchCategoryBase categoryBase = result.getSearchResult("channel");
        if (categoryBase != null && categoryBase.getData() != null) {
            if (categoryBase instanceof SearchChannelCategory) {
                channelProducts = ((SearchChannelCategory) categoryBase).getData();

                ArrayList<ChannelProduct> displayProducts = new ArrayList<>();
                // Drops null products, products without a channel and channels ChannelManager
                // doesn't contain, e.g. 5 results with 2 unknown channels give a grid of 3.
                for (ChannelProduct product : channelProducts) {
                    if (product == null || product.getChannel() == null) continue;
                    if (!ChannelManager.getInstance().containsChannel(product.getChannel().getId()))
                        continue;
                    displayProducts.add(product);
                }

                if (!displayProducts.isEmpty()) {
                    setupSearchGrid(displayProducts);
                } else {
                    showEmptyMessage(getString(R.string.empty_message_search_result));
                }
            }
        }
    }

    private ArrayList<Schedule> toSchedules(ArrayList<SearchItem> searchItems) {
        ArrayList<Schedule> result = new ArrayList<>();
        Gson gson = new Gson();

        for (int i = 0; i < searchItems.size(); i++) {
            String json = gson.toJson(searchItems.get(i));
            ChannelProduct product = gson.fromJson(json, ChannelProduct.class);
            Schedule schedule = ChannelManager.getInstance().getCurrentSchedule(product.getChannel().getId());
            if (schedule != null) {
                result.add(schedule);
            }
        }
        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Channels are loaded only once. If loading fails, both lists are hidden. A later success
        // rebuilds the views from the loaded data, except in search mode.
        if (!ChannelManager.getInstance().isLoaded()) {
            ChannelManager.getInstance().loadChannels(new WindmillCallback() {
                @Override
                public void onError(ApiError response) {
                    channelRecycler.setVisibility(View.GONE);
                    categoryRecycler.setVisibility(View.GONE);
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    channelRecycler.setVisibility(View.GONE);
                    categoryRecycler.setVisibility(View.GONE);
                }

                @Override
                public void onSuccess(Object response) {
                    channelRecycler.setVisibility(View.VISIBLE);
                    categoryRecycler.setVisibility(View.VISIBLE);
                    // reinitChannelViews would swap the search grid's adapter and layout for the
                    // grouped views, so it is skipped in search mode.
                    if (!searchMode) {
                        reinitChannelViews();
                    }
                }
            });
        }
    }

    private void loadGameEventsVoting(final String service_id) {
        // The channel grid is hidden before the request. On error or failure a log line is
        // written, the grid is shown again and the progress indicator is hidden.
        channelRecycler.setVisibility(View.GONE);
        GameClientLoader.getInstance().fetchGameClientInfo(new WindmillCallback() {
            @Override
            public void onError(ApiError response) {
                Log.d(CLASS_SIMPLE_NAME, "onError: loadGameEventsVoting");
                channelRecycler.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                Log.d(CLASS_SIMPLE_NAME, "onFailure: loadGameEventsVoting");
                channelRecycler.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(Object response) {
                // The whole response is serialized to JSON, URL-encoded and appended as a "param"
                // query value to the link for the service id.
                Gson gson = new Gson();
                String json = gson.toJson(response);
                String link = GlobalInfo.getLinkByServiceId(service_id);
                // The parameter is joined with "&", so the link from GlobalInfo is expected to
                // already contain a query string.
                String gather = link + "&param=" + URLEncoder.encode(json);
                eventsWebView.loadUrl(gather);
                eventsWebView.getSettings().setJavaScriptEnabled(true);
                // A plain WebViewClient keeps link navigation inside this WebView instead of
                // handing it to another app.
                eventsWebView.setWebViewClient(new WebViewClient());
                progressView.setVisibility(View.GONE);
                eventsWebView.setBackgroundColor(eventsWebView.getResources().getColor(R.color.bg_color_onme));
                eventsWebView.setVisibility(View.VISIBLE);
                // The fade lasts 1000 ms and starts after 100 ms. It runs only on the first
                // successful load, and later reloads appear without animation.
                if (fadeAlpha == 0) {
                    Animation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
                    fadeInAnimation.setDuration(1000);
                    fadeInAnimation.setStartOffset(100);
                    fadeInAnimation.setInterpolator(new AccelerateInterpolator());
                    eventsWebView.startAnimation(fadeInAnimation);
                }
                fadeAlpha = 1;
            }
        }, "0");
    }


    private void reinitChannelViews() {
        // With cacheEnabled the category strip and sectioned grid are used. Without it, one flat
        // grid shows every channel.
        if (AppConfig.cacheEnabled) {
            LinearLayoutManager cateLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL,
                    false);
            categoryRecycler.setLayoutManager(cateLayoutManager);
            // Runs on every rebuild (onViewCreated and a successful load in onResume), so the
            // decoration is added only once to avoid stacking spacing.
            if (categoryRecycler.getItemDecorationCount() == 0) {
                categoryRecycler.addItemDecoration(new CategoryItemDecoration(getContext()));
            }
            // A fresh adapter is created on each rebuild, so the strip always restarts at position
            // 0.
            categoryAdapter = new ChannelCategoryAdapter(categoryClickListener, false);
            categoryRecycler.setAdapter(categoryAdapter);

            categoryRecycler.scrollToPosition(0);
            categoryAdapter.selectPosition(0);
            // This local list shadows the field. populateGroups copies it into the field.
            ArrayList<GroupChannel> groupChannels = ChannelManager.getInstance().getGroupChannels(0);

            populateGroups(groupChannels);

            // Jumping to the current channel's group only makes sense with a session. Logged-out
            // users stay at the top.
            if (SessionManager.getInstance().isLoggedIn()) {
                channelRecycler.scrollToPosition(ChannelManager.getInstance().findCurrentGroupPosition(groupChannels));
            }
        } else {
            // when index is disabled
            categoryRecycler.setVisibility(View.GONE);
            // Replaces the span-size layout manager from onViewCreated with a plain 4-column grid
            // for the flat list.
            channelRecycler.setLayoutManager(new GridLayoutManager(navigationActivity, 4));
            gridAdapter.setClickListener(this);
            channelRecycler.setAdapter(gridAdapter);
            gridAdapter.setItems(ChannelManager.getInstance().getChannelList());
            if (SessionManager.getInstance().isLoggedIn()) {
                channelRecycler.scrollToPosition(ChannelManager.getInstance().findCurrentChannelPosition(ChannelManager.getInstance().getChannelList()));
            }
        }
    }

    public void refreshChannels() {
        // Both views exist only after a normal-mode onViewCreated, so calls made earlier or in
        // search mode do nothing.
        if (gridAdapter == null) return;
        if (channelRecycler == null) return;

        if (AppConfig.cacheEnabled) {

            if (categoryRecycler == null) return;
            if (categoryAdapter == null) return;

            categoryAdapter.refresh();
            ArrayList<GroupChannel> groupChannels = null;
            // in game voting mode, index 0 is the voting page and index 2 the schedule
            if (AppConfig.gameVotingMode) {
                // Position 1 shows group 0 because position 0 is taken by the voting page.
                if (currentGroupIndex == 1) {
                    groupChannels = ChannelManager.getInstance().getGroupChannels(0);
                }

                if (currentGroupIndex == 2) {
                    return;
                }

                if (currentGroupIndex == 0) {
                    loadGameEventsVoting(ChannelManager.getInstance().getCurrentChannel().getService_id());
                    return;
                }

                // Two leading positions are not groups, e.g. position 4 shows group 2.
                if (currentGroupIndex > 2) {
                    groupChannels = ChannelManager.getInstance().getGroupChannels(currentGroupIndex - 2);
                }
            } else {
                // Negative positions are clamped to 0 and show group 0.
                if (currentGroupIndex <= 0) {
                    groupChannels = ChannelManager.getInstance().getGroupChannels(0);
                    currentGroupIndex = 0;
                }
                if (currentGroupIndex == 1) {
                    return;
                }

                // One leading position (the schedule at 1) is not a group, e.g. position 3 shows
                // group 2.
                if (currentGroupIndex > 1) {
                    groupChannels = ChannelManager.getInstance().getGroupChannels(currentGroupIndex - 1);
                }
            }

            Log.d(CLASS_SIMPLE_NAME, "currentGroupIndex = " + currentGroupIndex);
            categoryRecycler.scrollToPosition(currentGroupIndex);
            categoryAdapter.selectPosition(currentGroupIndex);
            // populateGroups ignores null, so a position that matched no rule above leaves the
            // previous groups on screen.
            populateGroups(groupChannels);
        } else {
            // Without the strip, only the section adapter is asked to redraw. No data is reloaded.
            sectionAdapter.notifyDataSetChanged();
        }
    }

    public int getCurrentGroupIndex() {
        return currentGroupIndex;
    }

    @Override
    public void onChannelPlayClick(final ChannelProduct product, boolean isLive) {
        // Without a session, play only asks for login. Otherwise the program is checked before the
        // channel becomes current and opens.
        if (!SessionManager.getInstance().isLoggedIn()) {
            navigationActivity.requestLogin(false);
        } else {
            navigationActivity.showLoading();

            navigationActivity.checkProgram(product, new GlobalActivity.CheckProgram() {
                @Override
                public void onChecked(OnMeContent content) {
                    ChannelManager.getInstance().setCurrentChannel(product);
                    navigationActivity.openChannel(product, null, true);
                    // Redraws the grid after the current channel changes, so cells that depend on
                    // it pick up the new value.
                    gridAdapter.notifyDataSetChanged();
                }

                @Override
                public void onFailed(GlobalActivity.CheckFailure failure) {
                }
            });
        }
    }

    public ChannelCategoryAdapter.OnItemClickListener categoryClickListener = new ChannelCategoryAdapter.OnItemClickListener() {
        @Override
        public void onCategoryClick(final int position) {
            currentGroupIndex = position;
            Log.d(CLASS_SIMPLE_NAME, "position = " + position);

            if (AppConfig.gameVotingMode) {
                // In voting mode the web page is visible only while position 0 is selected.
                if (currentGroupIndex == 0) {
                    eventsWebView.setVisibility(View.VISIBLE);
                } else {
                    eventsWebView.setVisibility(View.GONE);
                }
            }

            // The schedule tab sits at 2 in voting mode and at 1 otherwise, because the voting
            // page shifts every later position by one.
            if (AppConfig.gameVotingMode && currentGroupIndex == 2 ||
                    !AppConfig.gameVotingMode && currentGroupIndex == 1) {
                reviewScheduleLayout.setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE keeps the grid's layout space while the schedule
                // frame covers it.
                channelRecycler.setVisibility(View.INVISIBLE);
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                ChannelManager.getInstance().setCurrentChannel(ChannelManager.getInstance().getCurrentChannel());
                // The schedule fragment is added once, with the stored schedule and item listener.
                // Later clicks only show and refresh it, so setItemClickListener calls made after
                // that don't reach it.
                if (scheduleFragment == null) {
                    scheduleFragment = new ScheduleTabNewUIFragment();
                    scheduleFragment.setCurrentSchedule(selectedSchedule);
                    scheduleFragment.setClickListener(scheduleItemListener);
                    transaction.replace(R.id.frameReviewSchedule, scheduleFragment);
                } else {
                    transaction.show(scheduleFragment);
                    scheduleFragment.refreshChannel();
                }

                // Allows the commit even after the activity state was saved, instead of throwing.
                // Any loss of this change on restore is accepted.
                transaction.commitAllowingStateLoss();
            } else {
                reviewScheduleLayout.setVisibility(View.GONE);
                channelRecycler.setVisibility(View.VISIBLE);

                ArrayList<GroupChannel> groupChannels;
                if (AppConfig.gameVotingMode) {
                    // Positions 0 and 1 both show group 0. At 0 the voting page is also visible,
                    // and position 2 never reaches here, so n ≥ 3 maps to group n-2.
                    if (currentGroupIndex <= 1) {
                        groupChannels = ChannelManager.getInstance().getGroupChannels(0);
                    } else {
                        groupChannels = ChannelManager.getInstance().getGroupChannels(currentGroupIndex - 2);
                    }
                } else {
                    if (currentGroupIndex <= 0) {
                        groupChannels = ChannelManager.getInstance().getGroupChannels(0);
                    } else {
                        groupChannels = ChannelManager.getInstance().getGroupChannels(currentGroupIndex - 1);
                    }
                }

                populateGroups(groupChannels);
                // Centres the tapped position in the strip. Unlike refreshChannels, this path
                // doesn't call selectPosition on the adapter.
                scrollCategoryWithOffset(position);

                if (SessionManager.getInstance().isLoggedIn()) {
                    // Waits 500 ms so the rebuilt sections are laid out before scrolling to the
                    // current channel's group.
                    channelRecycler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            channelRecycler.scrollToPosition(ChannelManager.getInstance().findCurrentGroupPosition(groupChannels));
                        }
                    }, 500);
                }
            }
        }
    };

    /**
     * This only moves the strip selection and does not rebuild the grid. Callers run
     * refreshChannels or a click path afterwards. Without the category strip it only stores the
     * position.
     */
    public void selectGroup(int position) {
        currentGroupIndex = position;
        if (categoryAdapter == null) return;
        categoryRecycler.scrollToPosition(position);
        categoryAdapter.selectPosition(position);
    }

    private void scrollCategoryWithOffset(int position) {
        // Half the screen width minus half of 72 dp in pixels, e.g. width 1080 and density 3 give
        // 540 − 108 = 432 px. That centres an item 72 dp wide.
        int offset = (int) ((AppConfig.screenWidth / 2) - (AppConfig.density * 72 / 2));
        ((LinearLayoutManager) categoryRecycler.getLayoutManager()).scrollToPositionWithOffset(position, offset);
    }

    @Override
    public void onChannelClick(final ChannelProduct product, boolean isLive) {
        // A null product is ignored entirely, including the voting-mode switch below.
        if (product == null) return;
        // Non-live clicks go to channelSelectedListener with no schedule. That listener must be
        // set through setChannelSelectedListener first.
        if (!isLive) {
            if (!SessionManager.getInstance().isLoggedIn()) {
                navigationActivity.requestLogin(false);
                return;
            }
            if (ChannelManager.getInstance().getCurrentChannel() == null
                    || !(product.getChannel().getId()).equals(null)) {
                channelSelectedListener.onChannelSelected(product, null);
            }
        } else {

            // Live clicks follow the same login, check and open flow as onChannelPlayClick.
            if (!SessionManager.getInstance().isLoggedIn()) {
                navigationActivity.requestLogin(false);
                return;
            }
            navigationActivity.showLoading();

            navigationActivity.checkProgram(product, new GlobalActivity.CheckProgram() {
                @Override
                public void onChecked(OnMeContent content) {
                    ChannelManager.getInstance().setCurrentChannel(product);
                    navigationActivity.openChannel(product, null, true);
                    gridAdapter.notifyDataSetChanged();
                }

                @Override
                public void onFailed(GlobalActivity.CheckFailure failure) {
                }
            });
        }

        // Runs only when no login request returned early. A channel with a live game turns voting
        // mode on and loads its page at position 0.
        if (GlobalInfo.isLiveGameActive(product.getService_id())) {
            AppConfig.gameVotingMode = true;
            loadGameEventsVoting(product.getService_id());
            selectGroup(0);
        } else if (AppConfig.gameVotingMode) {
            AppConfig.gameVotingMode = false;
            // Leaving voting mode removes the leading voting position, so the index moves down one
            // to keep the same group, e.g. 3 (group 1 in voting mode) becomes 2 (group 1 without
            // it).
            currentGroupIndex = currentGroupIndex - 1;
        }
    }

    public void showEmptyMessage(String message) {
        // Nothing in this class hides the message again once it is shown.
        emptyTextView.setVisibility(View.VISIBLE);
        emptyTextView.setText(message);
    }

    private void loadSchedules(final ArrayList<Schedule> scheduleList) {
        ContentApiManager.getInstance().requestSchedules(0, new WindmillCallback() {
            @Override
            public void onError(ApiError response) {
                MainApplication.showApiErrorDialog(getContext(), getChildFragmentManager(), response, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                });
                hideLoading();
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                MainApplication.showNetworkErrorDialog(getContext(), getChildFragmentManager(), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                    }
                });
                hideLoading();
            }

            @Override
            public void onSuccess(Object response) {
                refreshSchedules(scheduleList, true);
            }
        });
    }

    public void setItemClickListener(ScheduleTabNewUIFragment.OnClickScheduleItem listener) {
        // Only read when the schedule fragment is first created in the category click handler.
        this.scheduleItemListener = listener;
    }

    private void populateGroups(ArrayList<GroupChannel> items) {
        // Null is ignored and the previous sections stay as they are.
        if (items == null) return;
        if (sectionAdapter != null) {
            sectionAdapter.removeAllSections();
        }
        // The field is cleared and refilled from items in place. It is created only in normal-mode
        // onViewCreated, and addAll throws if it is still null.
        if (groupChannels != null) {
            groupChannels.clear();
        }
        groupChannels.addAll(items);
        for (int i = 0; i < items.size(); i++) {
            // One section per group, titled with the group title and holding its products. Each
            // section reports clicks back to this fragment.
            channelSection = new ChannelSection(navigationActivity, sectionAdapter, items.get(i).getTitle(), items.get(i).getProductArrayList(), true);
            channelSection.setClickListener(this);
            sectionAdapter.addSection(channelSection);
        }
        sectionAdapter.notifyDataSetChanged();
    }

    private void refreshSchedules(ArrayList<Schedule> scheduleList, boolean hideLoading) {
        hideLoading();
    }

    public void setSelectedSchedule(Schedule schedule, boolean isNotify) {
        // Stored for a schedule fragment not yet created, and forwarded immediately to one that
        // exists.
        this.selectedSchedule = schedule;
        if (scheduleFragment != null) {
            scheduleFragment.updateSchedule(schedule, isNotify);
        }
    }

    public void setSearchResult(SearchResultRes searchResult) {
        // Takes effect only if called before onViewCreated. That is where search mode is chosen.
        this.searchResult = searchResult;
    }

    public void setViewpagerUpdateListener(OnViewpagerUpdateListener listener) {
        this.viewpagerUpdateListener = listener;
    }

    public void setChannelSelectedListener(OnChannelSelected selectedListener) {
        this.channelSelectedListener = selectedListener;
    }

    public interface OnChannelSelected {
        /**
         * This class always passes a null schedule.
         */
        void onChannelSelected(ChannelProduct channelProduct, Schedule schedule);
    }

    public interface OnViewpagerUpdateListener {
        void onViewpagerUpdate(int index, String value);
    }

    public static String getLogTag() {
        // Lets callers get the log tag without an instance.
        return CLASS_SIMPLE_NAME;
    }
}
