/*
 * Shows a single poster row. The constructor takes the first campaign in AppSession's type-two
 * list, builds that campaign's poster URL and has Picasso load it into the row's background image,
 * using a default drawable on error.
 */
package com.belretra.viettelphone.adapter.RecyclerViewHoler;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.support.AppSession;

import com.belretra.viettelottcommons.resource.Campaigns;
import com.belretra.viettelottcommons.widget.FontTextView;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.util.DetailUtil;
import com.squareup.picasso.Picasso;

public class PromotionViewHolderPromotionCastis extends RecyclerView.ViewHolder {
    public View rootView;
    public ImageView backgroundImage;
    public ImageView promoImage;
    public FontTextView descriptionView;
    public FontTextView subDescriptionView;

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

    public PromotionViewHolderPromotionCastis(View itemView, LayoutInflater inflater, int type, View.OnClickListener clickListener) {
        super(itemView);
        this.clickListener = clickListener;

        // The type-two list is used whatever type is passed, and it must hold at least one
        // element, since get(0) is read directly.
        Campaigns campaigns = (Campaigns) AppSession.getInstance().getTypeTwoCampaigns().get(0);
        posterUrl = DetailUtil.getImageUrl(campaigns.getId(), "poster");
        ImageView backgroundImage = itemView.findViewById(R.id.imvBackground);

        Picasso picasso = Picasso.with(inflater.getContext());
        // A null URL leaves the background image as the layout inflated it.
        if(posterUrl != null)
            picasso.load(posterUrl).error(R.drawable.promotion_default).into(backgroundImage);
    }
}
