/*
 * Shows a list of Product packages as cards with a name and an optional price, sized so that three
 * cards fit across the shorter side of the screen, and highlights one card as selected. The
 * constructor computes the card width from the display metrics, so the context passed in must be
 * an Activity. updateProducts replaces the data and chooses which card is highlighted before any
 * tap. A tap stores the card's position, redraws every card so only that one is highlighted, and
 * then reports the product and index to OnPackageClickListener.
 */
package com.belretra.viettelphone.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belretra.viettelottcommons.resource.Product;
import com.belretra.viettelottcommons.widget.FontTextView;
import com.belretra.viettelphone.onme.R;

import java.util.ArrayList;

public class PackageAdapter extends RecyclerView.Adapter<PackageAdapter.PackageViewHolder> {

    public Context context;
    public ArrayList<Product> products;
    public int itemWidth;
    public int itemHeight;

    /**
     * Card highlighted before the first tap when selectionEnabled is true; set only through
     * updateProducts.
     */
    public int initialPosition;
    /**
     * Starts at 99 and changes only when a card is tapped; onBindViewHolder treats 99 as "no tap
     * yet" and highlights the default card instead.
     */
    public int selectedPosition = 99;
    public boolean selectionEnabled;

    public OnPackageClickListener clickListener;

    /**
     * The width is computed once here, so it does not follow later rotations unless
     * computeItemWidth is called again.
     */
    public PackageAdapter(Context context, ArrayList<Product> products) {
        this.context = context;
        this.products = products;
        computeItemWidth();
    }

    /**
     * A height of 0 or less makes onBindViewHolder fall back to WRAP_CONTENT; the notify rebinds
     * every card with the new size.
     */
    public void setItemHeight(int itemHeight) {
        this.itemHeight = itemHeight;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return (products != null && !products.isEmpty()) ? products.size() : 0;
    }

    @NonNull
    @Override
    public PackageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without a parent, so the layout params from the XML root are not applied;
        // onBindViewHolder sets them itself on every bind.
        View view = LayoutInflater.from(context).inflate(R.layout.package_item, null);
        return new PackageViewHolder(view);
    }

    /**
     * selectedPosition is left unchanged, so once a card has been tapped, the initialPosition
     * given here no longer decides the highlight.
     */
    public void updateProducts(ArrayList<Product> products, boolean selectionEnabled, int initialPosition){
        this.products = products;
        this.initialPosition = initialPosition;
        this.selectionEnabled = selectionEnabled;
        notifyDataSetChanged();
    }

    public void setClickListener(OnPackageClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void computeItemWidth() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Using the shorter side keeps the card width the same in portrait and landscape.
        int screenWidth = displayMetrics.widthPixels > displayMetrics.heightPixels ? displayMetrics.heightPixels : displayMetrics.widthPixels;

        // three items share the shorter screen side minus four margins
        float space = context.getResources().getDimension(R.dimen.margin_left_home) * 4;
        // Example: a 1080 px shorter side with a 16 px margin gives (1080 - 64) / 3 = 338.67,
        // truncated to 338 px.
        this.itemWidth = (int) ((1f * screenWidth - space) / 3);
    }

    @Override
    public void onBindViewHolder(@NonNull PackageViewHolder holder, int position) {
        if (products == null || products.isEmpty())
            return;
        final Product product = products.get(position);
        if (product == null)
            return;
        if (itemHeight > 0) holder.rootView.setLayoutParams(new RecyclerView.LayoutParams(itemWidth, itemHeight));
        else holder.rootView.setLayoutParams(new RecyclerView.LayoutParams(itemWidth, RecyclerView.LayoutParams.WRAP_CONTENT));

        // With selection enabled, the default card is initialPosition; with it disabled, the
        // default card is position 0. In both cases, the tapped position wins after the first tap.
        if (selectionEnabled) {
            if (position == initialPosition && selectedPosition == 99) {
                holder.layoutItem.setBackgroundResource(R.drawable.bg_package_selected);
                holder.titleText.setBackgroundResource(R.drawable.bg_text_package_selected);
            }
            else {
                if (selectedPosition == position) {
                    holder.layoutItem.setBackgroundResource(R.drawable.bg_package_selected);
                    holder.titleText.setBackgroundResource(R.drawable.bg_text_package_selected);
                }else {
                    holder.layoutItem.setBackgroundResource(R.drawable.bg_package_unselected);
                    holder.titleText.setBackgroundResource(R.drawable.bg_text_package_unselected);
                }
            }
        } else {
            if (position == 0 && selectedPosition == 99){
                holder.layoutItem.setBackgroundResource(R.drawable.bg_package_selected);
                holder.titleText.setBackgroundResource(R.drawable.bg_text_package_selected);
            }
            else {
                if (selectedPosition == position) {
                    holder.layoutItem.setBackgroundResource(R.drawable.bg_package_selected);
                    holder.titleText.setBackgroundResource(R.drawable.bg_text_package_selected);
                }
                else{
                    holder.layoutItem.setBackgroundResource(R.drawable.bg_package_unselected);
                    holder.titleText.setBackgroundResource(R.drawable.bg_text_package_unselected);
                }
            }
        }
        holder.titleText.setText(product.getName());
        // A null price hides the price view; the view is made visible again explicitly because
        // recycled holders may still have it hidden.
        String priceStr = product.getOnmePriceStr();
        if (priceStr == null)
            holder.priceText.setVisibility(View.GONE);
        else {
            holder.priceText.setVisibility(View.VISIBLE);
            holder.priceText.setText(priceStr);
        }
        // The position is captured at bind time, and the whole list is redrawn so that the
        // previously highlighted card switches back to the unselected background.
        holder.layoutItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = position;
                notifyDataSetChanged();
                if (clickListener != null)
                    clickListener.onPackageClick(product, position);
            }
        });
    }

    public interface OnPackageClickListener {
        void onPackageClick(Product product, int index);
    }

    public class PackageViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public LinearLayout layoutItem;
        public FontTextView titleText;
        public FontTextView priceText;

        public PackageViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            layoutItem = itemView.findViewById(R.id.layoutPackageItem);
            titleText = itemView.findViewById(R.id.tvTitlePackage);
            priceText = itemView.findViewById(R.id.tvPricePackage);
        }
    }

}
