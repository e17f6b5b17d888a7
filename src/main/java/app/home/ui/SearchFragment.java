/*
 * Searches for a keyword, or shows a result that is already loaded, inside NavigationActivity and
 * hands a non-empty result to a SearchTabsFragment. The keyword or result may be set before or
 * after the view exists. initViews first makes sure channels are loaded, then calls search, which
 * reuses searchResult or requests a fresh search with this fragment as the callback. onSuccess
 * filters the result and passes it to showSearchResults, which picks the opening tab or shows a
 * toast. A local broadcast receiver, registered in onResume and unregistered in onPause, adjusts
 * margins for the cast control. navigationActivity is set in onAttach and broadcastManager in
 * initViews, so both exist before onResume uses them.
 */
package app.home.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.manager.ChannelManager;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.Campaigns;
import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelottcommons.resource.Path;
import com.belretra.viettelottcommons.resource.Reservation;
import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.resource.ads.Placement;
import com.belretra.viettelottcommons.resource.response.SearchResultRes;
import com.belretra.viettelottcommons.widget.FontTextView;
import com.belretra.viettelphone.listener.OnFragmentInteractionListener;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.ui.activity.NavigationActivity;

import app.search.tabs.SearchTabsFragment;
import app.support.CastManager;
import app.support.ReservationManager;
import app.datetime.Logger;
import app.catchup.schedule.ChannelPlaybackFragment;
import app.remote.SearchService;
import app.menu.SearchRouteImpl;
import app.core.common.application.MainApplication;
import app.base.common.tracking.analytics.AnalyticsTracker;

import retrofit2.Call;

public class SearchFragment extends BaseFragment implements WindmillCallback, View.OnClickListener, OnFragmentInteractionListener, TextView.OnEditorActionListener {
    /**
     * Uses ChannelPlaybackFragment's simple name, so this fragment's log lines appear under that
     * name.
     */
    public final String tag = ChannelPlaybackFragment.class.getSimpleName();
    public static final String RESULT_KEY = "result";
    public FontTextView wordTextView;
    public ImageView deleteButton;
    public ImageView closeButton;
    public boolean initialized;
    public View rootView;
    public SearchResultRes searchResult;
    public View.OnClickListener deleteClickListener;
    public NavigationActivity navigationActivity;
    public LocalBroadcastManager broadcastManager = null;

    public String keyword = null;

    /**
     * The four actions handled here are the ones added to the filter in onResume. The receiver
     * only hears them while the fragment is resumed.
     */
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.logObject(tag, "Channel Activity BroadcastReceiver action " + action);

            if ("MainActivityKey.REFRESH_DATA".equals(action)) {

            } else if (ReservationManager.ACTION_RESERVATION.equals(action)) {
                Logger.logObject(tag, "Channel Activity BroadcastReceiver");

                Reservation reservation = (Reservation) intent.getParcelableExtra(Reservation.class.getName());
                setContent(reservation);

            } else if ("CAST_CONTROL_GONE".equals(action)) {
                // Cast-control broadcasts move the root view's margin so the results are not
                // covered when the control shows or hides.
                navigationActivity.reMoveMarginViewGoneCastControl(rootView);
            } else if ("CAST_CONTROL_VISIBLE".equals(action)) {
                navigationActivity.marginViewWhenDisplayCastControl(rootView);
            }
        }
    };


    public SearchFragment() {
        // Required empty public constructor
    }

    public void setDeleteClickListener(View.OnClickListener listener) {
        deleteClickListener = listener;
    }

    /**
     * The result must carry params, since the keyword comes from their q value. The label is
     * refreshed now only if the view exists; otherwise initViews shows it later.
     */
    public void setSearchResult(SearchResultRes result) {
        searchResult = result;
        keyword = searchResult.getParams().getQ();

        // The keyword is shown wrapped in quotes, so cats is displayed as "cats".
        if (wordTextView != null) wordTextView.setText("\"" + keyword + "\"");
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;

        if (wordTextView != null) wordTextView.setText("\"" + keyword + "\"");
    }

    /**
     * A String sets the keyword and clears searchResult, so the next search() sends a request. A
     * SearchResultRes takes its keyword from its own params. Null and any other type are ignored.
     */
    public void setContent(Object data) {
        if (data == null) return;

        if (data instanceof String) {
            keyword = (String) data;
            searchResult = null;

            if (wordTextView != null) wordTextView.setText("\"" + keyword + "\"");

        } else if (data instanceof SearchResultRes) {
            searchResult = (SearchResultRes) data;
            keyword = searchResult.getParams().getQ();

            if (wordTextView != null) wordTextView.setText("\"" + keyword + "\"");

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.activity_search, container, false);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        initViews();

        return rootView;
    }

    public void initViews() {
        wordTextView = rootView.findViewById(R.id.txtWord);
        if (keyword != null) {
            wordTextView.setText("\"" + keyword + "\"");
        }

        deleteButton = rootView.findViewById(R.id.imvDelete);
        deleteButton.setOnClickListener(this);
        closeButton = rootView.findViewById(R.id.imvClose);
        closeButton.setOnClickListener(this);


        // broadcastManager is first assigned here, using the activity set in onAttach. onResume,
        // onPause and onDestroy all call it, so they depend on this having run.
        initialized = true;
        broadcastManager = LocalBroadcastManager.getInstance(navigationActivity);
        // If channels are already loaded, a stored result is shown unfiltered. Otherwise the
        // channels are loaded first and the stored result is filtered with filterAllContents
        // before display.
        if (ChannelManager.getInstance().isLoaded()) {
            search(false);
        } else {
            ChannelManager.getInstance().loadChannels(new WindmillCallback() {
                @Override
                public void onSuccess(Object data) {
                    search(true);
                }

                @Override
                public void onError(ApiError error) {
                    // Errors after the fragment is detached are dropped. Dismissing the dialog
                    // leaves the search page through a back press.
                    if (!isAdded()) return;
                    MainApplication.showApiAlertDialog(getContext(), getChildFragmentManager(), error, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            getActivity().onBackPressed();
                        }
                    });
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    if (!isAdded()) return;
                    MainApplication.showNetworkErrorDialog(getContext(), getChildFragmentManager(), new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            getActivity().onBackPressed();
                        }
                    });
                }
            });
        }
    }

    /**
     * A stored result takes precedence over the keyword. With neither set, nothing happens and no
     * request is sent.
     */
    public void search(boolean filter) {
        if (searchResult != null) {
            if (filter) searchResult.filterAllContents();
            showSearchResults(searchResult);
        } else if (keyword != null) {
            requestSearch(keyword, this);
        }
    }

    /**
     * Calls cancel on the shared service before searching. The user type is set on the route to
     * "user" and read back, and the first page (offset 0, PAGE_SIZE items) is requested.
     */
    public void requestSearch(String query, WindmillCallback callback) {
        SearchService.getInstance().cancel();
        SearchRouteImpl searchRouteImpl = SearchRouteImpl.getInstance();
        searchRouteImpl.setQuery("user");
        String userType = searchRouteImpl.getQuery();
        SearchService.getInstance().search(query, null, null, userType, 0, SearchService.PAGE_SIZE, callback);
    }

    /**
     * Replaces the activity's searchFrame through the activity's fragment manager, without a
     * back-stack entry. The type argument is not used.
     */
    public void showResultFragment(String type, SearchResultRes result, int tab) {
        SearchTabsFragment fragment = SearchTabsFragment.newInstance(result, tab);
        FragmentManager fm = navigationActivity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.searchFrame, fragment);
        ft.commitAllowingStateLoss();
    }

    /**
     * Stays on the search page or switches to the search result page.
     */
    private void showSearchResults(SearchResultRes result) {
        // Each group is checked only while no earlier group matched, so the order is VOD (tvshow,
        // vgroup and movie summed), then catchup, schedule and channel. For example, 0 VOD, 3
        // catchup and 5 channel results open TAB_CATCHUP.
        int tab = -1;
        boolean resultExists = false;

        int searchResultSize = result.getSearchResultSize("tvshow")
                + result.getSearchResultSize("vgroup")
                + result.getSearchResultSize("movie");

        if (searchResultSize > 0) {
            tab = SearchTabsFragment.TAB_VOD;
            resultExists = true;
        }

        if (!resultExists && result.getSearchResultSize("catchup") > 0) {
            if (tab == -1) {
                tab = SearchTabsFragment.TAB_CATCHUP;
            }
            resultExists = true;
        }
        if (!resultExists && result.getSearchResultSize("schedule") > 0) {
            if (tab == -1) {
                tab = SearchTabsFragment.TAB_SCHEDULE;
            }
            resultExists = true;
        }

        if (!resultExists && result.getSearchResultSize("channel") > 0) {
            if (tab == -1) {
                tab = SearchTabsFragment.TAB_CHANNEL;
            }
            resultExists = true;
        }

        // With no results, the toast appears only for a non-empty keyword, so an empty result for
        // a null or blank keyword is silent.
        if (resultExists) {
            showResultFragment(SearchTabsFragment.class.getName(), result, tab);
        } else if (keyword != null && keyword.length() > 0) {

            MainApplication.makeToast(navigationActivity, getString(R.string.search_text), getString(R.string.empty_message_search_result), true).show();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        navigationActivity = (NavigationActivity) activity;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The receiver is registered only later, in onResume, so a cast control that is already
        // visible is handled here directly.
        if (CastManager.getInstance().isConnected() && navigationActivity.isCastControlVisible()) {
            navigationActivity.marginViewWhenDisplayCastControl(rootView);
        }
    }

    /**
     * Close shuts and resets the activity's search state before going back. Delete first notifies
     * deleteClickListener, then clears the input and goes back.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imvClose:
                ((NavigationActivity) getActivity()).closeSearchView();
                ((NavigationActivity) getActivity()).resetSearchState();
                getActivity().onBackPressed();
                break;
            case R.id.imvDelete:
                if (deleteClickListener != null) deleteClickListener.onClick(v);
                ((NavigationActivity) getActivity()).clearSearchInput();
                getActivity().onBackPressed();
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The text is trimmed, so "  " becomes empty and sends no request. The keyword field is
        // not updated here. The method returns true for every action, so no editor action passes
        // on to default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            String searchWord = v.getText().toString().trim();
            if (!"".equals(searchWord)) {
                requestSearch(searchWord, this);
            }

            return true;
        }
        return true;
    }

    /**
     * Unregisters again after onPause already did, using the same manager set in initViews.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        broadcastManager.unregisterReceiver(receiver);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        broadcastManager.unregisterReceiver(receiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("MainActivityKey.REFRESH_DATA");
        filter.addAction(ReservationManager.ACTION_RESERVATION);
        filter.addAction("CAST_CONTROL_GONE");
        filter.addAction("CAST_CONTROL_VISIBLE");
        broadcastManager.registerReceiver(receiver, filter);

    }

    @Override
    public void onItemSelected(Object obj, boolean isWalkOn) {
        Log.e("onClick", "ok");
    }

    @Override
    public void onSuccess(Object data) {
        // A result that arrives after the search page was closed is dropped.
        if (!isAdded()) return;
        // The data must be a SearchResultRes. It is filtered before the tab choice, so the counts
        // in showSearchResults are counts after filtering.
        hideLoading();
        SearchResultRes result = (SearchResultRes) data;
        result.filterAllContents();
        showSearchResults(result);
    }

    @Override
    public void onError(ApiError error) {
        // The loading indicator is always hidden, but the error is shown only when a non-empty
        // keyword is set.
        hideLoading();
        if (keyword != null && !keyword.isEmpty())
            MainApplication.showError(navigationActivity, navigationActivity.getSupportFragmentManager(), error);
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        hideLoading();
        if (keyword != null && !keyword.isEmpty())
            MainApplication.showNetworkErrorDialog(navigationActivity, navigationActivity.getSupportFragmentManager(), null);
    }

    /**
     * These selection callbacks do nothing on this page.
     */
    @Override
    public void onQuerySubmitted(String query) {

    }

    @Override
    public void onScheduleSelected(Schedule schedule) {

    }

    @Override
    public void onVodSelected(Vod vod) {
        // Tags the VOD with the "search/enter" path and the program's id, and sets the analytics
        // source, before the activity opens it. getProgram must not be null.
        vod.setPath(new Path("search/enter", vod.getProgram().getId(), null));
        AnalyticsTracker.getInstance().setSource("search/enter");
        ((NavigationActivity) getActivity()).showVodContent(vod);
    }

    @Override
    public void onChannelProductSelected(ChannelProduct channelProduct) {

    }

    @Override
    public void onCampaignSelected(Campaigns campaign) {

    }

    @Override
    public void onPlacementSelected(Placement placement) {

    }
}
