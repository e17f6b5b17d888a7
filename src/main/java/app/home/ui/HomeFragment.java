/*
 * Builds the home screen as a fragment: it inflates a layout, and once the activity exists it
 * binds a RecyclerView to a HomeContentAdapter and loads campaign groups from AppDataStore, with
 * the fragment itself receiving the result. Clicks from adapter rows come back through onClick,
 * which routes them by view id and by the runtime type of the view's tag to the interaction
 * listener, to search, or to a program lookup. The lifecycle order matters: onAttach stores the
 * NavigationActivity and the broadcast manager, onActivityCreated builds the adapter, onResume
 * requests or refreshes data and registers the cast receiver, and onPause undoes the registration.
 * AppSession holds the shared state: whether home is visible and which search keywords were
 * already recorded.
 */
package app.home.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.Category;
import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelottcommons.resource.TrendingItem;
import com.belretra.viettelottcommons.resource.TrendingParam;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.resource.ads.Placement;
import com.belretra.viettelottcommons.resource.response.CampaignGroupRes;
import com.belretra.viettelottcommons.resource.response.ProgramList;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.belretra.viettelphone.ui.fragment.item.OnAirFragment;
import app.ui.adapter2.HomeContentAdapter;
import app.remote.ApiClient;
import app.remote.AppDataStore;
import app.remote.ProgramRepository;
import app.remote.UrlOpener;
import app.support.AppSession;
import app.support.CastManager;
import app.support.EmployeeCodeStore;
import app.datetime.Logger;
import app.core.common.application.MainApplication;

import java.lang.reflect.Field;
import java.util.ArrayList;

import retrofit2.Call;

/**
 * Home fragment
 */
public class HomeFragment extends VodDetailFragment implements WindmillCallback,
        TextView.OnEditorActionListener, View.OnClickListener {

    public static final String className = HomeFragment.class.getName();
    public static final String simpleClassName = HomeFragment.class.getSimpleName();

    public View rootView;

    public HomeContentAdapter adapter = null;

    /**
     * Keys passed to requestCampaignGroups. setTrendLabelsId adds the campaign key only when it is
     * absent, so repeated setup never duplicates it.
     */
    public ArrayList<String> ids = new ArrayList<String>();

    public RecyclerView homeRecyclerView;

    /**
     * Set in onAttach(Activity). The receiver, the channel listener and the data callbacks all
     * dereference it, so they assume attach has already run.
     */
    public NavigationActivity activity;

    public LocalBroadcastManager broadcastManager;

    /**
     * Moves the root view's margin as the cast control is hidden or shown. On CAST_CONNECT it
     * reloads the cast media only when the connection state is connected. It is registered in
     * onResume and unregistered in onPause, so it only reacts while the fragment is resumed.
     */
    public BroadcastReceiver castReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("CAST_CONTROL_GONE".equals(action)) {

                activity.reMoveMarginViewGoneCastControl(rootView);
            } else if ("CAST_CONTROL_VISIBLE".equals(action)) {

                activity.marginViewWhenDisplayCastControl(rootView);
            } else if ("CAST_CONNECT".equals(action)) {

                if (CastManager.getInstance().getConnectionState() == CastManager.STATE_CONNECTED) {
                    activity.reloadCastFromMedia();
                }
            }
        }
    };

    // record keyword.
    public WindmillCallback historyCallback = new WindmillCallback() {
        @Override
        public void onSuccess(Object response) {
            // Concatenating with "" gives the response's string form. The null check that follows
            // keeps a null response from being recorded, and the session map makes each keyword
            // reach the history API once per session.
            String keyword = "" + response;
            if (response != null && !AppSession.getInstance().getRecordedKeywords().containsKey(keyword)) {
                recordKeyword(HomeFragment.this, keyword);
                AppSession.getInstance().getRecordedKeywords().put(keyword, true);
            }

        }

        @Override
        public void onError(ApiError error) {
        }

        @Override
        public void onFailure(Call call, Throwable t) {
        }
    };

    public HomeFragment() {
        // Required empty public constructor
    }


    /**
     * Use this factory method to create fragment.
     *
     * @return A new instance of fragment HomeFragment.
     */
    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This cast throws ClassCastException if the host activity is not a NavigationActivity.
        this.activity = (NavigationActivity) activity;
        // onResume and onPause use this manager without a null check, so attach must come first.
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Scans the properties in order and compares keys without regard to case, so the first match
     * wins. If no key matches, it returns the empty string.
     */
    private String getPropertyValue(TrendingItem item, String key) {
        String value = "";
        for (TrendingParam param : item.getProperties()) {
            if (param.getKey().equalsIgnoreCase(key)) {
                value = param.getValue();
                break;
            }
        }

        return value;
    }

    public final String keywordParam = "keyword";

    /**
     * Closes the player before showing results unless the overlay is a PlaybackControlFragment
     * that is still playing. For example, a playing overlay keeps running and the results open
     * beside it, while a paused one is closed first. With no overlay at all, the player is left
     * alone.
     */
    public void openSearch(String keyword) {
        Fragment fragment = getOverlayFragment();
        if (fragment != null) {
            if (fragment instanceof PlaybackControlFragment) {
                if (!((PlaybackControlFragment) fragment).isPlaying()) {
                    ((NavigationActivity) getActivity()).closePlayer(null);
                }
            } else {
                ((NavigationActivity) getActivity()).closePlayer(null);
            }
        }
        ((NavigationActivity) getActivity()).openSearchResult(keyword, null);
    }

    @Override
    public void onClick(View v) {
        // Content rows share this id, and the type of the tag decides the action; a tag of any
        // other type does nothing.
        if (v.getId() == R.id.id_vodList) {
            Object item = v.getTag();
            if (item instanceof Vod) {
                Vod vod = (Vod) item;
                interactionListener.onVodSelected(vod);
            } else if (item instanceof Category) {
                Category category = (Category) item;
                showLoading();
                // For a category, requests its programs sorted by most recent and opens the first
                // entry of the returned list instead of a category page.
                ProgramRepository.getInstance().loadPrograms(category.getId(), 0, 1, ProgramRepository.SortType.Recent, new WindmillCallback() {

                    @Override
                    public void onSuccess(Object response) {
                        ProgramList programList = (ProgramList) response;
                        // A null or empty list shows the cannot-watch dialog instead. hideLoading
                        // runs on the success, error and failure paths alike, so the loading
                        // indicator is always cleared.
                        if (programList != null && programList.getData() != null && !programList.getData().isEmpty()) {
                            Vod vod = programList.getData().get(0);
                            interactionListener.onVodSelected(vod);
                        } else {
                            MainApplication.showErrorDialog(HomeFragment.this.getContext(),
                                    HomeFragment.this.getChildFragmentManager(), "",
                                    HomeFragment.this.getString(R.string.cannotWatchContent),
                                    new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                        }
                                    });
                        }
                        hideLoading();
                    }

                    @Override
                    public void onError(ApiError error) {
                        MainApplication.showError(HomeFragment.this.getContext(),
                                HomeFragment.this.getChildFragmentManager(), error);
                        hideLoading();
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        MainApplication.showNetworkErrorDialog(HomeFragment.this.getContext(), HomeFragment.this.getChildFragmentManager(), null);
                        hideLoading();
                    }
                });
            } else if (item instanceof TrendingItem) {
                // The click URL is opened first, and then the trending entry's VOD is opened.
                UrlOpener.getInstance().open(((TrendingItem) item).getClickUrl());

                openTrendingVod((TrendingItem) item);
            } else if (item instanceof Placement) {
                interactionListener.onPlacementSelected((Placement) item);
            }
        } else {
            if (v.getId() == R.id.searchLayout) {


            } else if (v.getId() == R.id.btnSearchBottom) {
                // Each of these search views must carry a non-null tag holding the keyword,
                // because toString is called on the tag directly.
                String key = v.getTag().toString();
                openSearch(key);

            } else if (v.getId() == R.id.search_bottom) {
                String key = v.getTag().toString();
                openSearch(key);

            } else if (v.getId() == R.id.imv_search_close) {
                String key = v.getTag().toString();
                openSearch(key);

            } else if (v.getId() == R.id.btnMoreBecauseWatch
                    || v.getId() == R.id.btnMoreTopPic
                    || v.getId() == R.id.btnMoreTrending) {
                // These buttons pass their tag object as the selected item, with false as the
                // second argument.
                interactionListener.onItemSelected(v.getTag(), false);

            } else if (v.getId() == R.id.btnMoreBecauseWatchTypeA
                    || v.getId() == R.id.btnMoreBecauseWatchTypeB
                    || v.getId() == R.id.btnMoreBecauseWatchTypeC) {
                interactionListener.onItemSelected(v.getTag(), false);

            } else {
                if (v.getId() == R.id.gridview_event) {
                    Object item = v.getTag();
                    if (item instanceof Placement) {
                        interactionListener.onPlacementSelected((Placement) item);
                    }
                } else {
                    if (v.getId() == R.id.title) {
                        Object item = v.getTag();
                        interactionListener.onItemSelected(item, false);
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Only inflates here. The recycler and adapter are set up later, in onActivityCreated.
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        return rootView;

    }

    private void setupRecyclerView(View rootView) {

        homeRecyclerView = rootView.findViewById(R.id.homeListView);
        // Clears the child manager's lists only while this instance has no adapter yet. The
        // adapter is rebuilt on every call, but later rebuilds leave the manager as it is.
        if (adapter == null) {
            clearFragmentManagerState(getChildFragmentManager());
        }
        adapter = new HomeContentAdapter(getChildFragmentManager(), homeRecyclerView, interactionListener, this,
                this, historyCallback);
        adapter.setItemChannelClickListener(new OnAirFragment.OnItemChannelClickListener() {

            @Override
            public void onChannelClick(ChannelProduct channelProduct) {
                // If this channel is already being cast, it shows the cast control rather than
                // restarting. Otherwise, including when channelProduct is null, it prepares and
                // starts local playback.
                if (CastManager.getInstance().isCasting() && channelProduct != null && activity.isCastingChannel(channelProduct.getChannel().getId())) {
                    activity.showCastControl();
                } else {
                    activity.preparePlayback();
                    activity.playChannel(channelProduct, null, false);
                }
            }
        });
        homeRecyclerView.setAdapter(adapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        homeRecyclerView.setLayoutManager(layoutManager);

        // Makes sure the campaign key is in ids before loadData or onResume send a request.
        setTrendLabelsId();
    }

    private void setTrendLabelsId() {
        if (!ids.contains(AppDataStore.CAMPAIGN_KEY)) {
            ids.add(AppDataStore.CAMPAIGN_KEY);
        }
    }

    // Clears the child fragment manager's internal fragment lists via reflection. The androidx
    // FragmentManager keeps no such fields (its fragments live in a FragmentStore), so a missing
    // field leaves nothing to clear.
    private void clearFragmentManagerState(FragmentManager fragmentManager) {
        try {
            Field addedField = fragmentManager.getClass().getDeclaredField("mAdded");
            addedField.setAccessible(true);
            addedField.set(fragmentManager, null);
        } catch (NoSuchFieldException e) {
            // nothing to clear
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }

        try {
            Field activeField = fragmentManager.getClass().getDeclaredField("mActive");
            activeField.setAccessible(true);
            activeField.set(fragmentManager, null);
        } catch (NoSuchFieldException e) {
            // nothing to clear
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The request result arrives later in onSuccess, while the adapter's loading is resumed at
     * once.
     */
    public void loadData() {
        AppDataStore.getInstance().requestCampaignGroups(ids, this);
        startAdapterLoading();
    }

    /**
     * Needs the adapter, which exists only after onActivityCreated.
     */
    public void stopAdapterLoading() {
        adapter.onPause();
    }

    public void startAdapterLoading() {
        adapter.onResume();
    }

    public void refreshAdapter() {
        adapter.refreshLandList();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupRecyclerView(rootView);

        // Applies the current cast-control state directly, because the receiver is registered only
        // in onResume and would not have seen an earlier visibility change.
        if (CastManager.getInstance().isCasting() && activity.isCastControlVisible()) {
            activity.marginViewWhenDisplayCastControl(rootView);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void addSearchHistory(String query) {
        // Null queries are ignored, so no history call is made.
        if (query == null) {
            return;
        }
        ApiClient.getInstance().addSearchHistory(query);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the IME search action submits, and a query that is blank after trimming is dropped.
        // Returning true consumes every editor action, including the ones that are not search.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            String query = v.getText().toString().trim();
            if (!"".equals(query)) {
                interactionListener.onQuerySubmitted(query);
            }
        }
        return true;
    }

    @Override
    public void onSuccess(Object response) {
        activity.dismissLoading();
        // Home is marked as loaded for any successful response, but only a CampaignGroupRes
        // redraws the adapter.
        EmployeeCodeStore.getInstance().setHomeLoaded(true);
        if (response instanceof CampaignGroupRes) {
            Logger.log(this, "call onSuccess CampaignGroupRes");
            adapter.notifyDataSetChanged();
        }
        activity.setProgressVisible(false);
    }

    @Override
    public void onError(ApiError error) {
        // The progress indicator is hidden on all three callbacks. Only an API error shows a
        // message, while a network failure is silent.
        activity.setProgressVisible(false);
        MainApplication.showError(getContext(), getChildFragmentManager(), error);
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        activity.setProgressVisible(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        broadcastManager.unregisterReceiver(castReceiver);

        AppSession.getInstance().setHomeVisible(false);

        if (adapter != null) {
            adapter.releasePromotionHolder();
        }
        Logger.log((Object) "TAG", "TAG HomeFragment onPause ");

    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.log((Object) "TAG", "TAG HomeFragment onResume ");
        AppSession.getInstance().setHomeVisible(true);

        // With nothing cached it requests the campaign groups. Otherwise it refreshes the home
        // data and redraws from the cached groups at once.
        if (AppDataStore.getInstance().getCampaignGroups() == null) {
            AppDataStore.getInstance().requestCampaignGroups(ids, this);
        } else {
            AppDataStore.getInstance().refreshHomeData();
            adapter.notifyDataSetChanged();
        }

        // The landing list is refreshed on every resume, whichever branch ran above.
        refreshAdapter();
        IntentFilter filter = new IntentFilter();
        filter.addAction("CAST_CONTROL_GONE");
        filter.addAction("CAST_CONTROL_VISIBLE");
        filter.addAction("CAST_CONNECT");
        // The filter's three actions are exactly the ones castReceiver handles.
        broadcastManager.registerReceiver(castReceiver, filter);
        activity.setProgressVisible(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        broadcastManager.unregisterReceiver(castReceiver);
        Logger.log((Object) "TAG", "TAG HomeFragment ondestroy ");
    }


    /**
     * Static entry point for historyCallback, which forwards the keyword to the fragment's
     * null-guarded addSearchHistory.
     */
    public static void recordKeyword(HomeFragment fragment, String keyword) {
        fragment.addSearchHistory(keyword);
    }
}
