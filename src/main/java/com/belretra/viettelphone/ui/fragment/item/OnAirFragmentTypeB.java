/*
 * Shows a four-column grid of channel logos and reports a tapped logo to a listener. The caller
 * creates the fragment with newInstance, which stores the listener, and hands over the channel
 * list with setChannels. onCreateView inflates the layout and keeps it in rootView;
 * onActivityCreated then finds the RecyclerView in it and wires a ChannelAdapter to that list. The
 * adapter loads each logo with Picasso and, through ChannelViewHolder, sets a click handler that
 * passes the item's ChannelProduct to the listener.
 */
package com.belretra.viettelphone.ui.fragment.item;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.datetime.ImageUrlProvider;

import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelphone.onme.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class OnAirFragmentTypeB extends Fragment {

    /**
     * Number of columns in the grid; with 10 channels the rows hold 4, 4 and 2 logos.
     */
    public static final int SPAN_COUNT = 4;
    /**
     * Every element must be a ChannelProduct, since the adapter casts each one when binding.
     */
    public ArrayList<Object> channels;
    public RecyclerView recyclerView;
    public ChannelAdapter adapter;
    public View rootView;
    public OnItemChannelClickListener listener = null;

    public interface OnItemChannelClickListener {
        void onChannelClicked(ChannelProduct product);
    }

    /**
     * Static accessor the inner adapter uses to read the listener each time it binds a row.
     */
    public static OnItemChannelClickListener getListener(OnAirFragmentTypeB fragment) {
        return fragment.listener;
    }

    public static OnAirFragmentTypeB newInstance(OnItemChannelClickListener listener) {
        OnAirFragmentTypeB fragment = new OnAirFragmentTypeB();
        fragment.setListener(listener);
        return fragment;
    }

    public OnAirFragmentTypeB() {
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        recyclerView = rootView.findViewById(R.id.recycler_channel);
        adapter = new ChannelAdapter();
        // The adapter keeps this same list object, so setChannels must be called before this
        // point; a later setChannels replaces only the fragment's field and does not reach the
        // adapter.
        adapter.setItems(channels);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), SPAN_COUNT);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.item_fragment_mychannel, container, false);
        return rootView;
    }

    public void setListener(final OnItemChannelClickListener listener) {
        this.listener = listener;
    }

    public void setChannels(ArrayList<Object> items) {
        this.channels = items;
    }


    public static class ChannelViewHolder extends RecyclerView.ViewHolder {
        public ImageView logo;

        public ChannelViewHolder(View v) {
            super(v);
            logo = v.findViewById(R.id.imvChannelLogo);
        }

        /**
         * Called on every bind, so a recycled holder's logo is pointed at its new product each
         * time.
         */
        public static void bind(final ChannelViewHolder holder, final ChannelProduct product, final OnItemChannelClickListener listener, final int position) {
            holder.bindClick(product, listener, position);
        }

        private void bindClick(final ChannelProduct product, final OnItemChannelClickListener listener, final int position) {
            logo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The product and listener are the values captured when the holder was bound,
                    // so a listener set after binding is not seen until the row is bound again.
                    listener.onChannelClicked(product);
                }
            });
        }
    }

    public class ChannelAdapter extends RecyclerView.Adapter<ChannelViewHolder> {

        /**
         * Set in onCreateViewHolder, which RecyclerView calls for a holder before binding it, so
         * onBindViewHolder finds it set.
         */
        public Context context;

        public View.OnClickListener clickListener = null;

        public ArrayList<Object> items = new ArrayList<>();

        public ChannelAdapter() {
        }

        public void setItems(ArrayList<Object> newItems) {
            items = newItems;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(ChannelViewHolder holder, int position) {
            String logoUrl = ImageUrlProvider.getInstance().getPictureUrlWithIcon(((ChannelProduct) items.get(position)).getChannel().getId(), null, null);
            // The logo address is built from the channel's id alone; if the image fails to load,
            // the promotion_default drawable is shown instead.
            Picasso.with(context)
                    .load(logoUrl)
                    .error(R.drawable.promotion_default)
                    .into(holder.logo);

            ChannelViewHolder.bind(holder, (ChannelProduct) items.get(position), getListener(OnAirFragmentTypeB.this), position);
        }

        @Override
        public ChannelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);

            View v = inflater.inflate(R.layout.item_onair, parent, false);

            return new ChannelViewHolder(v);
        }
    }
}
