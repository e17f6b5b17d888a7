/*
 * Binds a genre card that shows either a single VOD or a category. A VOD shows its horizontal
 * picture, first genre and title directly. A category shows its own poster and name, then takes
 * the title and sub-info from the first program of the category. That program comes from
 * AppDataStore when cached; otherwise it is loaded from ProgramRepository in Recent order and
 * stored in AppDataStore for later binds. A loaded result is applied only while the holder's tag
 * is still the same category object.
 */
package app.ui.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.core.common.AppConfig;
import app.remote.AppDataStore;
import app.remote.ProgramRepository;
import app.datetime.ImageUrlProvider;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.Category;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.resource.response.ProgramList;
import com.belretra.viettelottcommons.widget.FontTextView;
import com.belretra.viettelphone.onme.R;
import com.squareup.picasso.Picasso;

import retrofit2.Call;

public class GenreCardHolder extends RecyclerView.ViewHolder {
    public ImageView posterView = null;
    public ImageView ribbonView = null;
    public FontTextView titleView;
    public FontTextView subinfoView;

    public LayoutInflater inflater = null;

    public ImageView badgeView = null;
    public GenreCardHolder(View itemView, LayoutInflater inflater) {
        super(itemView);
        this.inflater = inflater;

        posterView = itemView.findViewById(R.id.poster);
        ribbonView = itemView.findViewById(R.id.ribbon);
        subinfoView = itemView.findViewById(R.id.txt_subinfo);
        titleView = itemView.findViewById(R.id.txt_title);
        titleView.setLineSpacing(1f, 1.2f);
        itemView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        // No fixed size is set for the poster here, so it keeps its layout size and FIT_XY
        // stretches the image to it.
        posterView.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    public void bind(Object data) {
        // Neither branch uses the ribbon, so it is hidden for every bound item.
        ribbonView.setVisibility(View.GONE);
        if(data instanceof Vod) {
            Vod vod = (Vod)data;
            Picasso picasso = Picasso.with(inflater.getContext());
            itemView.setTag(vod);
            String imgUrl = ImageUrlProvider.getInstance().getHorizontalPictureUrl(vod.getProgram().getId());

            picasso.load(imgUrl).error(R.drawable.sample_home_poster_default).into(posterView);
            subinfoView.setVisibility(View.VISIBLE);
            // An empty genres array gives an empty sub-info; genres {"Drama", "Comedy"} shows
            // "Drama".
            subinfoView.setText(vod.getProgram().getGenres().length > 0 ? vod.getProgram().getGenres()[0] : "");
            titleView.setText(vod.getProgram().getTitle(AppConfig.language));
        } else if(data instanceof Category) {
            Context cxt = inflater.getContext();
            Category cat = (Category) data;
            itemView.setTag(cat);
            // The category name is the title until bindCategoryInfo replaces it with the first
            // program's title, at once on a cache hit or later when the load succeeds.
            titleView.setText(cat.getName(AppConfig.language));
            // Sub-info stays hidden unless a first program is found.
            subinfoView.setVisibility(View.GONE);

            bindCategoryInfo(cat, subinfoView, titleView);
            Picasso.with(cxt).load(cat.getCategoryPosterUrl()).error(R.drawable.sample_home_poster_default).into(posterView);
        }
    }

    private void bindCategoryInfo(final Category category, final FontTextView txtSubInfo, final FontTextView txtTitle) {
        if(category == null) return;
        // Use the cached first program of the category, otherwise fetch it and cache it
        if(AppDataStore.getInstance().containsVod(category.getId())) {
            Vod item = AppDataStore.getInstance().getVod(category.getId());
            txtSubInfo.setVisibility(View.VISIBLE);
            txtSubInfo.setText(item.getProgram().getGenres().length > 0 ? item.getProgram().getGenres()[0] : "");

            txtTitle.setVisibility(View.VISIBLE);
            txtTitle.setText(item.getProgram().getTitle(AppConfig.language));
        } else {
            ProgramRepository.getInstance().loadPrograms(category.getId(), 0, 1, ProgramRepository.SortType.Recent, new WindmillCallback<ProgramList>() {
                @Override
                public void onSuccess(ProgramList list) {
                    // Only the first element of the returned list is used; an empty or null result
                    // leaves the card unchanged.
                    if(list == null || list.getData() == null || list.getData().isEmpty()) return;
                    Vod item = list.getData().get(0);
                    if(item == null || item.getProgram() == null) return;

                    // The program is cached even if the holder now shows something else, so a
                    // later bind of this category hits the cache.
                    AppDataStore.getInstance().putVod(category, item);
                    // Reference comparison: if the holder was rebound to another item while the
                    // request ran, its views belong to that item and are left alone.
                    if(itemView.getTag() != category) return;

                    String genre = item.getProgram().getGenres().length > 0 ? item.getProgram().getGenres()[0] : "";
                    txtSubInfo.setVisibility(View.VISIBLE);
                    txtSubInfo.setText(genre);

                    String title = item.getProgram().getTitle(AppConfig.language);
                    txtTitle.setVisibility(View.VISIBLE);
                    txtTitle.setText(title);
                }

                // On error or failure nothing changes: the card keeps the category name as title
                // with sub-info hidden, and nothing is cached, so the next bind requests again.
                @Override
                public void onError(ApiError error) {

                }

                @Override
                public void onFailure(Call call, Throwable t) {

                }
            });
        }
    }
}
