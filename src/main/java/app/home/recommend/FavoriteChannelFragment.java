/*
 * Shows the signed-in user's favorite channels as a grid of logo cells. onViewCreated fetches the
 * favorite entries. On success, loadChannelProducts asks ChannelManager for the whole channel
 * catalogue, and buildOrderedProducts matches the two by channel id so the grid follows the
 * favorites' order. displayProducts hands the result to ChannelAdapter, whose getView binds each
 * cell and starts a Picasso load into a ChannelImageTarget that switches the cell between logo and
 * name text. The adapter, products and productsById are created in onAttach and must exist before
 * any view callback runs.
 */
package app.home.recommend;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.core.common.AppConfig;
import app.ui.adapter.ObjectArrayAdapter;
import app.datetime.ImageUrlProvider;
import app.remote.ContentApiManager;
import app.support.SessionManager;
import app.home.ui.VodDetailFragment;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.manager.AuthManager;
import com.belretra.viettelottcommons.manager.ChannelManager;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelottcommons.resource.response.UserDataListRes;
import com.belretra.viettelottcommons.resource.response.UserDataRes;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;

/**
 * Loading state is drawn through the inherited showLoading and hideLoading; the inherited
 * showLoginPairing covers users without a session.
 */
public class FavoriteChannelFragment extends VodDetailFragment implements AdapterView.OnItemClickListener {

    public static final String TAG = FavoriteChannelFragment.class.getSimpleName();
    public static final String CLASS_NAME = FavoriteChannelFragment.class.getName();
    public GridView gridView;
    public ChannelAdapter adapter;
    public View progressView;
    /**
     * True once the grid has been revealed. setListShown compares against it, so a repeated call
     * neither restarts the fades nor changes visibility.
     */
    public boolean listShown;
    public ArrayList<UserDataRes> userDataList;
    public ArrayList<ChannelProduct> products;
    /**
     * Maps channel id to product. It is filled from the whole catalogue in buildOrderedProducts
     * and then used to look up each favorite; entries are only added or overwritten, never
     * removed.
     */
    public HashMap<String, ChannelProduct> productsById;

    /**
     * Cached view lookups for one grid cell, stored as the cell's tag so recycled views skip
     * findViewById. imageTarget is that cell's pending Picasso target, kept so a rebind can cancel
     * it.
     */
    public static class ChannelViewHolder {
        public TextView numberView;
        public TextView nameView;
        public ImageView logoView;
        public ChannelImageTarget imageTarget;
        public View leftLine;
        public View topLine;
        public ImageView lockIcon = null;
        public LinearLayout channelLayout = null;

    }

    public FavoriteChannelFragment() {
        super();
    }

    /**
     * Cross-fades between the progress view and the grid: true fades progress out and the grid in,
     * false the reverse. Because listShown starts false, a first call with false returns at once
     * and leaves both views as inflated.
     */
    private void setListShown(boolean shown) {
        if (listShown == shown) return;
        listShown = shown;
        if (shown) {
            Animation progressAnimation = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
            Animation gridAnimation = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
            progressView.startAnimation(progressAnimation);
            gridView.startAnimation(gridAnimation);
            progressView.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
        } else {
            Animation progressAnimation = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
            Animation gridAnimation = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
            progressView.startAnimation(progressAnimation);
            gridView.startAnimation(gridAnimation);
            progressView.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Created here, not in onCreateView, so the adapter and both collections exist before any
        // callback touches them and outlive view recreation.
        adapter = new ChannelAdapter(activity.getLayoutInflater());
        products = new ArrayList<ChannelProduct>();
        productsById = new HashMap<String, ChannelProduct>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_fav_channel, container, false);

        gridView = rootView.findViewById(R.id.grid_channel);
        gridView.setOnItemClickListener(this);
        gridView.setEmptyView(new TextView(inflater.getContext()));
        progressView = rootView.findViewById(R.id.progress);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(SessionManager.getInstance().isLoggedIn()) {
            gridView.setAdapter(adapter);
            setListShown(false);
            // Two requests run in sequence: the favorites list first, then, only on its success,
            // the channel catalogue that resolves those entries into products.
            ContentApiManager.getInstance().getFavoriteChannels(0, new WindmillCallback() {
                @Override
                public void onError(ApiError error) {
                    hideLoading();
                    // On failure the grid is revealed with whatever items the adapter already
                    // holds, which is none on a first load.
                    displayProducts(null);
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    hideLoading();
                    displayProducts(null);
                }

                @Override
                public void onSuccess(Object result) {
                    hideLoading();
                    UserDataListRes res = (UserDataListRes) result;
                    userDataList = res.getData();
                    loadChannelProducts(userDataList);
                }

            });
        } else {
            showLoginPairing(false);
        }

    }

    /**
     * A null list only reveals the grid; a non-null one replaces the adapter's items with an array
     * in the same order.
     */
    private void displayProducts(ArrayList<ChannelProduct> products) {
        setListShown(true);
        if (products != null) {
            ChannelProduct[] productArray = products.toArray(new ChannelProduct[products.size()]);
            adapter.setItems(productArray);
        }
    }

    /**
     * Receives the logo bitmap for one cell. While loading, or after a failure, the cell shows the
     * channel name in AppConfig.language; a loaded bitmap replaces the name with the logo.
     */
    public class ChannelImageTarget implements Target {

        public final ChannelViewHolder holder;
        public final ChannelProduct product;

        public ChannelImageTarget(ChannelViewHolder holder, ChannelProduct product) {
            this.holder = holder;
            this.product = product;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
            holder.logoView.setImageBitmap(bitmap);
            holder.logoView.setVisibility(View.VISIBLE);
            holder.nameView.setVisibility(View.GONE);
        }

        @Override
        public void onBitmapFailed(Drawable drawable) {
            holder.nameView.setText(product.getChannel().getName(AppConfig.language));
            holder.nameView.setVisibility(View.VISIBLE);
            holder.logoView.setVisibility(View.GONE);
        }

        @Override
        public void onPrepareLoad(Drawable drawable) {
            holder.nameView.setText(product.getChannel().getName(AppConfig.language));
            holder.nameView.setVisibility(View.VISIBLE);
            holder.logoView.setVisibility(View.GONE);
        }
    }


    // Encrypted channels are shown locked for LEVEL2 accounts unless the navigation flag is set.
    private boolean isProductLocked(ChannelProduct product) {
        if (AuthManager.resolveLevel() == AuthManager.AccessLevel.LEVEL2 && product.isEncryption()) {
            return !NavigationActivity.castSessionActive;
        }
        return false;
    }

    private void loadChannelProducts(final ArrayList<UserDataRes> data) {
        ChannelManager.getInstance().loadChannels(new ChannelManager.OnChannelCallback() {
            @Override
            public void onChannelsLoaded(ArrayList<ChannelProduct> channelProducts) {
                products.clear();
                // buildOrderedProducts returns a new list, so after this line products refers to a
                // different object from the one just cleared.
                products = buildOrderedProducts(channelProducts,data);
                displayProducts(products);
                hideLoading();
            }

            @Override
            public void onError(ApiError error) {
                hideLoading();
                displayProducts(null);
            }

            @Override
            public void onLoading(boolean loading) {
                showLoading();
            }

            @Override
            public void onFailed(int count) {
                hideLoading();
                displayProducts(null);
            }
        });
    }

    // Indexes all channel products by channel id, then returns them in the order of the user's favorites.
    private ArrayList<ChannelProduct> buildOrderedProducts(ArrayList<ChannelProduct> channelProducts, ArrayList<UserDataRes> userDataList) {
        ArrayList<ChannelProduct> orderedProducts = new ArrayList<>();
        // Example: catalogue ids A, B, C and favorites C, A give [product C, product A]. For a
        // repeated channel id the map keeps the last product seen.
        for (int i = 0; i < channelProducts.size(); i++) {
            productsById.put(channelProducts.get(i).getChannel().getId(), channelProducts.get(i));
        }
        products.clear();

        for (int j = 0; j < userDataList.size(); j++) {
            // A favorite id absent from the catalogue makes get return null, and that null is
            // added as is; ChannelAdapter draws null items as blank cells.
            orderedProducts.add(productsById.get(userDataList.get(j).getId()));
        }
        return orderedProducts;
    }


    public class ChannelAdapter extends ObjectArrayAdapter<ChannelProduct> {
        public ChannelAdapter(LayoutInflater inflater) {
            super(inflater);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ChannelViewHolder holder;

            if (convertView == null) {
                convertView = getInflater().inflate(R.layout.item_channel_grid, parent, false);

                holder = new ChannelViewHolder();
                holder.numberView = convertView.findViewById(R.id.channel_number);
                holder.logoView = convertView.findViewById(R.id.channel_logo);
                holder.nameView = convertView.findViewById(R.id.channel_name);
                holder.leftLine = convertView.findViewById(R.id.left_line);
                holder.topLine = convertView.findViewById(R.id.top_line);
                holder.lockIcon = convertView.findViewById(R.id.iconLock);
                holder.channelLayout = convertView.findViewById(R.id.channelLayout);

                convertView.setTag(holder);
            } else {
                holder = (ChannelViewHolder) convertView.getTag();
            }

            ChannelProduct product = getItem(position);
            // Every bound field is set in both branches because the cell may be recycled from
            // another position, locked or not.
            if (product != null) {
                holder.numberView.setText(product.getChannelNumber());
                holder.numberView.setVisibility(View.VISIBLE);
                holder.logoView.setVisibility(View.VISIBLE);

                Picasso picasso = Picasso.with(getInflater().getContext());
                // Cancelling the previous target before creating a new one keeps an older
                // channel's bitmap from landing in this recycled cell.
                if (holder.imageTarget != null) {
                    picasso.cancelRequest(holder.imageTarget);
                }
                holder.imageTarget = new ChannelImageTarget(holder, product);
                // The picture URL is keyed by channel id; on failure the error drawable is passed
                // to onBitmapFailed, which shows the name instead.
                picasso.load(ImageUrlProvider.getInstance().getHorizontalPictureUrl(product.getChannel().getId()))
                        .error(R.drawable.icon_fxpoint)
                        .into(holder.imageTarget);
                // Locked channels are dimmed to 30% opacity and show the lock icon; the else
                // branch restores both for recycled cells.
                if(isProductLocked(product)){
                    holder.channelLayout.setAlpha(0.3f);
                    holder.lockIcon.setVisibility(View.VISIBLE);
                }else{
                    holder.channelLayout.setAlpha(1.0f);
                    holder.lockIcon.setVisibility(View.GONE);
                }

            } else {
                holder.channelLayout.setAlpha(1.0f);
                holder.lockIcon.setVisibility(View.GONE);
                holder.numberView.setText("");
                // Cancelling and clearing the target stops an earlier load from writing a logo
                // into this now blank cell.
                if (holder.imageTarget != null) {
                    Picasso.with(getInflater().getContext()).cancelRequest(holder.imageTarget);
                    holder.imageTarget = null;
                }
                holder.nameView.setText("");
                holder.logoView.setVisibility(View.INVISIBLE);
            }
            // The first three cells draw a top line, and every position divisible by three draws a
            // left line. Example: position 1 gets only a top line, position 3 only a left line,
            // and position 4 neither.
            holder.topLine.setVisibility(position < 3 ? View.VISIBLE : View.GONE);
            holder.leftLine.setVisibility(position % 3 == 0 ? View.VISIBLE : View.GONE);

            return convertView;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
