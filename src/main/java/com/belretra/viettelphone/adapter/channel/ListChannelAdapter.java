/*
 * Shows every channel from ChannelManager's list as a square logo cell in a grid and tracks one
 * selected cell. Rows are not copied: item count and binding read ChannelManager's list directly,
 * so refresh must be called after that list changes. onCreateViewHolder computes the cell width
 * before building the holder, whose constructor reads it. selectedPosition is shared by
 * selectChannel and by taps in the holder; both redraw the old and new cells, and onBindViewHolder
 * turns the index into the selected state and background.
 */
package com.belretra.viettelphone.adapter.channel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.core.common.AppConfig;
import app.datetime.ImageUrlProvider;

import com.belretra.viettelottcommons.manager.ChannelManager;
import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelphone.onme.R;
import com.squareup.picasso.Picasso;

public class ListChannelAdapter extends RecyclerView.Adapter<ListChannelAdapter.GridChannelViewHolder> {
    public OnItemClickListener listener;
    public Context context;
    public int itemWidth;
    /**
     * -1 means nothing is selected.
     */
    public int selectedPosition = -1;

    public ListChannelAdapter(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClick(ChannelProduct channelProduct, int position);

    }

    @Override
    public ListChannelAdapter.GridChannelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        // Four square cells per row, with five margins around them
        itemWidth = (int) ((1.0f * AppConfig.screenWidth - context.getResources().getDimension(R.dimen.margin_left_home) * 5) / 4);
        // Example: screenWidth 1080 px and a 16 px margin give (1080 - 80) / 4 = 250 px;
        // getDimension returns pixels, and the width is recomputed for each new holder.
        View view = LayoutInflater.from(context).inflate(R.layout.grid_item_cate_channel, parent, false);
        return new GridChannelViewHolder(view, context);
    }

    /**
     * Clears the old highlight, then searches the channel list for the id ignoring case. Returns
     * the new index, or -1 when no channel matches, which leaves nothing selected.
     */
    public int selectChannel(String channelId) {
        notifyItemChanged(selectedPosition);
        selectedPosition = -1;

        for (int i = 0; i < getItemCount(); i++) {
            if (ChannelManager.getInstance().getChannelList().get(i).getChannel().getId().equalsIgnoreCase(channelId)) {
                selectedPosition = i;
                notifyItemChanged(i);
                break;
            }
        }

        return selectedPosition;
    }

    public int getItemWidth() {
        return itemWidth;
    }

    @Override
    public void onBindViewHolder(ListChannelAdapter.GridChannelViewHolder holder, int position) {

        // The position indexes ChannelManager's list directly, matching getItemCount.
        ChannelProduct product = ChannelManager.getInstance().getChannelList().get(position);

        String airChUrl = ImageUrlProvider.getInstance().getPictureUrlWithIcon(product.getChannel().getId(), context, product.getService_id());
        Picasso.with(context).load(airChUrl).error(R.drawable.drawable_transparent).into(holder.logoView);

        holder.bind(holder, product, listener, position);

        // Selected state and background are both set on every bind, so a recycled cell always
        // loses any earlier highlight.
        holder.itemView.setSelected(selectedPosition == position);
        if (selectedPosition == position) {
            holder.itemView.setBackgroundResource(R.drawable.drawable_bg_channel_active);
        } else {
            holder.itemView.setBackgroundResource(R.drawable.drawable_bg_channel_normal);
        }
    }

    @Override
    public int getItemCount() {
        return ChannelManager.getInstance().getChannelList() != null ? ChannelManager.getInstance().getChannelList().size() : 0;
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    public class GridChannelViewHolder extends RecyclerView.ViewHolder {
        public ImageView logoView;
        public Context context;

        public GridChannelViewHolder(View itemView, Context context) {
            super(itemView);
            // Square cell sized from itemWidth, which onCreateViewHolder sets just before calling
            // this constructor.
            itemView.setLayoutParams(new RelativeLayout.LayoutParams(getItemWidth(), getItemWidth()));
            logoView = itemView.findViewById(R.id.imv_logo);
            this.context = context;
        }

        public void bind(ListChannelAdapter.GridChannelViewHolder holder, final ChannelProduct product, final ListChannelAdapter.OnItemClickListener listener, final int position) {
            holder.bindClick(product, listener, position);
        }

        private void bindClick(final ChannelProduct product, final OnItemClickListener listener, final int position) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getLayoutPosition gives the position at tap time; tapping the
                    // already-selected cell does nothing, so the listener is not called again.
                    if (selectedPosition == getLayoutPosition()) return;

                    notifyItemChanged(selectedPosition);
                    selectedPosition = getLayoutPosition();
                    notifyItemChanged(selectedPosition);

                    if (listener != null) {
                        // The listener gets the position captured at bind time, which can differ
                        // from getLayoutPosition if the list has changed since that bind.
                        listener.onItemClick(product, position);
                    }
                }
            });
        }
    }
}
