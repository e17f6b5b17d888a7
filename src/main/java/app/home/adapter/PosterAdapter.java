/*
 * Shows a list of objects as fixed-size poster cells, with a view holder kept in each cell's tag.
 * Only TrendingItem entries get an image loaded through Picasso. Other entries get a cleared
 * poster, and their text views are not touched. Items are changed by appendItems, setItems and
 * clearItems, each of which redraws. PosterTarget writes loaded bitmaps or the default poster into
 * its holder's poster view, and a holder's target is set each time it is bound to a TrendingItem.
 */
package app.home.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belretra.viettelottcommons.resource.Category;
import com.belretra.viettelottcommons.resource.TrendingItem;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.widget.FontTextView;
import com.belretra.viettelphone.onme.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import app.core.common.AppConfig;
import app.datetime.ImageUrlProvider;

import java.util.ArrayList;

public class PosterAdapter extends BaseAdapter {
    /**
     * Null until the first append or set. The count and lookup methods treat null as empty.
     */
    public ArrayList<Object> items = null;
    public LayoutInflater inflater = null;

    public PosterAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    /**
     * Creates the list on first use and then appends. Unlike ContentGridAdapter.appendItems, an
     * empty argument does not clear anything.
     */
    public void appendItems(ArrayList newItems) {
        if (items == null) {
            this.items = new ArrayList<Object>();
        }
        this.items.addAll(newItems);
        this.notifyDataSetChanged();
    }


    /**
     * Stores the given list by reference, so null is allowed and shows as empty. Later appends and
     * clears change the caller's list.
     */
    public void setItems(ArrayList newItems) {
        this.items = newItems;
        this.notifyDataSetChanged();

    }

    /**
     * Counts only Vod instances. For example, [Vod, TrendingItem] gives 1.
     */
    public int countVods() {
        if (items == null) return 0;
        int result = 0;
        for (Object item : items) {
            if (item instanceof Vod) {
                result++;
            }
        }
        return result;
    }
    public int getItemCount() {
        if (items == null) return 0;
        return items.size();
    }

    @Override
    public int getCount() {
        if (items == null) return 0;
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        if (items == null) return null;
        // Positions at or past the end give null, which leaves the poster cleared and nothing
        // loaded.
        if (position < items.size()) {
            return items.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PosterViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_poster, parent, false);
            holder = new PosterViewHolder();
            holder.setPoster((ImageView) convertView.findViewById(R.id.poster));
            holder.setRibbon((ImageView) convertView.findViewById(R.id.ribbon));
            holder.setGenre((FontTextView) convertView.findViewById(R.id.txt_genre));
            holder.setTitle((FontTextView) convertView.findViewById(R.id.txt_title));
            holder.getTitle().setLineSpacing(1, 1.2f);
            // The cell is the poster's width and wraps its height. The poster itself is fixed to
            // the configured size and stretched.
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AppConfig.posterWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            convertView.setLayoutParams(lp);
            RelativeLayout.LayoutParams lp_poster = new RelativeLayout.LayoutParams(AppConfig.posterWidth, AppConfig.posterHeight);
            holder.getPoster().setLayoutParams(lp_poster);
            holder.getPoster().setScaleType(ImageView.ScaleType.FIT_XY);
            convertView.setTag(holder);
        } else {
            // A view tagged with anything else leaves holder null and is returned unbound.
            if (convertView.getTag() instanceof PosterViewHolder) {
                holder = (PosterViewHolder) convertView.getTag();
            }
        }
        if (holder == null) {
            return convertView;
        }

        Picasso picasso = Picasso.with(inflater.getContext());
        // A holder gets a target only after showing a TrendingItem. From then on, a pending load
        // into its poster view is cancelled first, so an older image cannot land in the reused
        // cell.
        if (holder.getTarget() != null) {
            picasso.cancelRequest(holder.getPoster());
        }

        Object item = getItem(position);
        // The poster is cleared for every item except a TrendingItem, whose image comes from the
        // load below.
        if (!(item instanceof TrendingItem)) {
            holder.getPoster().setImageDrawable(null);
        }
        if (item != null) {
            if (item instanceof TrendingItem) {
                // A new target is made on each TrendingItem bind. Its presence triggers the cancel
                // above on the holder's next bind.
                holder.setTarget(new PosterTarget(holder));
                TrendingItem trendingItem = (TrendingItem) item;

                // The program id from the basis info builds the image URL with an icon, and the
                // default poster is shown on error.
                String programId = trendingItem.getBasisInfo().getITEM_VALUE();
                picasso.load(ImageUrlProvider.getInstance().getPictureUrlWithIcon(programId, null, null)).error(R.drawable.sample_home_poster_default)
                        .into(holder.getPoster());
            }
        }
        return convertView;
    }

    /**
     * Picasso Target that writes to its holder's poster view: the bitmap on success, and the
     * default poster while loading and on failure.
     */
    public class PosterTarget implements Target {
        public final PosterViewHolder holder;

        public PosterTarget(PosterViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            holder.getPoster().setImageBitmap(bitmap);
        }

        @Override
        public void onPrepareLoad(Drawable drawable) {
            holder.getPoster().setImageResource(R.drawable.sample_home_poster_default);
        }

        @Override
        public void onBitmapFailed(Drawable drawable) {
            holder.getPoster().setImageResource(R.drawable.sample_home_poster_default);
        }
    }

    /**
     * Inner holder kept in each cell's tag. Only poster, title and target have getters, so ribbon
     * and genre are stored but not read back here.
     */
    public class PosterViewHolder {
        public ImageView getPoster() {
            return posterView;
        }

        public PosterTarget getTarget() {
            return posterTarget;
        }

        public FontTextView getTitle() {
            return titleView;
        }

        public ImageView setPoster(ImageView posterView) {
            this.posterView = posterView;
            return this.posterView;
        }

        public ImageView setRibbon(ImageView ribbonView) {
            this.ribbonView = ribbonView;
            return this.ribbonView;
        }

        public FontTextView setGenre(FontTextView genreView) {
            this.genreView = genreView;
            return  this.genreView;
        }

        public PosterTarget setTarget(PosterTarget posterTarget) {
            this.posterTarget = posterTarget;
            return this.posterTarget;
        }

        public FontTextView setTitle(FontTextView titleView) {
            this.titleView = titleView;
            return  this.titleView;
        }

        public ImageView posterView = null;
        public ImageView ribbonView = null;
        /**
         * Null until the holder first shows a TrendingItem. getView checks it to decide whether to
         * cancel a pending load.
         */
        public PosterTarget posterTarget = null;
        public FontTextView genreView, titleView;
    }


    /**
     * Counts only Category instances, giving 0 when the list is null.
     */
    public int countCategories() {
        if (items == null) return 0;
        int result = 0;
        for (Object item : items) {
            if (item instanceof Category) {
                result++;
            }
        }
        return result;
    }

    /**
     * Empties the list in place, so a list passed to setItems is emptied for its owner as well.
     */
    public void clearItems() {
        if (items != null) {
            items.clear();
        }
        this.notifyDataSetChanged();
    }


}
