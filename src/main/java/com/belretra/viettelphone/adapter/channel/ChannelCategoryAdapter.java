/*
 * Shows channel category titles from ChannelManager in a RecyclerView, either the favorites
 * categories or all of them, and highlights one selected row. The favoritesOnly flag is set once
 * in the constructor and picks which category list is used everywhere. The item count comes from a
 * fresh getCategories call each time, while rows bind from the titles list cached by loadTitles at
 * construction or in refresh. A row click moves selectedPosition, redraws the old and the new row
 * and reports the new index to OnItemClickListener. selectPosition changes the selection without
 * calling the listener.
 */
package com.belretra.viettelphone.adapter.channel;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.datetime.FontUtil;

import com.belretra.viettelottcommons.manager.ChannelManager;
import com.belretra.viettelottcommons.widget.FontTextView;
import com.belretra.viettelphone.onme.R;

import java.util.ArrayList;

public class ChannelCategoryAdapter extends RecyclerView.Adapter<ChannelCategoryAdapter.CategoryViewHolder> {
    /**
     * Index of the highlighted row, starting at 0 so the first category is selected by default; no
     * method here checks it against the list size.
     */
    public int selectedPosition = 0;
    public ArrayList<String> titles;
    public OnItemClickListener listener;
    public Context context;
    public boolean favoritesOnly;

    public interface OnItemClickListener {
        void onCategoryClick(int position);
    }

    public ChannelCategoryAdapter(OnItemClickListener listener, boolean favoritesOnly) {
        this.listener = listener;
        this.favoritesOnly =  favoritesOnly;
        loadTitles(this.favoritesOnly);
    }

    /**
     * Selects from code, so the listener is not called; notifyDataSetChanged redraws every row,
     * which clears the highlight on the previous row that notifyItemChanged alone would leave.
     */
    public void selectPosition(int position) {
        selectedPosition = position;
        notifyItemChanged(position);
        notifyDataSetChanged();
    }

    /**
     * Asks ChannelManager for the list on each call rather than using titles, so the count follows
     * the manager's list.
     */
    @Override
    public int getItemCount() {
        if (favoritesOnly == true) {
            return ChannelManager.getInstance().getCategories(true).size();
        } else {
            return ChannelManager.getInstance().getCategories(false).size();
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Keeps the parent's context for later use by the adapter.
        context = parent.getContext();
        View view =
                LayoutInflater.from(context).inflate(R.layout.item_recycle_channel_category, parent, false);
        return new CategoryViewHolder(view, context);
    }

    /**
     * Caches the category list in titles; onBindViewHolder reads only this cache.
     */
    private void loadTitles(boolean favoritesOnly) {
        if (favoritesOnly == true) {
            titles = ChannelManager.getInstance().getCategories(true);
        } else {
            titles = ChannelManager.getInstance().getCategories(false);
        }
    }

    /**
     * Reloads titles for the current favoritesOnly mode and redraws all rows, keeping
     * selectedPosition as it was.
     */
    public void refresh() {
        if (favoritesOnly == true) {
            loadTitles(true);
        } else {
            loadTitles(false);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        // position must be within titles; an index past the cached list throws
        // IndexOutOfBoundsException.
        String title = titles.get(position);

        holder.titleView.setText(title);
        // The selected state lets state-list backgrounds of the row react, alongside the explicit
        // colour, font and indicator changes below.
        holder.itemView.setSelected(selectedPosition == position);

        if (selectedPosition == position) {
            holder.titleView.setTextColor(Color.WHITE);
            holder.titleView.setTypeface(FontUtil.getTypeface(FontUtil.getString(R.string.font_Roboto_Bold)));
            holder.selectedIndicator.setVisibility(View.VISIBLE);
        } else {
            holder.titleView.setTextColor(FontUtil.getColor(R.color.new_ui_deactive_color));
            holder.titleView.setTypeface(FontUtil.getTypeface(FontUtil.getString(R.string.font_Roboto)));
            // INVISIBLE rather than GONE keeps the indicator's space, so rows keep the same size
            // whether selected or not.
            holder.selectedIndicator.setVisibility(View.INVISIBLE);
        }

        // Set again on every bind because holders are recycled; the handler itself reads
        // getLayoutPosition rather than the position passed in.
        holder.setClickListener(listener, position);

    }

    /**
     * Inner, non-static class so the click handler can read and change selectedPosition and call
     * the adapter's notify methods.
     */
    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        public FontTextView titleView;
        public View selectedIndicator;

        public CategoryViewHolder(View itemView, Context context) {
            super(itemView);
            titleView = itemView.findViewById(R.id.txt_date);
            selectedIndicator = itemView.findViewById(R.id.imv_selected);
            // Each new holder overwrites the adapter's context with the one it was created with.
            ChannelCategoryAdapter.this.context = context;
        }

        private void setClickListener(final OnItemClickListener listener, int position) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking the row that is already selected does nothing, so the listener is
                    // not told twice.
                    if (selectedPosition == getLayoutPosition()) {
                        return;
                    }
                    // The old row is notified before selectedPosition changes so it is redrawn
                    // without the highlight; the new row is then notified so it is redrawn with
                    // it.
                    notifyItemChanged(selectedPosition);
                    selectedPosition = getLayoutPosition();
                    notifyItemChanged(selectedPosition);

                    if (listener != null) {
                        listener.onCategoryClick(selectedPosition);
                    }
                }
            });
        }
    }
}
