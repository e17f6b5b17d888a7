/*
 * Shows an ad placement banner that is filled in after construction. The constructor caches the
 * views, fixes the background-only layout and wires clicks. setPlacement then loads the placement
 * image resized to 667 by 158 and tags the promotion view. When the image loads, it reports the
 * placement's impression through the WindmillCallback. Clicks hand promotionView to the shared
 * listener, so the listener sees the placement that setPlacement last set. setPlacement depends on
 * context and promotionView, which the constructor sets.
 */
package com.belretra.viettelphone.adapter.RecyclerViewHoler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.datetime.ResizeTransformation;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.resource.ads.Placement;
import com.belretra.viettelottcommons.widget.FontTextView;
import com.belretra.viettelphone.onme.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class PromotionViewHolderTypeB extends RecyclerView.ViewHolder {
    public ImageView backgroundImage;
    public ImageView promoImage;
    public FontTextView descriptionView;
    public FontTextView subDescriptionView;

    public String posterUrl;
    public View promotionView;
    public OnItemClickListener listener;
    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_THREE = 3;
    public Placement placement;
    public Context context;
    public View.OnClickListener clickListener;
    public WindmillCallback callback;

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public Placement getPlacement() {
        return placement;
    }

    public void setPlacement(Placement placement) {
        this.placement = placement;

        Picasso picasso = Picasso.with(context);
        // The width and height asked for in the query match the transformation applied below.
        posterUrl = placement.getAdContentUrl() + "?width=667&height=158";
        if (posterUrl != null) {
            // The impression is copied into a final local so the anonymous Picasso callback can
            // use it.
            final String impression = placement.getImpression();
            picasso.load(posterUrl).error(R.drawable.promotion_default).transform(new ResizeTransformation(667, 158)).into(backgroundImage, new Callback() {
                @Override
                public void onSuccess() {
                    // The impression is reported only after the image is actually shown, and a
                    // failed load reports nothing.
                    getCallback(PromotionViewHolderTypeB.this).onSuccess(impression);
                }

                @Override
                public void onError() {

                }
            });
        }

        // The tag is replaced on every bind, so a recycled holder always reports its current
        // placement on click.
        promotionView.setTag(placement);
    }

    public interface OnItemClickListener {
        void onItemClick(String s, String s1);
    }

    public PromotionViewHolderTypeB(View itemView, LayoutInflater inflater, int type, final View.OnClickListener clickListener, final WindmillCallback callback) {
        super(itemView);
        this.context = inflater.getContext();
        this.clickListener = clickListener;
        this.callback = callback;

        promoImage = itemView.findViewById(R.id.imvPro);
        backgroundImage = itemView.findViewById(R.id.imvBackground);
        descriptionView = itemView.findViewById(R.id.txtDescription);
        subDescriptionView = itemView.findViewById(R.id.txtSubDescription);

        Picasso picasso = Picasso.with(inflater.getContext());

        // This holder only ever shows the background image, so the promo image and both texts stay
        // hidden.
        promoImage.setVisibility(View.GONE);
        descriptionView.setVisibility(View.GONE);
        subDescriptionView.setVisibility(View.GONE);
        backgroundImage.setVisibility(View.VISIBLE);

        promotionView = itemView.findViewById(R.id.promotionView);
        promotionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener receives promotionView, whose tag is the placement set by
                // setPlacement.
                clickListener.onClick(getPromotionView(PromotionViewHolderTypeB.this));
            }
        });
    }

    /**
     * Static accessor that the click listener uses to reach the holder's promotion view.
     */
    public static View getPromotionView(PromotionViewHolderTypeB viewHolder) {
        return viewHolder.promotionView;
    }

    /**
     * Static accessor that the Picasso success callback uses to reach the holder's
     * WindmillCallback.
     */
    public static WindmillCallback getCallback(PromotionViewHolderTypeB holder) {
        return holder.callback;
    }
}
