/*
 * Shows one product as a confirm popup whose title, cancel label, description and purchase call
 * depend on the purchaseType string. newInstance stores the product and the type, copies the
 * product's rental periods, and records the product in PurchaseNavigator.pendingProduct, which is
 * shared static state. onCreateView fills the views from those fields, so they must be set before
 * the fragment is displayed. The click listener then either leaves the popup through
 * PurchaseNavigator or starts a purchase through FieldValidator, choosing the payment type from
 * PaymentType.current.
 */
package app.purchase.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.core.common.AppConfig;
import app.media.client.R;
import app.ui.adapter.ObjectArrayAdapter;
import app.datetime.FieldValidator;
import app.signup.MessageDialog;
import app.support.PaymentType;
import app.ui.promo.BaseFragment;

import com.belretra.viettelottcommons.activity.GlobalActivity;
import com.belretra.viettelottcommons.resource.Product;
import com.belretra.viettelottcommons.resource.RentalPeriods;
import com.belretra.viettelottcommons.widget.FontTextView;

import java.util.ArrayList;

public class PackagePurchaseFragment extends BaseFragment {
    public static PackagePurchaseFragment newInstance(Product p, String purchaseType) {
        PackagePurchaseFragment fragment = new PackagePurchaseFragment();
        fragment.setProduct(p);
        fragment.setPurchaseType(purchaseType);
        // Static field, so it holds only the product of the most recently created package screen.
        PurchaseNavigator.pendingProduct = p;
        return fragment;

    }

    public Product product;
    public ArrayList<RentalPeriods> rentalPeriods;
    public ListView periodList = null;
    public Button confirmButton;
    public Button cancelButton;
    public FontTextView titleView;
    public FontTextView descriptionView;
    public FontTextView shortDescriptionView;
    public FontTextView autoRenewView;
    public View rootView;
    public GlobalActivity globalActivity;

    public String purchaseType;

    public void setPurchaseType(String purchaseType) {
        this.purchaseType = purchaseType;
    }

    public void setProduct(Product product) {
        // product must be non-null, since getRental_periods is called on it immediately.
        this.product = product;
        this.rentalPeriods = product.getRental_periods();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity.onPopupCreated();
        // Logs a popup-shown event through the host activity each time the fragment's activity is
        // created.
        globalActivity.logEvent("event_show_popup");
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        globalActivity = (GlobalActivity) activity;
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
        onViewsReady();
        return rootView;
    }

    public void onViewsReady() {
    }

    public void initViews(View v) {
        periodList = v.findViewById(R.id.listDevices);
        confirmButton = v.findViewById(R.id.btnConfirm);
        cancelButton = v.findViewById(R.id.btnCancelPurchase);
        titleView = v.findViewById(R.id.title);
        descriptionView = v.findViewById(R.id.txtDescription);
        shortDescriptionView = v.findViewById(R.id.txtProductShortDescription);
        autoRenewView = v.findViewById(R.id.txtAutoRenew);
        if (product != null) {
            titleView.setText(product.getName());
            // Compared case-sensitively, unlike the ors checks below. purchaseType must be
            // non-null whenever product is non-null, since equals is called on it. The free popup
            // replaces the product name with a notice title and relabels cancel.
            if (purchaseType.equals("type_popup_free")) {
                titleView.setText(getResources().getString(R.string.notice));
                cancelButton.setText(getResources().getString(R.string.xem_tiep));
            } else {
                cancelButton.setText(getResources().getString(R.string.cancel));
            }
        }
        // Confirm always reads OK and uses the login button background, whatever the purchase
        // type.
        confirmButton.setText(R.string.ok);
        confirmButton.setBackgroundResource(R.drawable.btn_login_p2);

        // Visibility depends only on the full description, so a free or ors popup with an empty
        // full description shows no text, even though its displayed text comes from elsewhere.
        // Example: type_popup_ors with description "abc" is visible and shows the short
        // description instead.
        if (product == null || product.getDescription() == null || product.getDescription().isEmpty()) {
            descriptionView.setVisibility(View.GONE);
        } else {
            descriptionView.setVisibility(View.VISIBLE);
            if (purchaseType.equals("type_popup_free"))
                descriptionView.setText(getResources().getString(R.string.text_message_popup_free));
            else if ("type_popup_ors".equalsIgnoreCase(purchaseType)) {
                // The ors popup shows a short description looked up by AppConfig.language
                // instead of the full text.
                descriptionView.setText(product.getShortDescription(AppConfig.language));
            } else {
                descriptionView.setText(product.getDescription());
            }
        }
        // The period list is hidden, so this screen shows no period rows.
        periodList.setVisibility(View.GONE);
        confirmButton.setOnClickListener(clickListener);
        v.findViewById(R.id.btnCancelPurchase).setOnClickListener(clickListener);

    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Runs before the button check, so on the free popup both cancel and confirm broadcast
            // KEY_RESUME_WATCH.
            if (globalActivity != null && purchaseType.equals("type_popup_free")) {
                Intent intent = new Intent("KEY_RESUME_WATCH");
                globalActivity.sendBroadcast(intent);
            }
            if (id == R.id.btnCancelPurchase) {

                if (globalActivity != null) {
                    // Trial, nonpreview and k_plus popups exit the purchase flow. Every other type
                    // just hides the popup and broadcasts KEY_HIDE_CONTROLLER.
                    if (purchaseType.equals("type_popup_trial") || purchaseType.equals("type_popup_nonpreview") || purchaseType.equals("type_popup_k_plus")) {
                        PurchaseNavigator.exitPurchase(globalActivity);
                    } else {
                        PurchaseNavigator.cancelPurchase(globalActivity);
                        getActivity().sendBroadcast(new Intent("KEY_HIDE_CONTROLLER"));
                    }
                }
            } else if (id == R.id.btnConfirm) {
                // Trial packages use the trial payment type whatever purchaseType says. Only
                // non-trial products reach the per-type branches below, and all of those use the
                // paid type.
                if (product.isTrialPackage() || product.isOnmeTrialPackage())
                    FieldValidator.startPurchase(globalActivity, product, PaymentType.current.getTrial(), false, 9669);
                else {
                    if (purchaseType.equalsIgnoreCase("type_popup_trial")) {
                        // The trial popup differs from the default branch only in its last numeric
                        // argument.
                        FieldValidator.startPurchase(globalActivity, product, PaymentType.current.getPaid(), false, 6969);
                    } else if (purchaseType.equalsIgnoreCase("type_popup_ors")) {
                        // The ors popup passes the same language-specific short description it
                        // displayed as the purchase message.
                        FieldValidator.startPurchaseWithMessage(product.getShortDescription(AppConfig.language), globalActivity, PaymentType.current.getPaid(), product, 9669);
                    } else {
                        FieldValidator.startPurchase(globalActivity, product, PaymentType.current.getPaid(), false, 9669);
                    }
                }
                // Logging is skipped when globalActivity is null, for example when the fragment is
                // not attached.
                if (globalActivity != null)
                    globalActivity.logAction("type", "popup", "click_purchase");
            }
        }
    };

    /**
     * Works the same as the device screen's dialog: a null product returns early, a null or empty
     * description becomes an empty message, and only button1 starts a purchase with the fixed
     * arguments shown, after the dialog is dismissed.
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
     * Read and written by PeriodAdapter; -1 means no period row is selected.
     */
    public int selectedIndex = -1;

    public class PeriodAdapter extends ObjectArrayAdapter<RentalPeriods> {
        public PeriodAdapter(LayoutInflater inflater) {
            super(inflater);
        }

        public void selectItem(int position) {
            selectedIndex = position;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            PeriodViewHolder holder;
            if (convertView == null) {
                convertView = getInflater().inflate(R.layout.item_package_period_p2, parent, false);
                holder = new PeriodViewHolder();
                holder.nameView = convertView.findViewById(R.id.txtDeviceName);
                holder.checkBox = convertView.findViewById(R.id.checkId);
                convertView.setTag(holder);
            } else {
                holder = (PeriodViewHolder) convertView.getTag();
            }

            RentalPeriods period = getItem(position);
            if (period != null) {
                // The row text joins price, the VNĐ unit and duration. If getPriceString returns
                // 50000 and getDurationDaysString returns 30 days, the row reads "50000 VNĐ / 30
                // days". The price is formatted against this fragment's product.
                String periodText = period.getPriceString(product) + " VNĐ / " + (( period.getDurationDaysString(PackagePurchaseFragment.this.getContext())));
                holder.nameView.setText(periodText);
            }
            // Both states are set on every call because rows are recycled.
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

    public static class PeriodViewHolder {
        public TextView nameView;
        public CheckBox checkBox;
    }

}
