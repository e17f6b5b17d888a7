/*
 * Shows a scrollable list of OnMe packages from the session wallet, each row with name, price,
 * description and a register/cancel control. onAttach keeps the host activity and onCreateView
 * inflates rootView. onActivityCreated then calls initViews, which wires the back button and
 * adapter and loads the list through loadPackages and showWalletPackages. showPackages applies the
 * same filter to any product list. Tapping a row's control shows the description of a registered
 * package or starts the purchase flow for an unregistered one.
 */
package account.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.core.common.AppConfig;
import app.ui.adapter.ObjectArrayAdapter;
import app.core.common.application.MainApplication;
import app.support.AppSession;
import app.support.PaymentType;
import app.support.SessionManager;
import app.datetime.FieldValidator;

import com.belretra.viettelottcommons.resource.Product;
import com.belretra.viettelottcommons.resource.response.WalletRes;
import com.belretra.viettelottcommons.widget.FontTextView;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.belretra.viettelphone.ui.fragment.profile.ProfileBaseFragment;

import java.util.ArrayList;

public class PackageListFragment extends ProfileBaseFragment {
    public static final String CLASS_NAME = PackageListFragment.class.getName();

    public NavigationActivity navActivity;
    public ListView listView;
    public FontTextView errorText;
    public PackageListAdapter adapter;
    public TextView titleText;

    /**
     * Title and back button are wired here, and the back button delegates to the activity's back
     * handling. It needs navActivity, which onAttach sets before this runs.
     */
    private void initViews(View v) {
        titleText = v.findViewById(R.id.txtMyContentActivity);
        titleText.setText("Gói cước");
        v.findViewById(R.id.btn_back_channel_activity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        listView = v.findViewById(R.id.listView);
        errorText = v.findViewById(R.id.txtError);

        listView.setVisibility(View.VISIBLE);
        adapter = new PackageListAdapter(navActivity.getLayoutInflater());
        listView.setAdapter(adapter);

        // Loading runs once here, after the adapter is attached to the list.
        loadPackages();
    }

    /**
     * Filters the wallet to OnMe packages that are not OnMe-trial and have a non-empty SMS
     * message. Unlike the More screen, K+ packages are not excluded. walletRes must be non-null.
     */
    public void showWalletPackages(WalletRes walletRes) {
        ArrayList<Product> packages = new ArrayList<>();
        for (Product pr : walletRes.getData()) {
            if (pr.isOnMePackage() && !pr.isOnmeTrialPackage()) {
                String smsStr = pr.getSMSMessage(null);
                if (smsStr != null && !smsStr.isEmpty()) {
                    packages.add(pr);
                }
            }
        }

        // An empty filter result replaces the list with the empty-list message.
        if (packages.isEmpty()) {
            showError(getString(R.string.empty_message_package_list));
        } else {
            listView.setVisibility(View.VISIBLE);
            errorText.setVisibility(View.GONE);
            // The array is sized exactly to the filtered list: 3 matches give a 3-element array
            // for the adapter.
            Product[] packageArray = new Product[packages.size()];
            packages.toArray(packageArray);
            adapter.setItems(packageArray);

            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Hides the list and shows the given message in its place.
     */
    public void showError(String error) {
        listView.setVisibility(View.GONE);
        errorText.setVisibility(View.VISIBLE);
        errorText.setText(error);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // rootView was set in onCreateView, which runs before this callback.
        initViews(rootView);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        navActivity = (NavigationActivity) activity;
    }

    public View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_pakage_list, container, false);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A signed-out user triggers an account refresh; the list itself is not reloaded here.
        if (!SessionManager.getInstance().isLoggedIn()) {
            navActivity.refreshAccount();
        }
    }

    public void loadPackages() {
        // For a signed-out user this returns without touching the list, which stays visible with
        // whatever the adapter already holds.
        if (!SessionManager.getInstance().isLoggedIn()) return;
        showWalletPackages(AppSession.getInstance().getWalletRes());
    }

    /**
     * Null or empty input returns without changing the view. A non-empty input whose items are all
     * filtered out shows the empty-list message instead.
     */
    public void showPackages(ArrayList<Product> products) {
        if (products == null || products.isEmpty()) {
            return;
        }
        ArrayList<Product> packages = new ArrayList<>();
        for (Product pr : products) {
            if (pr.isOnMePackage() && !pr.isOnmeTrialPackage()) {
                String smsStr = pr.getSMSMessage(null);
                if (smsStr != null && !smsStr.isEmpty()) {
                    packages.add(pr);
                }
            }
        }
        if (packages.isEmpty()) {
            showError(getString(R.string.empty_message_package_list));
        } else {
            listView.setVisibility(View.VISIBLE);
            errorText.setVisibility(View.GONE);
            Product[] packageArray = new Product[packages.size()];
            packages.toArray(packageArray);
            adapter.setItems(packageArray);

            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Caches one row's views; it is stored as the row's tag so recycled rows skip the findViewById
     * lookups.
     */
    public static class PackageViewHolder {
        public TextView nameText;
        public TextView descriptionText;
        public TextView priceText;
        public TextView stateText;
        public LinearLayout registerLayout;
    }

    /**
     * Inner class so rows can reach the fragment's navActivity, getString and getResources.
     */
    public class PackageListAdapter extends ObjectArrayAdapter<Product> {
        public PackageListAdapter(LayoutInflater inflater) {
            super(inflater);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            PackageViewHolder holder;
            // A null convertView gets a newly inflated row and holder; a recycled view reuses the
            // holder stored in its tag.
            if (convertView == null) {
                convertView = getInflater().inflate(R.layout.item_package, parent, false);
                holder = new PackageViewHolder();
                holder.nameText = convertView.findViewById(R.id.txtPackageName);
                holder.descriptionText = convertView.findViewById(R.id.txtDescription);
                holder.priceText = convertView.findViewById(R.id.txtPrice);
                holder.stateText = convertView.findViewById(R.id.txtState);
                holder.descriptionText.setLineSpacing(1F, 1.2F); // 1.2x
                holder.registerLayout = convertView.findViewById(R.id.layoutRegister);

                convertView.setTag(holder);
            } else {
                holder = (PackageViewHolder) convertView.getTag();
            }

            final Product product = getItem(position);
            // Concatenating with an empty string turns a null name into the text "null".
            holder.nameText.setText(product.getName() + "");
            String priceStr = product.getOnmePriceStr();
            // Only a null price hides the price view; an empty string is still shown.
            if (priceStr == null) {
                holder.priceText.setVisibility(View.GONE);
            } else {
                holder.priceText.setVisibility(View.VISIBLE);
                holder.priceText.setText(priceStr);
            }

            String description = product.getPackageListDescription();
            // Null or empty descriptions hide the view; others are shown with surrounding
            // whitespace trimmed.
            if (description == null || description.isEmpty()) {
                holder.descriptionText.setVisibility(View.GONE);
            } else {
                holder.descriptionText.setVisibility(View.VISIBLE);
                holder.descriptionText.setText(description.trim());
            }

            // Registration status picks the label, text colour and background: cancel on the
            // cancel colour for registered products, register on the register drawable otherwise.
            if (AppSession.getInstance().isPackageRegistered(product)) {
                holder.stateText.setText(R.string.cancel);
                holder.stateText.setTextColor(getResources().getColor(R.color.black));
                holder.registerLayout.setBackgroundColor(getResources().getColor(R.color.packge_bg_cancel_btn));
            } else {
                holder.stateText.setText(R.string.register);
                holder.stateText.setTextColor(getResources().getColor(R.color.white));
                holder.registerLayout.setBackgroundResource(R.drawable.drawable_bg_package_register);
            }

            holder.registerLayout.setVisibility(View.VISIBLE);
            // The listener is replaced on every bind so a recycled row acts on its current
            // product, not the one it showed before.
            holder.registerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Registration is checked again at click time, so the action follows the
                    // current session state rather than the state when the row was drawn.
                    if (AppSession.getInstance().isPackageRegistered(product)) {
                        MainApplication.showDialogWithAction(navActivity, navActivity.getSupportFragmentManager(), product.getDescription(AppConfig.language), getString(R.string.close), new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {

                            }
                        });
                    } else {
                        // Same trial-or-paid choice as the More screen, but this call passes false
                        // where the More screen passes true.
                        if (product.isTrialPackage() || product.isOnmeTrialPackage())
                            FieldValidator.startPurchase(getActivity(), product, PaymentType.PAYMENT_TYPES.getTrial(), false, 9669);
                        else
                            FieldValidator.startPurchase(getActivity(), product, PaymentType.PAYMENT_TYPES.getPaid(), false, 9669);

                    }
                    if(navActivity != null)
                        navActivity.logEvent("type", "package_list", "click_purchase");
                }
            });

            return convertView;
        }
    }
}
