/*
 * Backs a grid of posters whose items are a mix of programs, categories and trending entries held
 * in one untyped list. The list is replaced or appended through several entry points, and
 * updateItems also tags every program and category with the menu it came from. getView recycles
 * cells through a holder, cancels any image request still tied to the cell, then loads the poster
 * with Picasso through a target owned by the holder. For categories it fills genre and title
 * asynchronously from a program in that category. A shared click listener receives favourite taps,
 * with the tapped program set as the view's tag.
 */
package app.home.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.Category;
import com.belretra.viettelottcommons.resource.Menu;
import com.belretra.viettelottcommons.resource.TrendingItem;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.resource.response.ProgramList;
import com.belretra.viettelottcommons.widget.FontTextView;
import com.belretra.viettelphone.onme.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;

import retrofit2.Call;

import app.datetime.ImageUrlProvider;
import app.remote.ProgramRepository;
import app.core.common.AppConfig;

public class PosterGridAdapter extends BaseAdapter {
    public ArrayList<Object> items = null;
    public android.view.LayoutInflater inflater = null;
    public android.view.View.OnClickListener clickListener;

    public PosterGridAdapter(android.view.LayoutInflater inflater, android.view.View.OnClickListener listener) {
        this.inflater = inflater;
        setClickListener(listener);
    }

    /**
     * With append false, the given list itself becomes the backing list, so the caller's later
     * changes are seen and clearItems empties the caller's list too. The loop then sets the menu
     * path on every item held, including items from earlier calls when appending.
     */
    public void updateItems(ArrayList items, boolean append, Menu menu) {
        if (append) {
            if (this.items == null) {
                this.items = new ArrayList<Object>();
            }
            this.items.addAll(items);
        } else {
            this.items = items;
        }
        for (Object item : this.items) {
            if (item instanceof Vod) {
                ((Vod)item).setMenuPath(menu);
            } else if (item instanceof com.belretra.viettelottcommons.resource.Category) {
                ((Category)item).setMenuPath(menu);
            }
        }

        notifyDataSetChanged();
    }

    public void setItems(ArrayList items) {
        // Unchecked cast: any element type is accepted, and the list is shared rather than copied.
        this.items = (ArrayList<Object>)items;
        notifyDataSetChanged();
    }

    public int countVods() {
        if (this.items == null) {
            return 0;
        }
        int count = 0;
        for (Object item : items) {
            // Counts only Vod entries, while getTotalCount counts categories, trending items and
            // anything else held.
            if (item instanceof Vod) {
                ++count;
            }
        }
        return count;
    }

    public int getTotalCount() {
        if (this.items == null) {
            return 0;
        }
        return  this.items.size();
    }

    public int countCategories() {
        if (this.items == null) {
            return 0;
        }
        int count = 0;
        for (Object item : items) {
            if (item instanceof Category) {
                ++count;
            }
        }
        return count;
    }

    public void appendItems(ArrayList items) {
        if (this.items == null) {
            this.items = new ArrayList<Object>();
        }
        this.items.addAll(items);

        notifyDataSetChanged();
    }

    public void clearItems() {
        if (items != null) {
            // Clears in place, which also empties a list passed earlier to setItems or
            // updateItems.
            items.clear();
        }
        notifyDataSetChanged();
    }

    public android.view.View.OnClickListener getClickListener()
    {
        return clickListener;
    }

    @Override
    public int getCount() {
        if (this.items == null) {
            return 0;
        }

        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        if (this.items == null) return null;

        if (position < this.items.size()) {
            return this.items.get(position);
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class PosterViewHolder {
        public ImageView posterView = null;
        public FontTextView titleView;
        public FontTextView genreView;
        public ImageView favouriteView;
        /**
         * Keeps the current Picasso target reachable while its load runs, since Picasso holds
         * targets only weakly. A non-null value also marks a cell that may have a request to
         * cancel.
         */
        public PosterTarget target = null;

        private ImageView getPoster() {
            return posterView;
        }

        private FontTextView getGenre() {
            return genreView;
        }

        private FontTextView getTitle() {
            return titleView;
        }

        private ImageView getFavourite()
        {
            return this.favouriteView;
        }

        public PosterTarget getTarget() {
            return target;
        }

        private ImageView setPoster(ImageView poster) {
            posterView = poster;

            return posterView;
        }

        private FontTextView setTitle(FontTextView title) {
            this.titleView = title;

            return titleView;
        }

        private FontTextView setGenre(FontTextView genre) {
            this.genreView = genre;
            return genre;
        }

        private ImageView setFavourite(ImageView favourite)
        {
            this.favouriteView = favourite;
            return favourite;
        }

        public PosterTarget setTarget(PosterTarget target) {
            this.target = target;

            return target;
        }
    }

    /**
     * A Picasso target that puts the loaded bitmap into the poster and shows the default poster
     * while loading and after a failure.
     */
    public class PosterTarget implements Target {
        public final PosterViewHolder holder;

        public PosterTarget(PosterViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, final Picasso.LoadedFrom from) {
            holder.getPoster().setImageBitmap(bitmap);
        }

        @Override
        public void onPrepareLoad(final Drawable placeHolderDrawable) {
            holder.getPoster().setImageResource(R.drawable.sample_home_poster_default);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            holder.getPoster().setImageResource(R.drawable.sample_home_poster_default);
        }
    }

    @Override
    public android.view.View getView(final int position, android.view.View convertView, android.view.ViewGroup parent) {
        PosterViewHolder holder = null;
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.item_poster_favourite, parent, false);
            holder = new PosterViewHolder();
            holder.setPoster((ImageView)convertView.findViewById(R.id.poster));
            holder.setGenre((FontTextView)convertView.findViewById(R.id.txt_genre));
            holder.setTitle((FontTextView)convertView.findViewById(R.id.txt_title));
            // Adds one pixel of extra spacing and scales line height by 1.2 for titles that wrap.
            holder.getTitle().setLineSpacing(1f, 1.2f);
            // Cell width and poster size come from the configured poster dimensions, and FIT_XY
            // stretches every image to exactly that box.
            convertView.setLayoutParams(new android.widget.AbsListView.LayoutParams(AppConfig.posterWidth,
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT));

            android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(
                    AppConfig.posterWidth, AppConfig.posterHeight);
            holder.getPoster().setLayoutParams(params);
            holder.getPoster().setScaleType(ImageView.ScaleType.FIT_XY);
            holder.setFavourite((ImageView) convertView.findViewById(R.id.id_favourite));
            convertView.setTag(holder);
        } else {
            if (convertView.getTag() != null && convertView.getTag() instanceof PosterViewHolder) {
                holder = (PosterViewHolder) convertView.getTag();
            }
        }

        if (holder == null) return null;

        Picasso picasso = Picasso.with(inflater.getContext());
        // Before a recycled cell is rebound, both a direct load into the poster view and a load
        // into the old target are cancelled, so a late image for the previous item cannot
        // overwrite the new one.
        if (holder.getTarget() != null) {
        picasso.cancelRequest(holder.getPoster());
        picasso.cancelRequest(holder.getTarget());
        }
        final Object item = getItem(position);
        // Cleared so that a recycled favourite button does not fire for the previous item; only
        // programs set a new listener.
        holder.getFavourite().setOnClickListener(null);
        // The genre view's tag records which item the cell shows now. loadCategoryProgram compares
        // against it to drop results that arrive after the cell was reused.
        holder.getGenre().setTag(item);
        if (item == null) {
        } else if (item instanceof Vod) {
           final Vod vod = (Vod) item;
            if (vod.getProgram() != null) {
                holder.setTarget(new PosterTarget(holder));
                picasso.load(ImageUrlProvider.getInstance().getPictureUrlFallback(vod.getProgram().getId(), null, null)).error(R.drawable.sample_home_poster_default).into(holder.getTarget());
                // Only the first genre is shown; with no genre the label is left empty.
                holder.getGenre().setText(vod.getProgram().getGenres().length > 0 ? vod.getProgram().getGenres()[0] : "");
                holder.getTitle().setText(vod.getProgram().getTitle(AppConfig.language));
                holder.getFavourite().setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The program reaches the shared listener as the clicked view's tag.
                        view.setTag(vod);
                        clickListener.onClick(view);
                    }
                });
            }

        } else if (item instanceof Category) {
            Category category = (Category) item;
            holder.setTarget(new PosterTarget(holder));
            picasso.load(category.getCategoryPosterUrl()).error(R.drawable.sample_home_poster_default).into(holder.getTarget());
            loadCategoryProgram(category, holder.getGenre(), holder.getTitle());
        }
        else if (item instanceof TrendingItem)
        {
            holder.setTarget(new PosterTarget(holder));
            // Trending entries supply a program id from their basis info. The poster is loaded
            // straight into the image view, and genre and title are not set here.
            String programId = ((TrendingItem) item).getBasisInfo().getITEM_VALUE();
            final String url = ImageUrlProvider.getInstance().getPictureUrlWithIcon(programId, null, null);

            picasso.load(url).error(R.drawable.sample_home_poster_default).into(holder.getPoster());
        }
        return convertView;
    }

    private void loadCategoryProgram(final Category category, final FontTextView genreView, final FontTextView titleView) {
        if (category == null) return;
        // Requests the category's programs sorted by Recent and uses the first one returned to
        // fill genre and title.
        ProgramRepository.getInstance().loadPrograms(category.getId(), 0, 1, ProgramRepository.SortType.Recent, new WindmillCallback() {
            @Override
            public void onSuccess(Object o) {
                // This is an identity check against the cell's current item: if the cell was
                // reused for another item in the meantime, the result is discarded.
                if (genreView.getTag() != category) return;
                ProgramList programList = (ProgramList) o;
                // A missing or empty result leaves the text unchanged.
                if (programList != null && programList.getData() != null && programList.getData().isEmpty() == false) {
                    Vod vod = programList.getData().get(0);
                    if (vod != null && vod.getProgram() != null) {
                        genreView.setText(vod.getProgram().getGenres().length > 0 ? vod.getProgram().getGenres()[0] : "");
                        titleView.setText(vod.getProgram().getTitle(AppConfig.language));
                    }
                }
            }

            // Errors and failures leave the cell unchanged.
            @Override
            public void onError(ApiError error) {

            }

            @Override
            public void onFailure(Call call, Throwable t) {

            }
        });
    }

    public void setClickListener(android.view.View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
