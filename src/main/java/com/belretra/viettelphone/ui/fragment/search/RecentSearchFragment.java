/*
 * Displays a titled vertical list of recent search strings and lets the user pick one or clear the
 * history. The host must call setRecentSearches before onActivityCreated, because the list is
 * handed to the adapter only once, after initViews binds the layout inflated in onCreateView. A
 * tapped row's string is passed to onSuccess of the WindmillCallback given to setCallback. The
 * delete button asks SearchService to clear the history and then invokes the listener from
 * setClickListener with a null view. Both setters must run before the user interacts, because the
 * handlers call them directly.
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
import com.belretra.viettelottcommons.widget.FontTextView;
import com.belretra.viettelphone.onme.R;

import java.util.ArrayList;

import retrofit2.Call;

public class RecentSearchFragment extends Fragment {
    public View rootView;
    public FontTextView titleView;
    public RecyclerView recyclerView;
    public ImageView deleteButton;
    public Adapters adapter;
    /**
     * Starts empty. setRecentSearches replaces it with the caller's list, which may be null.
     */
    public ArrayList<String> recentSearches = new ArrayList<>();
    public View.OnClickListener clickListener;
    public WindmillCallback callback;


    private void initViews(View view) {
        titleView = view.findViewById(R.id.txtTitle);
        titleView.setText(getResources().getString(R.string.searchRecent));

        recyclerView = view.findViewById(R.id.recycleView);
        LinearLayoutManager mLayoutManagerBanner = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManagerBanner);
        // With nested scrolling off, the list moves with an enclosing scrolling parent instead of
        // scrolling on its own.
        recyclerView.setNestedScrollingEnabled(false);

        adapter = new Adapters();
        // A picked search is reported through the success path of the outer callback, with the
        // row's string as the result.
        adapter.setCallback(new Adapters.onClickItemListerner() {

            @Override
            public void onItemClick(String value) {
                callback.onSuccess(value);
            }
        });
        recyclerView.setAdapter(adapter);

        deleteButton = view.findViewById(R.id.imvDelete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteRecentSearches();
            }
        });
    }

    /**
     * A null list is skipped and the adapter keeps its own empty list, so only the title and
     * delete button show.
     */
    private void loadRecentSearches() {
        if (recentSearches != null) {
            adapter.setItems(recentSearches);
        }
    }

    /**
     * Errors and failures from clearHistory are ignored, so the listener fires only after a
     * successful clear. Because it receives a null view, the listener cannot use its argument.
     */
    public void deleteRecentSearches() {
        SearchService.getInstance().clearHistory(new WindmillCallback() {
            @Override
            public void onSuccess(Object o) {
                clickListener.onClick(null);
            }

            @Override
            public void onError(ApiError error) {
            }

            @Override
            public void onFailure(Call call, Throwable t) {
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The views are looked up here from rootView, which onCreateView stored, so initViews must
        // run after onCreateView and before loadRecentSearches fills the adapter.
        initViews(rootView);
        loadRecentSearches();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.top_key_seach_fragment, container, false);
        return rootView;
    }

    public void setCallback(WindmillCallback callback) {
        this.callback = callback;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setRecentSearches(ArrayList<String> recentSearches) {
        this.recentSearches = recentSearches;
    }

    public static class SearchItemViewHolder extends RecyclerView.ViewHolder {
        public FontTextView titleView;

        public SearchItemViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.txtSearch);
        }
    }

    /**
     * Starts with its own empty list so getItemCount returns zero before any items arrive.
     */
    public static class Adapters extends RecyclerView.Adapter<SearchItemViewHolder> {
        public ArrayList<String> items;
        public onClickItemListerner listener;
        public Context context;

        public Adapters() {
            items = new ArrayList<>();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }


        public void setCallback(onClickItemListerner listener) {
            this.listener = listener;
        }

        /**
         * Keeps the caller's list itself, not a copy, and rebinds every row. Later changes to that
         * list appear only after another notify.
         */
        public void setItems(ArrayList<String> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        public interface onClickItemListerner {
            void onItemClick(String value);
        }

        @Override
        public SearchItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            context = viewGroup.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            View itemView = inflater.inflate(R.layout.item_top_key_adapter, viewGroup, false);
            return new SearchItemViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(SearchItemViewHolder holder, final int position) {
            holder.titleView.setText(items.get(position));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click reads the string at the position captured when the row was bound.
                    listener.onItemClick(items.get(position));
                }
            });
        }
    }
}
