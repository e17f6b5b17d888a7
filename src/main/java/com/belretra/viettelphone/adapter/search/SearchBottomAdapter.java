/*
 * Shows search suggestions in a RecyclerView, one row per string in items, with the start of each
 * row colored to mark the typed query. setItems replaces the rows and the query together and
 * refreshes the whole list. Each bind installs a click handler that puts the row's text in the
 * clicked view's tag before passing that view to OnItemClickListener.
 */
package com.belretra.viettelphone.adapter.search;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belretra.viettelphone.onme.R;

public class SearchBottomAdapter extends RecyclerView.Adapter {

    public static final int SUGGEST_CODE = 101;

    public String[] items;
    public String query;

    public OnItemClickListener listener;

    public SearchBottomAdapter(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Items and query are both stored before notifyDataSetChanged so that every rebind sees the
     * pair together. A null items array shows an empty list.
     */
    public void setItems(String[] items, String query) {
        this.query = query;
        this.items = items;
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        }

        return items.length;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,
                                 int position) {
        SuggestViewHolder suggestViewHolder = (SuggestViewHolder) holder;
        // The plain string is set first so that highlightQuery can read it back from the view and
        // wrap it in a span.
        String text = items[position];
        suggestViewHolder.textView.setText(text);
        highlightQuery(suggestViewHolder.textView, query);
        // The click value is read from the view's text. After highlighting, that text holds the
        // same characters as items[position], because toString drops the span.
        SuggestViewHolder.bind(suggestViewHolder, suggestViewHolder.textView.getText().toString(), listener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View itemView = layoutInflater.inflate(R.layout.adapter_search_bottom, parent, false);
        return new SuggestViewHolder(itemView);
    }

    // Colors the first query.length() characters of the shown text
    private void highlightQuery(TextView textView, String query) {
        if (query == null) {
            return;
        }

        String text = textView.getText().toString();
        // The span runs from index 0 to the query's length, so the query is expected to be a
        // prefix of the suggestion. With query "ab" and text "abc", only "ab" is colored.
        int endIndex = query.length();
        ForegroundColorSpan span = new ForegroundColorSpan(Color.rgb(0, 196, 191));
        Spannable spannable = new SpannableString(text);
        spannable.setSpan(span, 0, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannable);
    }

    public static final class SuggestViewHolder extends RecyclerView.ViewHolder {

        public View itemView;
        public TextView textView;

        public SuggestViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            textView = itemView.findViewById(R.id.txt_suggest);
        }

        public static void bind(SuggestViewHolder viewHolder, String value, OnItemClickListener listener) {
            viewHolder.setClickListener(value, listener);
        }

        private void setClickListener(String value, OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The value travels in the view tag because OnItemClickListener receives only
                    // the View.
                    v.setTag(value);
                    listener.onItemClick(v);
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view);
    }
}
