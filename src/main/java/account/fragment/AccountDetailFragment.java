/*
 * Shows the signed-in account's id, a logout button and a list of the account's active packages.
 * Views are looked up in onActivityCreated, not onCreateView, and use the activity stored in
 * onAttach. The list first comes from the purchase list and wallet cached in AppSession. A refresh
 * runs fetchPurchaseList, whose success calls fetchWallet, whose success calls updateList with
 * both replies, so the list is rebuilt only after both requests succeed. updateList keeps only
 * wallet products flagged as OnMe packages that match a purchase that has not expired.
 */
package account.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.core.common.application.MainApplication;
import app.datetime.AmountFormatter;
import app.datetime.DateFormats;
import app.remote.PurchaseApi;
import app.support.AppSession;
import app.support.SessionManager;
import app.ui.adapter.ObjectArrayAdapter;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.Product;
import com.belretra.viettelottcommons.resource.Purchase;
import com.belretra.viettelottcommons.resource.response.PurchaseListRes;
import com.belretra.viettelottcommons.resource.response.WalletRes;
import com.belretra.viettelottcommons.widget.FontButtonView;
import com.belretra.viettelottcommons.widget.FontTextView;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.belretra.viettelphone.ui.fragment.profile.ProfileBaseFragment;

import java.util.ArrayList;
import java.util.Calendar;

import retrofit2.Call;

public class AccountDetailFragment extends ProfileBaseFragment {
    public static final String FRAGMENT_TAG = AccountDetailFragment.class.getName();

    /**
     * Created in initViews, and updateList writes into it, so updateList has to run after the
     * views are initialised.
     */
    public PurchaseAdapter purchaseAdapter;
    /**
     * Set in onAttach by casting the host, so the fragment works only inside a NavigationActivity;
     * any other host makes the cast throw a ClassCastException.
     */
    public NavigationActivity activity;
    public View rootView;
    public Button logoutButton;
    public FontTextView accountIdText;
    public ListView purchaseList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This only inflates the layout; the child views are found later in initViews, once
        // onActivityCreated runs.
        rootView = inflater.inflate(R.layout.fragment_account_detail, container, false);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A session that ended while the fragment was in the background is handed back to the
        // activity, which refreshes the account.
        if (!SessionManager.getInstance().isLoggedIn()) {
            activity.refreshAccount();
        }
    }

    /**
     * Caches a row's child views in the row's tag, so a recycled row skips the findViewById
     * lookups.
     */
    public static class ItemHolder {
        public TextView nameView;
        public TextView timeView;
        public TextView stateView;
        public LinearLayout stateLayout;
    }

    public class PurchaseAdapter extends ObjectArrayAdapter<Purchase> {

        public PurchaseAdapter(LayoutInflater inflater) {
            super(inflater);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ItemHolder holder;
            // A null convertView means a new row, so it is inflated and given a fresh holder as
            // its tag; otherwise the holder stored when the row was first created is reused.
            if (view == null) {
                view = getInflater().inflate(R.layout.item_account_detail, parent, false);
                holder = new ItemHolder();

                holder.nameView = view.findViewById(R.id.txtPackageName);
                holder.timeView = view.findViewById(R.id.txtTime);
                holder.stateView = view.findViewById(R.id.txtState);
                holder.stateLayout = view.findViewById(R.id.layoutState);

                view.setTag(holder);
            } else {
                holder = (ItemHolder) view.getTag();
            }

            Purchase item = getItem(position);
            holder.nameView.setText(item.getProductName());
            // Only a positive purchase time is formatted, using the ISO offset pattern and a fixed
            // label in front.
            if (item.getPurchasedDate() > 0) {
                holder.timeView.setText("Ngày mua : " + AmountFormatter.format(item.getPurchasedDate(), DateFormats.FORMAT_ISO_OFFSET));
            }
            return view;
        }

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs here rather than in onCreateView so that activity, set in onAttach, is available
        // for the inflater and the click handler.
        initViews(rootView);
    }

    private void initViews(View rootView) {
        logoutButton = (FontButtonView) rootView.findViewById(R.id.btnLogout);
        accountIdText = rootView.findViewById(R.id.txtAccountId);
        purchaseList = rootView.findViewById(R.id.listView);
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.logOut();
            }
        });

        accountIdText.setText(SessionManager.getInstance().getAccountId());
        purchaseAdapter = new PurchaseAdapter(activity.getLayoutInflater());
        purchaseList.setAdapter(purchaseAdapter);
        // Fills the list from the session cache straight away, without waiting for a network
        // request.
        updateList(AppSession.getInstance().getPurchaseList(), AppSession.getInstance().getWallet());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (NavigationActivity) activity;
    }

    public void fetchPurchaseList() {
        // Nothing is requested while logged out, so no error dialog can appear for a signed-out
        // user.
        if (!SessionManager.getInstance().isLoggedIn()) {
            return;
        }
        // Requests the list at offset 0.
        PurchaseApi.getInstance().getPurchaseList(0, false, new WindmillCallback() {
            @Override
            public void onError(ApiError error) {
                // Each callback first checks that the fragment is still attached to a live
                // activity, because the reply may arrive after the user has left the screen, when
                // the views and the child fragment manager can no longer be used.
                if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
                    return;
                }
                // Any error hides the list, but the dialog appears only while the user is still
                // logged in, so an error caused by a logout stays silent.
                purchaseList.setVisibility(View.GONE);
                if (!SessionManager.getInstance().isLoggedIn()) {
                    return;
                }
                MainApplication.showError(getContext(), getChildFragmentManager(), error);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
                    return;
                }
                purchaseList.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(Object object) {
                if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
                    return;
                }
                if (object == null) {
                    return;
                }
                PurchaseListRes result = (PurchaseListRes) object;
                // The purchases are not shown yet; they are passed on so they can be combined with
                // the wallet.
                fetchWallet(result);
            }

        });
    }

    /**
     * Second step of the refresh: the wallet reply decides which of the purchases appear.
     */
    public void fetchWallet(final PurchaseListRes purchaseListRes) {
        PurchaseApi.getInstance().getWallet(new WindmillCallback() {
            @Override
            public void onError(ApiError error) {
                if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
                    return;
                }
                if (!SessionManager.getInstance().isLoggedIn()) {
                    return;
                }
                MainApplication.showError(getContext(), getChildFragmentManager(), error);
            }

            @Override
            public void onFailure(final Call call, final Throwable t) {

            }

            @Override
            public void onSuccess(Object object) {
                if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
                    return;
                }
                WalletRes result = (WalletRes) object;
                updateList(purchaseListRes, result);
            }

         });

    }

    /**
     * Rebuilds the adapter from scratch by walking the wallet's products in order and looking each
     * one up among the purchases. The list therefore follows the wallet's order, and a purchase
     * with no matching wallet product never shows.
     */
    public void updateList(PurchaseListRes purchaseListRes, WalletRes walletRes) {
        if (purchaseListRes == null) {
            return;
        }
        if (purchaseListRes.getData() == null) {
            return;
        }
        // Prepares the lookup by product id that getPurchase uses below, so it has to run before
        // the loop.
        purchaseListRes.initHashPurchase();
        ArrayList<Purchase> list = new ArrayList<>();
        for (Product rawProduct : walletRes.getData()) {
            if (rawProduct.isOnMePackage()) {
                Purchase purchase = purchaseListRes.getPurchase(rawProduct.getId());
                // keep purchased packages without an expiry date or not yet expired
                if (purchase != null && purchase.getProductType() != null) {
                    // Example: an expiry one day after now is kept, an expiry one minute ago is
                    // dropped, and an expiry of 0 counts as none set, so that purchase is kept.
                    if (purchase.getExpireDate() > 0) {
                        if (purchase.getExpireDate() > Calendar.getInstance().getTimeInMillis()) {
                            list.add(purchase);
                        }
                    } else {
                        list.add(purchase);
                    }
                }
            }
        }
        // Replaces the adapter's items and then notifies the list, so an empty result clears it.
        purchaseAdapter.setItems(list.toArray(new Purchase[list.size()]));
        purchaseAdapter.notifyDataSetChanged();
    }

}
