/*
 * Starts a purchase flow for a list of products. newInstance stores the products and source on the
 * fragment and also in PurchaseNavigator's static fields, and onCreateView opens the next screen
 * through PurchaseNavigator right after inflating its layout. onReady sends the host back through
 * the same navigator.
 */
package app.purchase.history;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.purchase.fragment.PurchaseNavigator;
import app.ui.promo.BaseFragment;

import com.belretra.viettelottcommons.activity.GlobalActivity;
import com.belretra.viettelottcommons.resource.Product;
import com.belretra.viettelphone.onme.R;

import java.util.ArrayList;

public class PurchaseFragment extends BaseFragment {
    public GlobalActivity hostActivity; // host activity
    public ArrayList<Product> products;
    public Button actionButton;
    public String source;
    public View rootView; // root container view of ui

    /**
     * Use this factory: onCreateView reads products, which only setProducts assigns, so a fragment
     * built without it fails there.
     */
    public static PurchaseFragment newInstance(ArrayList<Product> productList, String source){
        PurchaseFragment fragment = new PurchaseFragment();

        fragment.setProducts(productList);
        fragment.setSource(source);

        // These static fields are shared, so a later newInstance replaces them for any flow still
        // reading them.
        PurchaseNavigator.source=source;
        PurchaseNavigator.products=productList;

        return fragment;
    }
    public void setSource(String source){
        this.source = source;
    }

    @Override
    public void onReady() {
        PurchaseNavigator.goBack(hostActivity);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity.onFragmentActivityCreated();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a GlobalActivity, since the navigator calls receive it.
        hostActivity = (GlobalActivity)activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_purchase_flow,  container, false);
        // An empty click listener makes the root consume taps so they do not reach views
        // underneath.
        rootView.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

            }
        });

        // Exactly one product opens the package purchase for it; zero or several open the device
        // purchase with the whole list, both passing -1 and the source.
        if(products.size() == 1){
            PurchaseNavigator.openPackagePurchase(hostActivity, products.get(0), -1, source);
        }
        else {
            PurchaseNavigator.openDevicePurchase(hostActivity, products, -1, source);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    public void setProducts(ArrayList<Product> productList){
        products = productList;
    }

    public void onFlowClosed() {

    }

}
