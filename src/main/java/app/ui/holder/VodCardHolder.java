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

/**
 * Card for a Vod, or for a Category that is shown through its first program. Width is fixed to
 * AppConfig.vodCardWidth, and the poster container uses the full VOD card size.
 */
public class VodCardHolder extends RecyclerView.ViewHolder {
    public ImageView posterView = null;
    public RelativeLayout posterContainer = null;
    public ImageView ribbonView = null;
    public FontTextView subinfoView;
    public FontTextView titleView;

    public LayoutInflater inflater = null;

    public ImageView badgeView = null;
    public VodCardHolder(View itemView, LayoutInflater inflater) {
        super(itemView);
        this.inflater = inflater;

        posterContainer = itemView.findViewById(R.id.layoutPoster);
        posterView = itemView.findViewById(R.id.poster);
        ribbonView = itemView.findViewById(R.id.ribbon);
        subinfoView = itemView.findViewById(R.id.txt_subinfo);
        titleView = itemView.findViewById(R.id.txt_title);
        titleView.setLineSpacing(1f, 1.2f);
        itemView.setLayoutParams(new RelativeLayout.LayoutParams(AppConfig.vodCardWidth, RelativeLayout.LayoutParams.WRAP_CONTENT));
        posterContainer.setLayoutParams(new RelativeLayout.LayoutParams(AppConfig.vodCardWidth, AppConfig.vodCardHeight));
        posterView.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    public void bind(Object data) {
        // Hidden on every bind, so a reused view never keeps a ribbon from an earlier item.
        ribbonView.setVisibility(View.GONE);
        if(data instanceof Vod) {
            Vod vod = (Vod)data;
            Picasso picasso = Picasso.with(inflater.getContext());
            itemView.setTag(vod);
            String url = ImageUrlProvider.getInstance().getPictureUrlFallback(vod.getProgram().getId(),null,null);
            picasso.load(url).error(R.drawable.sample_home_poster_default).into(posterView);

            titleView.setVisibility(View.VISIBLE);
            titleView.setText(vod.getProgram().getTitle(AppConfig.language));
            subinfoView.setVisibility(View.VISIBLE);
            subinfoView.setText(vod.getProgram().getDisplay_runtime());
        } else if(data instanceof Category) {
            Context cxt = inflater.getContext();
            Category cat = (Category) data;
            itemView.setTag(cat);
            // A Category card shows the runtime and title of its first program, not the category's
            // own name.
            bindCategoryInfo(cat, subinfoView, titleView);
            Picasso.with(cxt).load(cat.getCategoryPosterUrl()).error(R.drawable.sample_home_poster_default).into(posterView);
        }
    }

    /**
     * On a cache hit the texts are set immediately. Otherwise both views are emptied, one program
     * is requested and the texts are set when it arrives. Null or empty data, a program-less item,
     * a failure or an error all leave both views empty.
     */
    private void bindCategoryInfo(final Category category, final FontTextView txtSubInfo, final FontTextView txtTitle) {
        if(category == null) return;

        // Use the cached first program of the category, otherwise fetch it and cache it
        if(AppDataStore.getInstance().containsVod(category.getId())) {
            Vod item = AppDataStore.getInstance().getVod(category.getId());
            txtSubInfo.setVisibility(View.VISIBLE);
            // containsVod returned true for this id, so the stored Vod is read without a null
            // check.
            txtSubInfo.setText(item.getProgram().getDisplay_runtime());

            txtTitle.setVisibility(View.VISIBLE);
            txtTitle.setText(item.getProgram().getTitle(AppConfig.language));
        } else {
            // An earlier item's texts are not left on a reused card while the program loads.
            txtSubInfo.setText("");
            txtTitle.setText("");
            // The callback runs later and writes to the text views captured here, unless the
            // holder was bound to another item meanwhile.
            ProgramRepository.getInstance().loadPrograms(category.getId(), 0, 1, ProgramRepository.SortType.Recent, new WindmillCallback<ProgramList>() {
                @Override
                public void onSuccess(ProgramList value) {
                    if(value == null || value.getData() == null || value.getData().isEmpty()) return;
                    Vod item = value.getData().get(0);
                    if(item == null || item.getProgram() == null) return;

                    // Cached per category, so the next bind of this category takes the cache
                    // branch and sends no request.
                    AppDataStore.getInstance().putVod(category, item);
                    // A holder bound to another item meanwhile keeps that item's texts.
                    if(itemView.getTag() != category) return;

                    String runtime = item.getProgram().getDisplay_runtime();
                    txtSubInfo.setVisibility(View.VISIBLE);
                    txtSubInfo.setText(runtime);

                    String title = item.getProgram().getTitle(AppConfig.language);
                    txtTitle.setVisibility(View.VISIBLE);
                    txtTitle.setText(title);
                }

                @Override
                public void onFailure(Call call, Throwable t) {

                }

                @Override
                public void onError(ApiError error) {

                }
            });
        }
    }
}
