/*
 * Shows VOD search results (movies, TV shows and video groups) in a grid and opens the item the
 * user picks. Data arrives through newInstance or setData as pendingData and is bound when
 * onCreateView resets isLoading and calls loadData. bindResults merges the three categories into
 * the adapter, or shows an empty message, and reports their summed totals to resultListener. A
 * clicked Vod goes straight to contentListener; a clicked Category first loads its programs and
 * opens the first one. requestSearchVod fetches a page from the search service, binds it and then
 * forwards success to the given callback.
 */
package app.home.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.Category;
import com.belretra.viettelottcommons.resource.SearchCategoryBase;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.resource.response.ProgramList;
import com.belretra.viettelottcommons.resource.response.SearchResultRes;
import com.belretra.viettelphone.MainApp;
import com.belretra.viettelphone.listener.GetSearchResultListener;
import com.belretra.viettelphone.listener.ScrollCallback;
import com.belretra.viettelphone.onme.R;

import java.util.ArrayList;

import app.home.adapter.ContentGridAdapter;
import app.remote.ProgramRepository;
import app.remote.SearchService;
import app.datetime.Logger;
import app.core.common.application.MainApplication;
import app.base.common.tracking.analytics.AnalyticsTracker;

import retrofit2.Call;

public class SearchVodFragment extends BaseFragment implements WindmillCallback, ScrollCallback, AdapterView.OnItemClickListener {

    public static final String TAG = "SearchVodFragment";

    public static final String CLASS_NAME = SearchVodFragment.class.getName();

    public TextView emptyTextView;

    public boolean needsReload;
    public Object pendingData = null;
    public boolean isLoading;
    public boolean hasMore;

    public ContentGridAdapter adapter = null;
    public GridView gridView = null;

    public GetSearchResultListener resultListener;
    /**
     * Offset sent by requestSearchVod. loadMore sets it to the adapter's item count, so 24 shown
     * items make the next request start at 24.
     */
    public int page = 0;
    public int total = 0;
    public String category = null;
    public String keyword;
    public String query;
    public boolean hasNextPage = true;
    public boolean firstLoad = true;

    public void showEmptyMessage(String text) {
        emptyTextView.setVisibility(View.VISIBLE);
        emptyTextView.setText(text);
    }


    public static SearchVodFragment newInstance(Object data) {
        SearchVodFragment fragment = new SearchVodFragment();
        fragment.setData(data);
        return fragment;
    }

    @Override
    public void loadMore() {
        Logger.log("SearchVodFragment", "needLoading");

        // Only updates the offset and calls loadData, which rebinds pendingData only while
        // isLoading is false.
        page = adapter.getItemCount();
        loadData();
    }


    /**
     * isLoading is cleared only by onCreateView, the WindmillCallback methods and the
     * requestSearchVod error paths. After pendingData is bound, later calls return at once until
     * one of those runs.
     */
    public void loadData() {
        if (isLoading) {
            return;
        }

        isLoading = true;

        Object data = pendingData;

        if (data != null) {
            // pendingData must be a SearchResultRes; any other non-null object makes this cast
            // throw.
            SearchResultRes res = (SearchResultRes) pendingData;

            bindResults(res);

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_search_vod_result, container, false);

        View btnScrollTop = rootView.findViewById(R.id.btnScrollTop);
        btnScrollTop.setVisibility(View.GONE);

        emptyTextView = rootView.findViewById(R.id.emptyTextview);
        gridView = rootView.findViewById(R.id.contentsSearchGridView);

        // Each new view gets a fresh adapter that shows series titles, which is why pendingData is
        // bound again below.
        adapter = new ContentGridAdapter(inflater);
        adapter.setShowSeriesTitle(true);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        gridView.setOnScrollListener(new ScrollHandler(this));

        // A new view has a new, empty adapter, so the pending data is bound again.
        isLoading = false;
        loadData();

        return rootView;
    }

    private void bindResults(SearchResultRes searchResult) {
        // The array order sets the grid order: with 2 movies and 3 TV shows, the movies come first
        // and then the shows.
        String[] types = {"movie", "tvshow", "vgroup"};
        int total = 0;
        ArrayList<Object> items = new ArrayList<>();
        for (String type : types) {
            SearchCategoryBase categoryResult = searchResult.getSearchResult(type);
            if (categoryResult != null && categoryResult.getData() != null) {
                // Each category's reported total is added before its list is checked, so a movie
                // total of 40 with 20 items and an empty TV show list with total 5 report 45.
                total += categoryResult.getTotal();
                ArrayList<?> data = (ArrayList<?>) categoryResult.getData();
                if (data.isEmpty()) {
                    continue;
                }
                items.addAll(data);
            }
        }

        if (!items.isEmpty()) {
            adapter.addItems(items, true, null);
        } else {
            showEmptyMessage(getString(R.string.empty_message_search_result));
        }
        // The listener hears the total even when the grid shows the empty message.
        if (this.resultListener != null) resultListener.onSearchResult(total);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Null items are ignored. Only Vod and Category items lead anywhere; a Vod sets the
        // analytics source and goes to contentListener.
        Object obj = adapter.getItem(position);
        if(obj == null) return;

        if(obj instanceof Vod) {
            AnalyticsTracker.getInstance().setSource("VC_OTT");
            contentListener.onVodSelected((Vod) obj);
        } else if(obj instanceof Category) {
            Category category = (Category)obj;
            // Loads the category's programs from offset 0 with the app's default sort and opens
            // the first one, marked as a search VOD. An empty or missing list shows the empty-VOD
            // dialog instead.
            ProgramRepository.getInstance().loadPrograms(category.getId(), 0, MainApp.defaultSort, new WindmillCallback() {
                @Override
                public void onSuccess(Object data) {
                    if (!isAdded()) return;
                    ProgramList programList = (ProgramList)data;

                    if (programList.getData() != null && !programList.getData().isEmpty()) {
                        Vod vod  = programList.getData().get(0);
                        vod.setSearchVod(true);
                        AnalyticsTracker.getInstance().setSource("VC_OTT");
                        contentListener.onVodSelected(vod);
                    } else {
                        MainApplication.showEmptyVodListDialog(SearchVodFragment.this.getContext(), getChildFragmentManager(), null);
                    }
                    // While the fragment is added, the loading indicator is hidden on every
                    // outcome.
                    hideLoading();
                }

                @Override
                public void onError(ApiError error) {
                    if (!isAdded()) return;
                    MainApplication.showError(SearchVodFragment.this.getContext(), getChildFragmentManager(), error);
                    hideLoading();
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    if (!isAdded()) return;
                    MainApplication.showNetworkErrorDialog(SearchVodFragment.this.getContext(), getChildFragmentManager(), null);
                    hideLoading();
                }

            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Only records the latest totalItemCount; it never calls loadMore.
     */
    public class ScrollHandler implements AbsListView.OnScrollListener {
        public ScrollCallback callback = null;

        public int totalItemCount = 0;

        public ScrollHandler(ScrollCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case SCROLL_STATE_IDLE:
                    int lastItem = view.getLastVisiblePosition();
                    break;
                case SCROLL_STATE_FLING:
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            this.totalItemCount = totalItemCount;
        }
    }

    /**
     * Binding has already happened in the requestSearchVod wrapper before this runs, so success
     * only hides loading and clears isLoading.
     */
    @Override
    public void onSuccess(Object data) {
        hideLoading();
        isLoading = false;
    }

    /**
     * On error, further loading and the first-load state are turned off before the dialog is
     * shown.
     */
    @Override
    public void onError(ApiError error) {
        hideLoading();
        firstLoad = false;

        hasMore = false;
        isLoading = false;

        MainApplication.showError(getContext(), getChildFragmentManager(), error);
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        hideLoading();
        firstLoad = false;

        hasMore = false;
        isLoading = false;

        MainApplication.showNetworkErrorDialog(getContext(), getChildFragmentManager(), null);
    }

    /**
     * Only stores the data. Nothing is bound until loadData runs with isLoading false.
     */
    public void setData(Object data) {
        pendingData = data;
        needsReload = false;
    }

    public void setResultListener(GetSearchResultListener listener) {
        resultListener = listener;
    }

    /**
     * Searches only the movie, vgroup and tvshow types, optionally filtered by movieCategory,
     * starting at the current page offset. On success it stores the hit total, binds the page and
     * then calls callback, which must not be null. Errors only clear isLoading and are not
     * forwarded to callback.
     */
    public void requestSearchVod(String query, String movieCategory, final WindmillCallback callback) {
        SearchService.getInstance().search(query, "movie,vgroup,tvshow", movieCategory, null, page, SearchService.PAGE_SIZE,
                new WindmillCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        SearchResultRes res = (SearchResultRes)data;
                        // The field total holds the server's hit count. It differs from the local
                        // per-category sum that bindResults reports.
                        total = res.getHits().getTotal();
                        bindResults(res);

                        callback.onSuccess(data);
                    }

                    @Override
                    public void onError(ApiError error) {
                        isLoading = false;
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        isLoading = false;
                    }
                });
    }
}
