/*
 * Lists wallet Product sections, each inflated from viewholder_product_list into a
 * RentalSectionHolder. The holder receives the OnClickWalletProduct listener when it is created,
 * and the shared purchase list plus its own product when it is bound. updateData swaps both data
 * sources together and forces a full rebind.
 */
package com.belretra.viettelphone.adapter.wallet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.wallet.holder.RentalSectionHolder;

import com.belretra.viettelottcommons.resource.Product;
import com.belretra.viettelottcommons.resource.response.PurchaseListRes;
import com.belretra.viettelphone.listener.OnClickWalletProduct;
import com.belretra.viettelphone.onme.R;

import java.util.ArrayList;

public class ProductListAdapter extends RecyclerView.Adapter {
    public String tag;
    public ArrayList<Product> products = null;
    public OnClickWalletProduct walletProductListener = null;
    public Context context;
    public boolean selectable = false;
    public PurchaseListRes purchaseList;

    public ProductListAdapter(Context context) {
        this.context = context;
    }

    /**
     * The arguments come purchase list first, then products, which is the reverse of
     * AdditionalAdapter.updateData.
     */
    public void updateData(PurchaseListRes purchaseListRes, ArrayList<Product> products) {
        this.products = products;
        this.purchaseList = purchaseListRes;
        notifyDataSetChanged();
    }

    public void reset() {
    }

    /**
     * Returns null when the list is null or the position is at or past its size; for example,
     * position 3 of a 3-item list gives null.
     */
    public Product getProduct(int position) {
        if (products == null) return null;
        return (position < products.size()) ? products.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return products == null ? 0 : products.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.viewholder_product_list, parent, false);
        // The holder captures the listener's current value, so setmCallback must run before rows
        // are created for them to receive it.
        return new RentalSectionHolder(view, inflater, walletProductListener);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((RentalSectionHolder) holder).bind(purchaseList, getProduct(position));
    }

    public void setmCallback(OnClickWalletProduct listener) {
        walletProductListener = listener;
    }
}
