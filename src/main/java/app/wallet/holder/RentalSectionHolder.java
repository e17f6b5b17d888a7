/*
 * Shows one product as a titled section holding a horizontal list of its rental periods. The
 * constructor builds the nested RecyclerView and its adapter once. bind then swaps in the product
 * and the purchase list. A tap on a period reports the section's current product, the tapped
 * period and the adapter's purchased period to the listener.
 */
package app.wallet.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Space;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter2.SpacingDecoration2;

import com.belretra.viettelottcommons.resource.Product;
import com.belretra.viettelottcommons.resource.RentalPeriods;
import com.belretra.viettelottcommons.resource.response.PurchaseListRes;
import com.belretra.viettelphone.adapter.wallet.RentalListAdapter;
import com.belretra.viettelphone.listener.OnClickWalletProduct;
import com.facebook.R;

public class RentalSectionHolder extends RecyclerView.ViewHolder {

    public Product product;
    public TextView title = null;
    public Space spacer;

    public String sectionName;
    public String productName;

    public RentalListAdapter adapter = null;
    public LayoutInflater inflater = null;

    public OnClickWalletProduct listener = null;

    public RentalSectionHolder(View root,
                               LayoutInflater inflater, OnClickWalletProduct listener) {
        super(root);
        // R here is the imported com.facebook.R, so this app's own resources are named through
        // their full class.
        title = root.findViewById(R.id.title);
        spacer = root.findViewById(com.belretra.viettelphone.onme.R.id.layoutSpace);

        this.inflater = inflater;
        this.listener = listener;

        RecyclerView landListView = root.findViewById(com.belretra.viettelphone.onme.R.id.programLandListView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(inflater.getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);


        adapter = new RentalListAdapter(inflater.getContext());
        landListView.setAdapter(adapter);
        landListView.setLayoutManager(layoutManager);
        landListView.addItemDecoration(new SpacingDecoration2(inflater.getContext()));

        adapter.setmCallback(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The adapter's item views carry their RentalPeriods as the tag.
                RentalPeriods rentalPeriods = (RentalPeriods) view.getTag();
                // Reads the product field at tap time, so a tap before the first bind passes null.
                RentalSectionHolder.this.listener.onProductClicked(product, rentalPeriods, adapter.getPurchasedPeriod());
            }
        });
        spacer.setVisibility(View.VISIBLE);
    }

    public void bind(PurchaseListRes purchaseListRes, Product product) {
        // Stored before the adapter is updated so that taps on the refreshed periods report this
        // product.
        this.product = product;
        adapter.updateProduct(purchaseListRes, product);
        // notifyDataSetChanged redraws the whole nested list for the new product.
        adapter.notifyDataSetChanged();
        productName = product.getName();
        title.setText(productName);
    }

}
