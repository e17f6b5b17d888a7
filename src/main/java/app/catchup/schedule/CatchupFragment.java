/*
 * Shows the channel list as a grid of logos and lets the user open a channel's catch-up schedule.
 * The adapter is made in onAttach and bound to the grid in onViewCreated.
 * ChannelManager.loadChannels then fills it through a callback that toggles the inherited loading
 * indicator and, on success, switches from the progress view to the grid. Each cell loads its logo
 * through Picasso into a ChannelImageTarget, which shows the channel name while the image is
 * pending or when it fails, and taps go to the hosting NavigationActivity.
 */
package app.catchup.schedule;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.common.AppConfig;
import app.datetime.ImageUrlProvider;
import app.home.ui.VodDetailFragment;
import app.ui.adapter.ObjectArrayAdapter;

import com.belretra.viettelottcommons.manager.AuthManager;
import com.belretra.viettelottcommons.manager.ChannelManager;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelottcommons.widget.GridViewWithHeaderAndFooter;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;

/**
 * Channel grid fragment.
 */
public class CatchupFragment extends VodDetailFragment implements AdapterView.OnItemClickListener {

    public static final String TAG = CatchupFragment.class.getSimpleName();
    public static final String CLASS_NAME = CatchupFragment.class.getName();

    public static final int CACHE_DURATION_MS = 2 * 60 * 60 * 1000; // 2 hours

    public View progressView;
    public GridViewWithHeaderAndFooter gridView;

    public ChannelGridAdapter adapter;

    /**
     * Which of the two views setListShown last made visible; false means the progress view.
     */
    public boolean listShown = false;



    /**
     * The early return stops repeated calls with the same value from replaying the fades. Because
     * listShown starts false, the setListShown(false) call in onViewCreated returns at once, so
     * the starting visibility of the progress view and the grid is whatever the layout gives.
     */
    private void setListShown(boolean show) {
        if (listShown == show) {
            return;
        }

        listShown = show;

        if (show) {
            // Show list
            progressView.startAnimation(AnimationUtils.loadAnimation(
                    getActivity(), android.R.anim.fade_out));
            gridView.startAnimation(AnimationUtils.loadAnimation(
                    getActivity(), android.R.anim.fade_in));
            progressView.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);

        } else {
            // Show progress
            progressView.startAnimation(AnimationUtils.loadAnimation(
                    getActivity(), android.R.anim.fade_in));
            gridView.startAnimation(AnimationUtils.loadAnimation(
                    getActivity(), android.R.anim.fade_out));
            progressView.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Created here, before onCreateView, so that onViewCreated can bind it and onItemClick can
        // read from it; cells are inflated with the activity's inflater.
        adapter = new ChannelGridAdapter(activity.getLayoutInflater());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_catchup, container, false);

        progressView = view.findViewById(R.id.progress);
        gridView = view.findViewById(R.id.list);
        gridView.setOnItemClickListener(this);
        // onError casts getEmptyView() to TextView, so this must stay a TextView. It is added to
        // the layout so that the message onError writes into it can be seen.
        gridView.setEmptyView(new TextView(inflater.getContext()));
        ((ViewGroup) view).addView(gridView.getEmptyView());

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Null items are ignored; a real channel opens its catch-up schedule.
        ChannelProduct item = adapter.getItem(position);
        if (item == null) {
            return;
        }

        ((NavigationActivity) getActivity()).showCatchUpSchedule(item);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        gridView.setAdapter(adapter);



        setListShown(false);
        ChannelManager.getInstance().loadChannels(new ChannelManager.OnChannelCallback() {
            @Override
            public void onLoading(boolean loading) {


                // Shows the inherited loading indicator; the loading flag is not read.
                showLoading();
            }

            @Override
            public void onError(ApiError error) {

                // setListShown is not called on this path, so the grid's visibility is left as it
                // was.
                hideLoading();
                ((TextView) gridView.getEmptyView()).setText(error.getError().getMessage());
            }

            @Override
            public void onChannelsLoaded(ArrayList<ChannelProduct> channels) {
                // The callback can arrive after the fragment has left its activity; returning here
                // keeps bindChannels from touching views that are no longer attached.
                if (!isAdded()) return;

                hideLoading();
                bindChannels(channels);
            }

            @Override
            public void onFailed(int count) {


                // Only hides the indicator; the failure count is not used and the grid is not
                // changed.
                hideLoading();

            }
        });

    }


    /**
     * Returns true only when the access level is LEVEL2, the channel is encrypted and
     * NavigationActivity.castSessionActive is false; every other combination counts as unlocked.
     */
    private boolean isLocked(ChannelProduct product) {

        if (AuthManager.resolveLevel() == AuthManager.AccessLevel.LEVEL2) {
            if (product.isEncryption()) {
                return !NavigationActivity.castSessionActive;
            }
        }
        return false;
    }

    /**
     * Reveals the grid and gives the adapter the channels as an array. A null list still reveals
     * the grid but leaves the adapter's previous items in place.
     */
    private void bindChannels(ArrayList<ChannelProduct> channels) {

        setListShown(true);

        if (channels != null) {
            ChannelProduct[] items = channels.toArray(new ChannelProduct[channels.size()]);
            adapter.setItems(items);
        }
    }

    /**
     * Caches one cell's views so a recycled cell skips findViewById, and keeps the cell's current
     * image target so that request can be cancelled when the cell is reused.
     */
    public static class ViewHolder {
        public TextView numberView;
        public ImageView logoView;
        public TextView nameView;
        public View topLine;
        public View leftLine;
        public ChannelImageTarget imageTarget;
        public LinearLayout channelLayout = null;

        public ViewHolder() {
        }
    }

    /**
     * Picasso target tied to one cell and one channel: a loaded bitmap replaces the name with the
     * logo, while the pending and failed states show the name in its place.
     */
    public class ChannelImageTarget implements Target {

        public final ViewHolder holder;
        public final ChannelProduct product;

        public ChannelImageTarget(ViewHolder holder, ChannelProduct product) {
            this.holder = holder;
            this.product = product;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

            holder.logoView.setImageBitmap(bitmap);
            holder.logoView.setVisibility(View.VISIBLE);
            holder.nameView.setVisibility(View.GONE);
        }

        /**
         * Shows the channel name in AppConfig.language and hides the logo.
         */
        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {


            holder.nameView.setText(product.getChannel().getName(AppConfig.language));
            holder.nameView.setVisibility(View.VISIBLE);
            holder.logoView.setVisibility(View.GONE);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {

            // Same fallback as onPrepareLoad; errorDrawable is not shown, the channel name is.
            holder.nameView.setText(product.getChannel().getName(AppConfig.language));
            holder.nameView.setVisibility(View.VISIBLE);
            holder.logoView.setVisibility(View.GONE);
        }

    }

    /**
     * Recycles cells through ViewHolder and draws divider lines only along the first row and first
     * column of a three-column grid.
     */
    public class ChannelGridAdapter extends ObjectArrayAdapter<ChannelProduct> {

        public ChannelGridAdapter(LayoutInflater inflater) {
            super(inflater);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = getInflater().inflate(R.layout.item_channel_grid, parent, false);
                holder = new ViewHolder();
                holder.numberView = convertView.findViewById(R.id.channel_number);
                holder.logoView = convertView.findViewById(R.id.channel_logo);
                holder.nameView = convertView.findViewById(R.id.channel_name);
                holder.leftLine = convertView.findViewById(R.id.left_line);
                holder.topLine = convertView.findViewById(R.id.top_line);
                holder.channelLayout = convertView.findViewById(R.id.channelLayout);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ChannelProduct item = getItem(position);
            if (item != null) {
                holder.numberView.setText(item.getChannelNumber());
                holder.numberView.setVisibility(View.VISIBLE);

                holder.logoView.setVisibility(View.VISIBLE);
                Picasso picasso = Picasso.with(getInflater().getContext());
                // A recycled cell may still have a load in flight for the channel it showed
                // before; cancelling it stops that bitmap from landing on this cell.
                if (holder.imageTarget != null) {
                    picasso.cancelRequest(holder.imageTarget);
                }
                // A new target per bind ties the callbacks to this item, and keeping it in the
                // holder lets the next bind cancel it.
                holder.imageTarget = new ChannelImageTarget(holder, item);
                picasso.load(ImageUrlProvider.getInstance().getHorizontalPictureUrl(item.getChannel().getId()))
                        .error(R.drawable.icon_fxpoint).into(holder.imageTarget);

            } else {
                // A null item leaves a blank cell: text cleared, logo and name made INVISIBLE so
                // the cell keeps its size, any pending load cancelled and alpha reset to fully
                // opaque.
                holder.channelLayout.setAlpha(1);
                holder.numberView.setText("");
                holder.logoView.setVisibility(View.INVISIBLE);
                if (holder.imageTarget != null) {
                    Picasso.with(getInflater().getContext()).cancelRequest(holder.imageTarget);
                    holder.imageTarget = null;
                }
                holder.nameView.setText("");
                holder.nameView.setVisibility(View.INVISIBLE);
            }

            // topLine shows only for positions 0 to 2 and leftLine only where position % 3 == 0;
            // for example, position 3 gets just a left line and position 4 gets neither.
            holder.topLine.setVisibility(position < 3 ? View.VISIBLE : View.GONE);
            holder.leftLine.setVisibility(position % 3 == 0 ? View.VISIBLE : View.GONE);

            return convertView;
        }
    }


}
