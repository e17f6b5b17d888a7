/*
 * Binds a card in a mixed row that can hold a VOD, a category or a trending item, all with a
 * poster of fixed size from AppConfig. Only a VOD shows the ribbon, genre and title. The other two
 * types show just a poster, taken from the category's poster URL or from a picture looked up by
 * the trending item's value.
 */
package app.ui.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.datetime.ImageUrlProvider;
import app.core.common.AppConfig;

import com.belretra.viettelottcommons.resource.Category;
import com.belretra.viettelottcommons.resource.TrendingItem;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.widget.FontTextView;
import com.belretra.viettelphone.onme.R;
import com.squareup.picasso.Picasso;

public class MixedCardHolder extends RecyclerView.ViewHolder {
    public ImageView posterView = null;
    public ImageView ribbonView = null;
    public FontTextView genreView;
    public FontTextView titleView;

    public LayoutInflater inflater = null;

    public ImageView badgeView = null;
    public MixedCardHolder(View itemView, LayoutInflater inflater) {
        super(itemView);
        this.inflater = inflater;

        posterView = itemView.findViewById(R.id.poster);
        ribbonView = itemView.findViewById(R.id.ribbon);

        posterView.setLayoutParams(new RelativeLayout.LayoutParams(AppConfig.mixedCardWidth, AppConfig.mixedCardHeight));
        posterView.setScaleType(ImageView.ScaleType.FIT_XY);

        genreView = itemView.findViewById(R.id.txt_genre);
        titleView = itemView.findViewById(R.id.txt_title);
    }

    /**
     * An item of any other type changes nothing, so the card keeps what it showed for its previous
     * item.
     */
    public void bind(Object item) {
        if(item instanceof Vod) {
            Vod vod = (Vod)item;
            Picasso picasso = Picasso.with(inflater.getContext());
            itemView.setTag(vod);
            String url = ImageUrlProvider.getInstance().getPictureUrlFallback(vod.getProgram().getId(),null,null);
            picasso.load(url).error(R.drawable.sample_home_poster_default).into(posterView);
            // The program type is passed as the drawable level, which picks what the ribbon shows.
            ribbonView.setImageLevel(vod.getProgram().getType());
            ribbonView.setVisibility(View.VISIBLE);
            // Each branch sets every visibility, because a recycled card may come from an item of
            // another type.
            genreView.setVisibility(View.VISIBLE);
            genreView.setText(vod.getProgram().getGenres().length > 0 ? vod.getProgram().getGenres()[0] : "");
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(vod.getProgram().getTitle(AppConfig.language));
        } else if(item instanceof Category) {
            Context cxt = inflater.getContext();
            Category cat = (Category) item;
            itemView.setTag(cat);
            // INVISIBLE rather than GONE keeps the ribbon's space, while the text views are
            // removed from the layout.
            ribbonView.setVisibility(View.INVISIBLE);
            genreView.setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);
            Picasso.with(cxt).load(cat.getCategoryPosterUrl()).error(R.drawable.sample_home_poster_default).into(posterView);
        } else if(item instanceof TrendingItem) {
            Picasso picasso = Picasso.with(inflater.getContext());
            TrendingItem trItem = (TrendingItem) item;
            // The basis info's ITEM_VALUE takes the place of the program id in the picture lookup
            // that a VOD does with its program's id.
            String pId = trItem.getBasisInfo().getITEM_VALUE();
            itemView.setTag(item);
            ribbonView.setVisibility(View.INVISIBLE);
            genreView.setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);
            String url = ImageUrlProvider.getInstance().getPictureUrlFallback(pId,null,null);
            picasso.load(url).error(R.drawable.sample_home_poster_default).into(posterView);
        }
    }
}
