/*
 * Shows a list of products as single-choice rows and hands the chosen one to the package screen.
 * PurchaseNavigator.openDevicePurchase creates the fragment and sets the product list and source
 * before it is shown, because onCreateView reads the list at once through initViews. The row
 * adapter and the item click listener share the fragment's selectedIndex, which the adapter's
 * getView reads to tick exactly one row's check box. Confirm passes the selected product and the
 * source to PurchaseNavigator.openPackagePurchase, and cancel hides the purchase popup.
 */
package app.purchase.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.media.client.R;
import app.ui.adapter.ObjectArrayAdapter;
import app.datetime.FieldValidator;
import app.signup.MessageDialog;
import app.ui.promo.BaseFragment;

import com.belretra.viettelottcommons.activity.GlobalActivity;
import com.belretra.viettelottcommons.resource.Product;
import com.belretra.viettelottcommons.widget.FontTextView;

import java.util.ArrayList;

public class DevicePurchaseFragment extends BaseFragment {
    public static DevicePurchaseFragment newInstance() {
        return new DevicePurchaseFragment();
    }

    public ArrayList<Product> products;
    public ListView deviceList = null;
    public Button confirmButton;
    public FontTextView titleView;
    public FontTextView descriptionView;
    public View rootView;
    /**
     * Set in onAttach by casting the host activity, so the host must be a GlobalActivity or the
     * cast throws ClassCastException.
     */
    public GlobalActivity globalActivity;
    /**
     * Passed on unchanged to openPackagePurchase, where it becomes the package screen's purchase
     * type.
     */
    public String source;

    public DeviceAdapter adapter;

    public void setSource(String source) {
        this.source = source;
    }

    public void setProducts(ArrayList<Product> products) {
        this.products = products;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        globalActivity = (GlobalActivity) activity;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Uses the activity reference inherited from BaseFragment, not globalActivity, to report
        // that the popup screen exists.
        activity.onPopupCreated();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_list_options, container, false);

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // consume clicks so they do not reach the views underneath
            }
        });

        initViews(rootView);
        // Runs only after every view is bound and the adapter is filled; it is empty here, so
        // subclasses can hook in at that point.
        onViewsReady();
        return rootView;
    }

    public void onViewsReady() {
    }

    public void initViews(View v) {
        deviceList = v.findViewById(R.id.listDevices);
        confirmButton = v.findViewById(R.id.btnConfirm);

        titleView = v.findViewById(R.id.title);
        descriptionView = v.findViewById(R.id.txtDescription);
        descriptionView.setVisibility(View.VISIBLE);


        // The adapter is an inner class, so it reads and writes this fragment's selectedIndex
        // directly.
        adapter = new DeviceAdapter(getActivity().getLayoutInflater());
        deviceList.setAdapter(adapter);
        deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Enables and fully shows confirm only while selectedIndex is still -1; because
                // initViews preselects row 0, later taps just move the tick.
                if (selectedIndex < 0) {
                    confirmButton.setEnabled(true);
                    confirmButton.setAlpha(1);
                }
                adapter.selectItem(position);
            }
        });
        // products must be set before onCreateView. The list is copied into an array, and an empty
        // list leaves the adapter with no rows.
        adapter.setItems(products.toArray(new Product[products.size()]));
        adapter.notifyDataSetChanged();
        // Preselects the first row so confirm has a product. With an empty list selectedIndex
        // becomes 0 while getCount is 0, so getSelectedProduct returns null.
        adapter.selectItem(0);

        confirmButton.setOnClickListener(clickListener);
        v.findViewById(R.id.btnCancelPurchase).setOnClickListener(clickListener);
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btnCancelPurchase) {
                PurchaseNavigator.cancelPurchase(globalActivity);
            } else if (id == R.id.btnConfirm) {
                // Null when the selection is out of range; the value is passed through to
                // openPackagePurchase with animation 0.
                Product product = adapter.getSelectedProduct();
                PurchaseNavigator.openPackagePurchase(globalActivity, product, 0, source);

            }
        }
    };

    /**
     * Builds a MessageDialog from the product description, with register and cancel buttons, using
     * an empty message when the description is null or empty. Both buttons dismiss the dialog
     * first, and only the button with id button1 starts the purchase with the fixed arguments
     * shown. A null product returns without showing anything.
     */
    public void showConfirmDialog(Product p) {
        if (p == null) return;
        final MessageDialog dialog = new MessageDialog();
        Bundle bundle = new Bundle();
        String description = p.getDescription();
        if (description == null || description.isEmpty()) {
            description = "";
        }

        bundle.putString(MessageDialog.KEY_MESSAGE, description);
        bundle.putString(MessageDialog.KEY_POSITIVE_BUTTON, getString(R.string.register));
        bundle.putString(MessageDialog.KEY_NEGATIVE_BUTTON, getString(R.string.cancel));
        dialog.setArguments(bundle);
        dialog.setOnButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (v.getId() == R.id.button1) {
                    FieldValidator.startPurchase(globalActivity, p, "191", false, 9669);
                }
            }
        });
        dialog.show(globalActivity.getSupportFragmentManager(), MessageDialog.TAG);
    }

    /**
     * Shared by the item click listener and the adapter; -1 means no row is selected.
     */
    public int selectedIndex = -1;

    public class DeviceAdapter extends ObjectArrayAdapter<Product> {
        public DeviceAdapter(LayoutInflater inflater) {
            super(inflater);
        }

        public void selectItem(int position) {
            selectedIndex = position;
            notifyDataSetChanged();
        }

        public Product getSelectedProduct() {
            // Bounds check: with three products, index 3 or -1 yields null instead of an exception
            // from getItem.
            if (selectedIndex >= 0 && selectedIndex < getCount()) {
                return getItem(selectedIndex);
            } else {
                return null;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            DeviceViewHolder holder;
            if (convertView == null) {
                convertView = getInflater().inflate(R.layout.item_package_period_p2, parent, false);
                holder = new DeviceViewHolder();
                holder.nameView = convertView.findViewById(R.id.txtDeviceName);
                holder.checkBox = convertView.findViewById(R.id.checkId);
                convertView.setTag(holder);
            } else {
                holder = (DeviceViewHolder) convertView.getTag();
            }

            Product device = getItem(position);
            if (device != null) {
                holder.nameView.setText(device.getName());
            }
            // Both branches set the state explicitly because convertView may be a recycled row
            // that was ticked for another position.
            if (selectedIndex == position) {
                convertView.setSelected(true);
                holder.checkBox.setChecked(true);
            } else {
                convertView.setSelected(false);
                holder.checkBox.setChecked(false);
            }

            return convertView;
        }
    }

    public static class DeviceViewHolder {
        public TextView nameView;
        public CheckBox checkBox;
    }
}
