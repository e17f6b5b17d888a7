/*
 * Lists search keywords in a list view through ObjectArrayAdapter, either as plain rows or as
 * ranked rows that also show a numbered rank image. getView reuses row views through a
 * RecentViewHolder kept in each row's tag, sets the keyword, and colors the part matching the
 * inherited label used as the query. It then rebinds the row click so OnItemClickListener gets the
 * keyword string. setMode only changes the field, and rows pick up the new mode the next time they
 * are drawn.
 */
package com.belretra.viettelphone.adapter.search;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.adapter.ObjectArrayAdapter;

import com.belretra.viettelphone.onme.R;

public class SearchRecentAdapter extends ObjectArrayAdapter<String> {

    public static final int MODE_PLAIN = 0;
    public static final int MODE_RANKED = 1;

    public int mode = MODE_PLAIN;
    /**
     * Holds one image per rank, indexed by row position, so ranked mode covers at most five rows.
     */
    public int[] rankImages = new int[]{
            R.drawable.img_top1,
            R.drawable.img_top2,
            R.drawable.img_top3,
            R.drawable.img_top4,
            R.drawable.img_top5,
    };

    public int itemLayout;

    /**
     * Holds the holder of the row last built or reused in getView; each call overwrites it.
     */
    public RecentViewHolder holder;

    public OnItemClickListener listener;

    public SearchRecentAdapter(LayoutInflater inflater, int itemLayout, OnItemClickListener listener) {
        super(inflater);
        this.itemLayout = itemLayout;
        this.listener = listener;
    }

    // Colors the first query.length() characters of the shown text
    private void highlightText(TextView textView, String query) {
        if (query == null) {
            return;
        }

        // For query "star" on the text "sta", endIndex becomes min(4, 3) = 3, so all of "sta" is
        // colored.
        String text = textView.getText().toString();
        // The span stops at the shown keyword's end, since setSpan rejects an end past the text.
        int endIndex = Math.min(query.length(), text.length());
        ForegroundColorSpan span = new ForegroundColorSpan(Color.rgb(255, 204, 5));
        Spannable spannable = new SpannableString(text);
        spannable.setSpan(span, 0, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannable);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row looks up its views once and stores them in a holder on the view's tag. A
        // recycled row reads that holder back instead.
        if(convertView == null){
            convertView = getInflater().inflate(itemLayout, parent, false);
            holder = new RecentViewHolder();
            holder.keywordView = convertView.findViewById(R.id.tv_adapter_search_keyword);
            RecentViewHolder.setRankingView(holder, (ImageView)convertView.findViewById(R.id.tv_adapter_search_ranking));
            RecentViewHolder.setRootView(holder, convertView);
            convertView.setTag(holder);
        } else{
            holder = (RecentViewHolder)convertView.getTag();
        }

        String keyword = getItem(position);
        // The label inherited from ObjectArrayAdapter serves as the text to highlight.
        String query = label;

        // Visibility is set in both branches because a recycled row may have been shown in the
        // other mode.
        if (mode == MODE_RANKED) {
            RecentViewHolder.getRankingView(holder).setVisibility(View.VISIBLE);
            RecentViewHolder.getRankingView(holder).setImageResource(rankImages[position]);
        } else {
            RecentViewHolder.getRankingView(holder).setVisibility(View.GONE);
        }
        holder.keywordView.setText(keyword);
        highlightText(holder.keywordView, query);
        // The click is rebound on every getView, since a recycled row would otherwise keep the
        // handler for the keyword it showed before.
        RecentViewHolder.bind(holder, holder.keywordView.getText().toString(), listener);

        return convertView;
    }

    public static final class RecentViewHolder {
        public View rootView;
        public TextView keywordView;
        public ImageView rankingView;

        public static ImageView getRankingView(RecentViewHolder viewHolder) {
            return viewHolder.rankingView;
        }

        public static ImageView setRankingView(RecentViewHolder viewHolder, ImageView rankingView) {
            viewHolder.rankingView = rankingView;
            return rankingView;
        }

        public static View setRootView(RecentViewHolder viewHolder, View rootView) {
            viewHolder.rootView = rootView;
            return rootView;
        }

        public static void bind(RecentViewHolder viewHolder, String value, OnItemClickListener listener) {
            viewHolder.setClickListener(value, listener);
        }

        /**
         * The keyword is captured when the handler is created, so a tap reports the row's keyword
         * without reading the view.
         */
        private void setClickListener(String keyword, final OnItemClickListener listener) {

            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(keyword);
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(String item);
    }

}
