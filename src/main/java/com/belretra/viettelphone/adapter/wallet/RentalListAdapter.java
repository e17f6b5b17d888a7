/*
 * Shows the rental periods of one Product, with one item_rental row per period bound by a
 * RentalPeriodHolder. Each holder receives the period, the whole product, the purchase list and
 * the context. updateProduct calls sortRental on the product before rebinding, so row positions
 * follow the period list as that call leaves it. Position lookups, the row count and the
 * purchased-period search all read that same list. Each row carries its RentalPeriods as the tag
 * behind one shared click listener.
 */
package com.belretra.viettelphone.adapter.wallet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.wallet.holder.RentalPeriodHolder;

import com.belretra.viettelottcommons.resource.Product;
import com.belretra.viettelottcommons.resource.RentalPeriods;
import com.belretra.viettelottcommons.resource.response.PurchaseListRes;
import com.belretra.viettelphone.onme.R;

import java.util.ArrayList;

public class RentalListAdapter extends RecyclerView.Adapter {
    public String tag;
    public Product product = null;
    public View.OnClickListener itemClickListener = null;
    public Context context;
    public boolean selectable = false;
    public PurchaseListRes purchaseList;



    /**
     * Returns the product's own period list, or null when no product is set or it has no periods.
     */
    public ArrayList<RentalPeriods> getRentalPeriods(){
        if(product == null || product.getRental_periods() == null) return null;
        return product.getRental_periods();
    }
    public void updateProduct(PurchaseListRes purchaseListRes,Product product) {
        this.product = product;
        this.product.sortRental();
        this.purchaseList=purchaseListRes;
        notifyDataSetChanged();
    }

    public void reset() {
    }

    /**
     * Scans in list order and returns the first period marked purchased, or null when none is
     * marked or there is no product or list.
     */
    public RentalPeriods getPurchasedPeriod(){
        if (product==null || product.getRental_periods()==null){
            return null;
        }
        for (RentalPeriods rentalPeriods:this.product.getRental_periods()){
            if (rentalPeriods.isPurchased()){
                return rentalPeriods;
            }
        }
        return null;
    }
    /**
     * Returns null for a missing product, a missing list, or a position at or past the list size.
     */
    public RentalPeriods getRentalPeriod(int position) {
        if (product == null || product.getRental_periods() == null) return null;
        return (position < product.getRental_periods().size()) ? product.getRental_periods().get(position) : null;
    }

    public Product getProduct() {
        return product;
    }


    @Override
    public int getItemCount() {
        // Stays zero until updateProduct supplies a product that has a period list.
        return (product == null || product.getRental_periods() == null) ? 0 : product.getRental_periods().size();
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_rental, parent, false);
        return new RentalPeriodHolder(view, inflater);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((RentalPeriodHolder) holder).bind(getRentalPeriod(position), product,purchaseList, context);
        holder.itemView.setId(R.id.id_vodList);
        // The tag is looked up again by position and matches the period passed to bind just above.
        holder.itemView.setTag(getRentalPeriod(position));
        holder.itemView.setOnClickListener(itemClickListener);
    }


    /**
     * Rows that are already bound keep their old listener until they are rebound.
     */
    public void setmCallback(View.OnClickListener listener) {
        itemClickListener = listener;
    }

    public RentalListAdapter(Context context) {
        this.context = context;
    }

    public RentalListAdapter(View.OnClickListener listener) {
        itemClickListener = listener;
    }

}
