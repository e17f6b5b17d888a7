/*
 * Shows a list of popular search keywords and reports a tapped keyword to a callback supplied by
 * the caller. The layout is inflated with its delete icon hidden. onActivityCreated then binds the
 * views and builds the adapter before asking the shared SearchService for popular keywords,
 * because the response handlers write to those fields. A non-empty result shows the list, title
 * and divider and hands the query strings to the adapter, while an error, failure or empty result
 * hides all three. Tapping a row passes its keyword string to the callback's onSuccess.
 */
package com.belretra.viettelphone.ui.fragment.search;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.remote.SearchService;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.SearchPopularWord;
import com.belretra.viettelottcommons.resource.response.SearchKeywordListRes;
import com.belretra.viettelottcommons.widget.FontTextView;
import com.belretra.viettelphone.onme.R;

import java.util.ArrayList;

import retrofit2.Call;

public class TopKeyWordSearchFragment extends Fragment {
    public RecyclerView recyclerView;
    public View rootView;
    public FontTextView titleText;
    public View divider;
    public WindmillCallback callback;

    public Adapters adapter;


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views and the adapter must exist before the request starts, because every response
        // handler writes to these fields.
        bindViews(rootView);
        fetchTopKeywords();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.top_key_seach_fragment, container, false);
        ImageView imvDelete = rootView.findViewById(R.id.imvDelete);
        imvDelete.setVisibility(View.GONE);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Cancels the pending keyword request when the view goes away; handlers that still arrive
        // are stopped by their getView() checks.
        SearchService.getInstance().cancel();
        super.onDestroyView();
    }

    private void fetchTopKeywords() {
        requestTopKeywords();
    }

    private void requestTopKeywords() {

        SearchService.getInstance().cancel();

        SearchService.getInstance().getPopularKeywords(new WindmillCallback() {
            @Override
            public void onError(ApiError error) {
                // A null view means onDestroyView has run and the bound views belong to a
                // discarded layout, so the result is dropped.
                if (getView() == null) return;
                recyclerView.setVisibility(View.GONE);
                titleText.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                if (getView() == null) return;
                recyclerView.setVisibility(View.GONE);
                titleText.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(Object response) {
                if (getView() == null) return;
                SearchKeywordListRes mResponse = (SearchKeywordListRes) response;
                // The size of the returned data picks the branch: three entries show the title,
                // divider and a three-row list, while zero entries hide all three, just as an
                // error does.
                if(mResponse.getData().size()>0){
                    recyclerView.setVisibility(View.VISIBLE);
                    titleText.setVisibility(View.VISIBLE);
                    divider.setVisibility(View.VISIBLE);
                    ArrayList<SearchPopularWord> keywords = mResponse.getData();
                    adapter.updateKeywords(extractQueries(keywords));

                }else {
                    recyclerView.setVisibility(View.GONE);
                    titleText.setVisibility(View.GONE);
                    divider.setVisibility(View.GONE);
                }

            }
        });
    }

    /**
     * Must be set before any row is tapped, because the row click handler calls it without a null
     * check.
     */
    public void setCallback(WindmillCallback callback){
        this.callback = callback;
    }

    private void bindViews(View view) {
        divider = view.findViewById(R.id.line);
        titleText = view.findViewById(R.id.txtTitle);
        titleText.setText(getResources().getString(R.string.top5searchKey));
        recyclerView = view.findViewById(R.id.recycleView);
        LinearLayoutManager linearLayoutManager =
                new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Nested scrolling is turned off so the list does not scroll on its own inside a scrolling
        // parent.
        recyclerView.setNestedScrollingEnabled(false);
        adapter = new Adapters();
        // Row taps are forwarded as the success payload of the fragment's callback, with the
        // keyword string as the response object.
        adapter.setCallback(new Adapters.onClickItemListerner() {
            @Override
            public void onItemClick(String keyword) {
                callback.onSuccess(keyword);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Keeps the server order, one query per entry; an empty input gives an empty list.
     */
    private ArrayList<String> extractQueries(ArrayList<SearchPopularWord> keywords) {
        ArrayList<String> queries = new ArrayList<>();
        for (SearchPopularWord keyword : keywords) {
            queries.add(keyword.getQuery());
        }
        return queries;
    }

    /**
     * Adapter over plain keyword strings; updateKeywords swaps in a new list and redraws every
     * row.
     */
    public static class Adapters extends RecyclerView.Adapter<KeywordViewHolder> {
        public ArrayList<String> keywords = new ArrayList<>();
        public onClickItemListerner listener;

        public Context context;

        @Override
        public int getItemCount() {
            return keywords.size();
        }

        public void setCallback(onClickItemListerner call) {
            this.listener = call;

        }

        public static interface onClickItemListerner {
            void onItemClick(String keyword);
        }

        public void updateKeywords(ArrayList<String> keywords) {

            // Keeps the caller's list itself rather than a copy, so the list built by
            // extractQueries becomes the adapter's backing data.
            this.keywords = keywords;
            notifyDataSetChanged();
        }

        @Override
        public KeywordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Remembers the parent's context and inflates one row layout per holder.
            context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.item_top_key_adapter, parent, false);
            return new KeywordViewHolder(view);
        }

        @Override
        public void onBindViewHolder(KeywordViewHolder holder, final int position) {
            holder.keywordText.setText(keywords.get(position));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is fixed when the row is bound, but the keyword is looked up in
                    // whatever list the adapter holds at click time.
                    listener.onItemClick(keywords.get(position));
                }
            });
        }
    }

    /**
     * Holds the row's text view so binding does not search the layout each time.
     */
    public static class KeywordViewHolder extends RecyclerView.ViewHolder {
        public FontTextView keywordText;

        public KeywordViewHolder(View itemView) {
            super(itemView);
            keywordText = itemView.findViewById(R.id.txtSearch);
        }
    }
}
