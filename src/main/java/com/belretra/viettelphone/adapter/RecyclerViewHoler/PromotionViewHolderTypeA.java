/*
 * Builds a banner row for the first campaign in the AppSession list that matches the given type.
 * The choice of layout depends on whether the campaign has a description in AppConfig.language.
 * With one, the campaign title and its poster show in the promo image and the background is
 * hidden. Without one, the poster fills the background alone. The promotion view is tagged with
 * the campaign, and clicks go to the shared listener, which can read that tag.
 */
package com.belretra.viettelphone.adapter.RecyclerViewHoler;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.common.AppConfig;
import app.support.AppSession;

import com.belretra.viettelottcommons.resource.Campaigns;
import com.belretra.viettelottcommons.widget.FontTextView;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.util.DetailUtil;
import com.squareup.picasso.Picasso;

public class PromotionViewHolderTypeA extends RecyclerView.ViewHolder {
    public ImageView backgroundImage;
    public ImageView promoImage;
    public FontTextView descriptionView;
    public FontTextView subDescriptionView;

    public View promotionView;
    public String posterUrl;
    public OnItemClickListener listener;
    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_THREE = 3;
    public View.OnClickListener clickListener;

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(String s, String s1);
    }

    public PromotionViewHolderTypeA(View itemView, LayoutInflater inflater, int type, final View.OnClickListener clickListener) {
        super(itemView);
        this.clickListener = clickListener;

        // Type 1 takes the type-one list, type 2 the type-two list and any other value the
        // type-three list. get(0) requires that list to be non-empty.
        Campaigns campaigns = (Campaigns) (type == TYPE_ONE ? AppSession.getInstance().getTypeOneCampaigns() : (type == TYPE_TWO ? AppSession.getInstance().getTypeTwoCampaigns() : AppSession.getInstance().getTypeThreeCampaigns())).get(0);
        promoImage = itemView.findViewById(R.id.imvPro);
        backgroundImage = itemView.findViewById(R.id.imvBackground);
        descriptionView = itemView.findViewById(R.id.txtDescription);
        subDescriptionView = itemView.findViewById(R.id.txtSubDescription);

        Picasso picasso = Picasso.with(inflater.getContext());

        // The description only decides the layout, and the text view is given the title.
        String description = campaigns.getDescription(AppConfig.language);

        // An empty description is treated like a missing one and leads to the background-only
        // layout.
        if (description != null && !description.equalsIgnoreCase("")) { // Promotion banner Có khuyến mãi liên quan nên set imagePro của cell là logo của khuyến mãi
            // The sub-description is hidden in both branches.
            subDescriptionView.setVisibility(View.GONE);
            promoImage.setVisibility(View.VISIBLE);
            descriptionView.setVisibility(View.VISIBLE);

            descriptionView.setText(campaigns.getTitle(AppConfig.language));
            backgroundImage.setVisibility(View.GONE);

            // Both branches build the same poster URL from the campaign id, and only the target
            // ImageView differs.
            posterUrl = DetailUtil.getImageUrl(campaigns.getId(), "poster");
            if(posterUrl != null)
                picasso.load(posterUrl).error(R.drawable.promotion_default).into(promoImage);
        } else {//Promotion banner Chỉ có ảnh background nên ẩn imagePro của cell
            promoImage.setVisibility(View.GONE);
            descriptionView.setVisibility(View.GONE);
            subDescriptionView.setVisibility(View.GONE);
            backgroundImage.setVisibility(View.VISIBLE);

            posterUrl = DetailUtil.getImageUrl(campaigns.getId(), "poster");
            if(posterUrl != null)
                picasso.load(posterUrl).error(R.drawable.promotion_default).into(backgroundImage);
        }

        promotionView = itemView.findViewById(R.id.promotionView);
        // The click listener gets the campaign back from this tag.
        promotionView.setTag(campaigns);

        // The clicked view passed on is promotionView itself, so the listener sees the campaign
        // tag.
        promotionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListener.onClick(view);
            }
        });
    }
}
