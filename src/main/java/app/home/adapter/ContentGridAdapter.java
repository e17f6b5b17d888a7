/*
 * Binds a mixed list of Vod, Category, TrendingItem, Placement and Schedule objects to poster
 * cells in a grid, keeping a view holder in each cell's tag. The list is filled by setItems,
 * addItems, addItemsWithFlag or appendItems, and emptied by clearItems. All of these except
 * setItems call notifyDataSetChanged. Vod and Category items are tagged with a menu path when
 * added. Category cells take their text from a VOD cached in AppDataStore, or else from a one-item
 * program request whose result checks the genre view's tag to see whether the cell was recycled.
 * The compact and showSeriesTitle flags choose between the series title and the program title.
 */
package app.home.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.manager.ChannelManager;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.Category;
import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelottcommons.resource.Menu;
import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelottcommons.resource.TrendingItem;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.resource.ads.Placement;
import com.belretra.viettelottcommons.resource.response.ProgramList;
import com.belretra.viettelottcommons.widget.FontTextView;
import com.belretra.viettelphone.onme.R;
import com.squareup.picasso.Picasso;

import app.core.common.AppConfig;
import app.datetime.ImageUrlProvider;
import app.remote.AppDataStore;
import app.remote.ProgramRepository;

import java.util.ArrayList;

import retrofit2.Call;

public class ContentGridAdapter extends BaseAdapter {
    /**
     * Null until first set. The count and lookup methods treat null as an empty list. Objects of
     * any other type get a cell where only the ribbon is hidden.
     */
    public ArrayList<Object> items = null;
    public LayoutInflater inflater = null;
    /**
     * Set only by addItemsWithFlag. When true, series VODs show the program title instead of the
     * series title.
     */
    public boolean compact = false;
    /**
     * Defaults to false, so series titles stay off until the setter is called.
     */
    public boolean showSeriesTitle;

    public ContentGridAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    public void setShowSeriesTitle(boolean showSeriesTitle) {
        this.showSeriesTitle = showSeriesTitle;
    }

    /**
     * Stores the caller's list by reference without redrawing. Later appends and clears therefore
     * change the caller's list, and the caller must trigger the redraw.
     */
    public void setItems(ArrayList items) {
        this.items = items;
    }

    /**
     * Counts only Vod instances. For example, [Vod, Category, Vod] gives 2, and a null list gives
     * 0.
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

    /**
     * Returns the same value as getCount.
     */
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
        // A position at or past the end gives null instead of throwing. getView then stores null
        // as the genre tag and changes nothing else in the cell.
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
        ContentViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_grid_vod, parent, false);
            holder = new ContentViewHolder();
            holder.setPoster((ImageView) convertView.findViewById(R.id.poster));
            holder.setRibbon((ImageView) convertView.findViewById(R.id.ribbon));
            holder.setGenre((FontTextView) convertView.findViewById(R.id.txt_genre));
            holder.setTitle((FontTextView) convertView.findViewById(R.id.txt_title));
            // getTitle returns the txt_title view set just above, so setTitle must come first.
            holder.getTitle().setLineSpacing(1, 1.2f);
            // Every poster is forced to the configured size and stretched with FIT_XY, so all
            // cells line up whatever the image's aspect ratio.
            RelativeLayout.LayoutParams posterParams = new RelativeLayout.LayoutParams(AppConfig.posterWidth, AppConfig.posterHeight);
            holder.getPoster().setLayoutParams(posterParams);
            holder.getPoster().setScaleType(ImageView.ScaleType.FIT_XY);
            convertView.setTag(holder);
        } else {
            // A view whose tag is not a ContentViewHolder leaves holder null, and the view is
            // returned below without being bound.
            if (convertView.getTag() != null) {
                if (convertView.getTag() instanceof ContentViewHolder) {
                    holder = (ContentViewHolder) convertView.getTag();
                }
            }
        }
        if (holder == null) {
            return convertView;
        }

        Picasso picasso = Picasso.with(inflater.getContext());

        Object item = getItem(position);
        // Marks which item the cell shows, so a late category request can tell if it was recycled.
        holder.getGenre().setTag(item);
        if (item != null) {
            // The ribbon is hidden for every non-null item, whatever its type.
            holder.getRibbon().setVisibility(View.GONE);
            if (item instanceof Vod) {
                Vod vod = (Vod) item;
                // A Vod with no program binds nothing further, so the cell keeps whatever text the
                // recycled view showed.
                if (vod.getProgram() != null) {
                    picasso.load(ImageUrlProvider.getInstance().getPictureUrlFallback(vod.getProgram().getId(), null, null)).error(R.drawable.sample_home_poster_default)
                            .into(holder.getPoster());
                    holder.getGenre().setVisibility(View.VISIBLE);
                    // Uses the first genre, or an empty string when the genre array is empty.
                    holder.getGenre().setText(vod.getProgram().getGenres().length > 0 ? vod.getProgram().getGenres()[0] : "");


                    // The series title is shown only for a series, outside compact mode, with
                    // showSeriesTitle on. Both branches make the title visible again after a
                    // TrendingItem may have hidden it.
                    if (vod.isSeries() && !compact && showSeriesTitle) {
                        holder.getTitle().setVisibility(View.VISIBLE);
                        holder.getTitle().setText("" + vod.getProgram().getSeries().getTitle(AppConfig.language));
                    } else {
                        holder.getTitle().setVisibility(View.VISIBLE);
                        holder.getTitle().setText(vod.getProgram().getTitle(AppConfig.language));
                    }
                }
            }
            else if (item instanceof Category) {
                Category category = (Category)item;
                // The poster comes from the category's own URL. Genre and title are filled by
                // bindCategory, which may finish later.
                picasso.load(category.getCategoryPosterUrl()).error(R.drawable.sample_home_poster_default)
                        .into(holder.getPoster());
                holder.getRibbon().setVisibility(View.GONE);
                bindCategory(category, holder.getGenre(), holder.getTitle());


            } else if (item instanceof TrendingItem) {
                // This branch sets only the poster and hides genre and title, which the recycled
                // cell may still show.
                TrendingItem trendingItem = (TrendingItem) item;

                // The program id from the item's basis info builds the image URL with an icon.
                String programId = trendingItem.getBasisInfo().getITEM_VALUE();
                picasso.load(ImageUrlProvider.getInstance().getPictureUrlWithIcon(programId, null, null)).error(R.drawable.sample_home_poster_default)
                        .into(holder.getPoster());
                holder.getGenre().setVisibility(View.GONE);
                holder.getTitle().setVisibility(View.GONE);
            }
            else if (item instanceof Placement) {
                Placement placement = (Placement) item;
                // The placement image is requested at the poster's configured width and height.
                picasso.load(placement.getImageUrl(AppConfig.posterWidth, AppConfig.posterHeight)).error(R.drawable.sample_home_poster_default)
                        .into(holder.getPoster());
                holder.getTitle().setVisibility(View.GONE);
                // The title stays hidden, and the genre view shows the channel name when a channel
                // is found.
                bindChannelName(item, holder.getGenre(), holder.getTitle());
            }
            else if (item instanceof Schedule) {
                Schedule schedule = (Schedule)item;
                picasso.load(schedule.getPosterUrl(AppConfig.posterWidth, AppConfig.posterHeight)).error(R.drawable.sample_home_poster_default)
                .into(holder.getPoster());
                holder.getTitle().setVisibility(View.GONE);
                // Schedules are shown the same way as placements: the poster, no title, and the
                // channel name in the genre view.
                bindChannelName(item, holder.getGenre(), holder.getTitle());

            }

        }
        return convertView;
    }

    /**
     * With append true, the list is added to the existing items, creating them if needed. With
     * append false, the items are replaced by reference. Afterwards every Vod and Category in the
     * whole list is tagged with menuPath, not just the new ones.
     */
    public void addItems(final ArrayList list, final boolean append, Menu menuPath) {
        if (append) {
            if (items == null) {
                items = new ArrayList<Object>();
            }
            // Appends in place, so a list that setItems shared with a caller grows as well.
            items.addAll(list);
        } else {
            // Replaces by reference. A null list here makes the tagging loop below throw
            // NullPointerException.
            this.items = list;
        }

        for (Object item : items) {
            if (item instanceof Vod) {
                Vod vod = (Vod)item;
                vod.setMenuPath(menuPath);
            } else if (item instanceof Category) {
                ((Category) item).setMenuPath(menuPath);
            }
        }

        // Redraws after tagging, so cells bound next see the new menu path.
        this.notifyDataSetChanged();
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
     * Works like addItems but also stores the compact flag, which getView and bindCategory read
     * when choosing a title.
     */
    public void addItemsWithFlag(final ArrayList list, final boolean append, Menu menuPath, boolean compact) {
        if (append) {
            if (items == null) {
                items = new ArrayList<Object>();
            }
            items.addAll(list);
        } else {
            this.items = list;
        }

        for (Object item : items) {
            if (item instanceof Vod) {
                Vod vod = (Vod)item;
                vod.setMenuPath(menuPath);
            } else if (item instanceof Category) {
                ((Category) item).setMenuPath(menuPath);
            }
        }
        // Set before the redraw, so every cell redrawn below uses the new flag.
        this.compact = compact;

        this.notifyDataSetChanged();
    }



    /**
     * A null or empty list clears the current items instead of leaving them. For example, passing
     * [] to an adapter holding [a, b] leaves []. Unlike addItems, nothing is tagged with a menu
     * path.
     */
    public void appendItems(ArrayList programList) {
        if (programList == null || programList.isEmpty()) {
            if (items != null) {
                items.clear();
            }
            this.notifyDataSetChanged();
        } else {
            if (items == null) {
                items = new ArrayList<Object>();
            }
            items.addAll(programList);
            this.notifyDataSetChanged();
        }

    }

    /**
     * Empties the list in place, so a list shared through setItems or addItems is emptied for its
     * owner too.
     */
    public void clearItems() {

            if (items != null) {
                items.clear();
            }
            this.notifyDataSetChanged();
    }

    /**
     * Schedules look up the channel by their channel id, and placements by their click-through.
     * When no product is found the genre view is hidden.
     */
    private void bindChannelName(Object object, FontTextView genre, FontTextView title) {

        if (object instanceof Schedule) {
            Schedule schedule = (Schedule)object;
            // Schedules are matched by channel id, while placements below go through
            // getChannelByServiceId with the click-through value.
            ChannelProduct channelProduct = ChannelManager.getInstance().getChannelProduct(schedule.getChannel().getId());
            if (channelProduct == null) {
                genre.setVisibility(View.GONE);
                return;
            }
            // Made visible again because a recycled cell may have hidden it on an earlier bind.
            genre.setVisibility(View.VISIBLE);
            genre.setText(channelProduct.getChannel().getName(AppConfig.language));
        }
        else if (object instanceof Placement) {

            Placement placement = (Placement) object;
            ChannelProduct channelProduct = ChannelManager.getInstance().getChannelByServiceId(placement.getClickThrough());

            if (channelProduct == null) {
                genre.setVisibility(View.GONE);
                return;
            }
            genre.setVisibility(View.VISIBLE);
            genre.setText(channelProduct.getChannel().getName(AppConfig.language));

        }

    }


    /**
     * Cached VODs fill the views at once. Otherwise a one-item page (offset 0, size 1) of the
     * category's programs is requested, and the result fills the views passed in if they still
     * show this category.
     */
    private void bindCategory(final Category category, final FontTextView genre, final FontTextView title) {
        // A null category leaves the genre and title from the previous binding.
        if (category == null) return;
        // The cache is keyed by category id, and the callback below stores into it, so a category
        // is requested only until its first success.
        if (AppDataStore.getInstance().containsVod(category.getId())) {
            Vod vod = AppDataStore.getInstance().getVod(category.getId());
            genre.setVisibility(View.VISIBLE);
            genre.setText(vod.getProgram().getGenres().length > 0 ? vod.getProgram().getGenres()[0] : "");

            title.setVisibility(View.VISIBLE);
            // The cached branch chooses the series or program title by the compact and
            // showSeriesTitle flags, while the loaded branch below chooses by the leaf-category
            // config.
            if (vod.isSeries() && !compact && showSeriesTitle) {
                title.setVisibility(View.VISIBLE);
                title.setText("" + vod.getProgram().getSeries().getTitle(AppConfig.language));
            } else {
                title.setVisibility(View.VISIBLE);
                title.setText(vod.getProgram().getTitle(AppConfig.language));
            }


        } else {
            // Load the first program of the category to fill genre and title
            ProgramRepository.getInstance().loadPrograms(category.getId(), 0, 1, ProgramRepository.SortType.Recent, new WindmillCallback() {
                @Override
                public void onSuccess(Object data) {
                    ProgramList programList = (ProgramList) data;
                    // An empty page or a null result leaves the views and the cache unchanged.
                    if (programList != null && programList.getData() != null && !programList.getData().isEmpty()) {
                        Vod vod = programList.getData().get(0);
                        if (vod != null && vod.getProgram() != null) {
                            // Compares by reference with the object getView stored on this genre
                            // view, so any other object, even an equal category, counts as a
                            // recycled cell.
                            if (genre.getTag() != category) {
                                // The cell now shows another item, so only the cache is filled.
                                AppDataStore.getInstance().putVod(category, vod);
                                return;
                            }
                            String genreText = vod.getProgram().getGenres().length > 0 ? vod.getProgram().getGenres()[0] : "";
                            genre.setVisibility(View.VISIBLE);
                            genre.setText(genreText);

                            // parseBoolean ignores case. A missing value or anything other than
                            // "true" shows the category name, and "TRUE" shows the program title.
                            String leafCategory = category.getConfig("__leaf_category");

                            String text = "";

                            if (leafCategory != null ? !Boolean.parseBoolean(leafCategory) : true) {
                                text = category.getName(AppConfig.language);
                            } else {
                                text = vod.getProgram().getTitle(AppConfig.language);
                            }


                            title.setVisibility(View.VISIBLE);
                            title.setText(text);
                            // Cached after the views are filled, so later binds of this category
                            // use the cached branch without a request.
                            AppDataStore.getInstance().putVod(category, vod);
                        }
                    }
                }

                // Errors are ignored: nothing is cached, the views keep their earlier text, and
                // the next bind requests again.
                @Override
                public void onError(ApiError error) {

                }

                @Override
                public void onFailure(Call call, Throwable t) {

                }
            });
        }
    }

    /**
     * Inner holder kept in each cell's tag. Each setter stores a view and returns it, and getView
     * reads the views back through the getters.
     */
    public class ContentViewHolder {
        public ImageView getPoster() {
            return posterView;
        }

        public ImageView getRibbon() {
            return ribbonView;
        }

        public FontTextView getGenre() {
            return genreView;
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

        public FontTextView setTitle(FontTextView titleView) {
            this.titleView = titleView;
            return  this.titleView;
        }

        /**
         * Null until getView sets them right after inflating the cell.
         */
        public ImageView posterView = null;
        public ImageView ribbonView = null;
        public FontTextView genreView, titleView;
    }
}
