/*
 * Shows channel cells by handing creation, binding and counting to one ChannelSection that it
 * owns, so the cells look and behave as they do in that section. The section holds the channel
 * list; this adapter reads and replaces the list there and registers itself as the section's click
 * listener, passing each click on to its own listener.
 */
package com.belretra.viettelphone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelphone.section.ChannelSection;

import java.util.ArrayList;

/**
 * Flat grid of the same square channel logo cells as ChannelSection, without a header. A click on
 * a cell is handed to the listener with the adapter's highlightDisabled flag.
 */
public class CustomChannelGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements ChannelSection.onChannelClickListener {

    public interface onChannelGridAdapterClickListener {
        void onChannelPlayClick(ChannelProduct channelProduct, boolean isHighlightDisabled);
    }

    public ChannelSection section;
    public onChannelGridAdapterClickListener clickListener;

    /**
     * Leaves the items unset until setItems() is called.
     */
    public CustomChannelGridAdapter(Context context, boolean fromActivity) {
        // With no items, getItemCount returns 0 until setItems supplies a list.
        this(context, null, fromActivity, false);
    }

    public CustomChannelGridAdapter(Context context, ArrayList<ChannelProduct> items, boolean fromActivity) {
        this(context, items, fromActivity, false);
    }

    public CustomChannelGridAdapter(Context context, ArrayList<ChannelProduct> items, boolean fromActivity, boolean highlightDisabled) {
        // The shorter constructors pass false for highlightDisabled.
        section = new ChannelSection(context, null, null, items, fromActivity, highlightDisabled);
        section.setClickListener(this);
    }

    public ArrayList<ChannelProduct> getItems() {
        // This returns the section's own list, so changes made to it show after
        // notifyDataSetChanged.
        return section.channels;
    }

    public void setItems(ArrayList<ChannelProduct> items) {
        // The list is shared, not copied; a null list makes the count 0.
        section.channels = items;
        notifyDataSetChanged();
    }

    public void setClickListener(onChannelGridAdapterClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onChannelClick(ChannelProduct channelProduct, boolean isHighlightDisabled) {
        // There is no null check here, so setClickListener must be called before any cell can be
        // clicked.
        clickListener.onChannelPlayClick(channelProduct, isHighlightDisabled);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored: every cell uses the section's item layout.
        return section.onCreateItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(section.config.itemLayout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        section.onBindItemViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return section.channels != null ? section.getItemCount() : 0;
    }
}
