/*
 * Displays a list of Product rows in a RecyclerView. Each row is inflated from
 * item_additional_package and bound by a ProductPurchaseHolder together with the shared purchase
 * list and context. updateData replaces the products and the purchase list together and forces a
 * full rebind. Every bound row gets the same view id, its Product as the tag, and the one shared
 * click listener, so that listener tells rows apart by reading the tag.
 */
package com.belretra.viettelphone.adapter.wallet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.wallet.holder.ProductPurchaseHolder;

import com.belretra.viettelottcommons.resource.Product;
import com.belretra.viettelottcommons.resource.response.PurchaseListRes;
import com.belretra.viettelphone.onme.R;

import java.util.ArrayList;

public class AdditionalAdapter extends RecyclerView.Adapter {
    public ArrayList<Product> products = null;
    public String label;
    public View.OnClickListener itemClickListener = null;
    public Context context;
    public boolean selectable = false;
    public PurchaseListRes purchaseList;

    /**
     * Only the listener is set here, so context stays null unless it is assigned through the
     * public field.
     */
    public AdditionalAdapter(View.OnClickListener listener) {
        itemClickListener = listener;
    }

    public AdditionalAdapter(Context context) {
        this.context = context;
    }




    public void updateData(ArrayList<Product> products, PurchaseListRes purchaseList){
        this.products = products;
        this.purchaseList = purchaseList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list, which is the state before the first updateData, shows no rows.
        return products == null ? 0 : products.size();
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_additional_package, parent, false);
        return new ProductPurchaseHolder(context, view, inflater);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ProductPurchaseHolder productPurchaseHolder = (ProductPurchaseHolder)holder;
        productPurchaseHolder.bind(products.get(position), purchaseList, context);
        // All rows share this id, so a click handler cannot tell rows apart by id; the tag set
        // next carries the product.
        productPurchaseHolder.itemView.setId(R.id.id_vodList);
        productPurchaseHolder.itemView.setTag(products.get(position));
        productPurchaseHolder.itemView.setOnClickListener(itemClickListener);

    }


    /**
     * Rows that are already bound keep the old listener until they are rebound.
     */
    public void setmCallback(View.OnClickListener listener) {
        itemClickListener = listener;
    }
}
