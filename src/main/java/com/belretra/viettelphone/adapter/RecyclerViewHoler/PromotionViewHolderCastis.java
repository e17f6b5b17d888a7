/*
 * Shows a row whose ListView lists promotion placements, with the list made tall enough to show
 * every row at once. The constructor finds the ListView, then bindAdapter picks one of three
 * placement lists held by AppSession, wraps it in the inner PlacementAdapter, and fitListHeight
 * sizes the list. The adapter fills banner rows and tags each row with its Placement. Each row
 * then passes clicks to the listener given to the constructor, which can read the placement from
 * the view's tag.
 */
package com.belretra.viettelphone.adapter.RecyclerViewHoler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.common.AppConfig;
import app.support.AppSession;

import com.belretra.viettelottcommons.resource.ads.Placement;
import com.belretra.viettelottcommons.widget.FontTextView;
import com.belretra.viettelphone.onme.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class PromotionViewHolderCastis extends RecyclerView.ViewHolder {
    public Context context;
    public ImageView backgroundImage;
    public ImageView promoImage;
    public FontTextView descriptionView;
    public FontTextView subDescriptionView;
    public View promotionView;
    public String url;
    public OnItemClickListener listener;
    /**
     * Multiplication runs before the integer division, so a baseItemSize of 100 gives 200 / 3 =
     * 66. getView gives every row the same height, which lets fitListHeight compute the total
     * without measuring rows.
     */
    public int itemHeight = AppConfig.baseItemSize * 2 / 3;
    /**
     * These type values choose which AppSession placement list bindAdapter uses.
     */
    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_THREE = 3;
    public ListView listView;
    public View.OnClickListener clickListener;

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(String s, String s1);
    }

    public PromotionViewHolderCastis(View itemView, LayoutInflater inflater, int type, View.OnClickListener clickListener) {
        super(itemView);

        this.clickListener = clickListener;
        this.context = inflater.getContext();

        // The list must be found before bindAdapter runs, because bindAdapter sets the adapter and
        // the height on it.
        listView = itemView.findViewById(R.id.listPromotion);

        bindAdapter(type, inflater);
    }

    private void bindAdapter(int viewType, LayoutInflater inflater) {
        ArrayList<Placement> placements;
        // Any type other than 1 or 2 falls through to the type-three list.
        if (viewType == TYPE_ONE) {
            placements = AppSession.getInstance().getTypeOnePlacements();
        } else if (viewType == TYPE_TWO) {
            placements = AppSession.getInstance().getTypeTwoPlacements();
        } else {
            placements = AppSession.getInstance().getTypeThreePlacements();
        }

        PlacementAdapter placementAdapter = new PlacementAdapter(context, placements, inflater);
        listView.setAdapter(placementAdapter);

        fitListHeight(listView);
    }

    /**
     * Sets the height to count * itemHeight plus one divider between each pair of rows. For
     * example, 3 rows of 66 with a divider of 2 give 198 + 4 = 202. An empty adapter gives height
     * 0, and a list with no adapter is left unchanged.
     */
    public void fitListHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter != null) {
            int count = adapter.getCount();
            int totalHeight = 0;
            for (int i = 0; i < count; i++) {
                totalHeight = totalHeight + itemHeight;
            }

            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalHeight + (count > 0 ? listView.getDividerHeight() * (count - 1) : 0);

            listView.setLayoutParams(params);
            listView.requestLayout();
        }
    }

    public class PlacementAdapter extends BaseAdapter {
        /**
         * The constructor overwrites this default, possibly with null, which getCount and getItem
         * treat as an empty list.
         */
        public ArrayList<Placement> placements = new ArrayList<Placement>();
        public LayoutInflater inflater;

        public PlacementAdapter(Context context, ArrayList<Placement> placements, LayoutInflater inflater) {
            this.placements = placements;
            this.inflater = inflater;
        }

        @Override
        public int getCount() {
            if (placements == null) return 0;
            else return placements.size();
        }

        @Override
        public Object getItem(int position) {
            // A null or empty list yields null instead of reaching get.
            if (placements == null || placements.size() == 0) {
                return null;
            }

            return placements.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Placement placement = placements.get(position);

            // A recycled row is reused, and a new one is inflated only when none is given.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.promotion_banner_item, null, false);

            }

            // The row is inflated without a parent, so its layout params are set here. The height
            // must equal itemHeight, or fitListHeight's total will not match the real rows.
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AppConfig.baseItemSize * 2 / 3));


            ImageView backgroundImage = convertView.findViewById(R.id.imvBackground);
            ImageView promoImage = convertView.findViewById(R.id.imvPro);
            TextView descriptionView = (FontTextView) convertView.findViewById(R.id.txtDescription);


            if (placement.getDescription() == null) {//Promotion banner Chỉ có ảnh background nên ẩn imagePro của cell
                backgroundImage.setVisibility(View.VISIBLE);
                promoImage.setVisibility(View.GONE);
                descriptionView.setVisibility(View.GONE);

                Picasso picasso = Picasso.with(getContext(PromotionViewHolderCastis.this));

                String posterUrl = placement.getAdContentUrl();
                // With no URL, any pending Picasso load for this view is cancelled, so a recycled
                // row's older request cannot fill it later. The image is then cleared.
                if(posterUrl != null)
                    picasso.load(posterUrl).error(R.drawable.promotion_default).into(backgroundImage);
                else {
                    picasso.cancelRequest(backgroundImage);
                    backgroundImage.setImageDrawable(null);
                }
            }else {
                backgroundImage.setVisibility(View.GONE);
                promoImage.setVisibility(View.VISIBLE);
                descriptionView.setVisibility(View.VISIBLE);
            }

            // The click listener reads the Placement back from this tag.
            convertView.setTag(placement);
            convertView.setOnClickListener(getClickListener(PromotionViewHolderCastis.this));

            return convertView;
        }
    }

    /**
     * Static accessor that the inner adapter uses to reach the holder's click listener.
     */
    public static View.OnClickListener getClickListener(PromotionViewHolderCastis holder){
        return holder.clickListener;
    }

    /**
     * Static accessor that the inner adapter uses to reach the holder's context for Picasso.
     */
    public static Context getContext(PromotionViewHolderCastis holder){
        return holder.context;
    }
}
