/*
 * Drives the wallet screen: subscription products, free wifi days left, additional packages,
 * wallet balance and bonus, and top-up rows. Data loads through chained callbacks:
 * loadPurchaseList, then loadWalletList (LEVEL2 only), then loadAdditionalPackages, then
 * loadWalletInfo, then loadChargingMethod, each started from the previous step's callback. The
 * purchaseList field filled by the first step is shared state that binding and every click handler
 * read. Product and package clicks open dialog chains (options, change subscription, renew,
 * confirm), and any successful purchase or cancel calls loadPurchaseList again to rebuild the
 * screen. Local broadcasts, received only between onResume and onPause, also trigger reloads, the
 * history screen and cast margin changes.
 */
package com.belretra.viettelphone.ui.fragment.wallet;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.signup.ConfirmDialogFragment;
import app.base.common.signup.SubscriptionOptionsDialog;
import app.signup.MessageDialog;
import app.base.common.signup.ChangeSubscriptionDialog;
import app.base.common.signup.PurchaseNoticeDialog;
import app.base.common.signup.RenewDialog;
import app.base.common.signup.RentalCancelDialog;
import app.remote.PurchaseApi;
import app.remote.PurchaseListRequest;
import app.remote.ChargeApiClient;
import app.support.CastManager;
import app.support.SessionManager;
import app.base.common.datetime.ProductFilter;
import app.datetime.AmountFormatter;
import app.ui.adapter2.SpaceItemDecoration;
import app.core.common.application.MainApplication;

import com.belretra.viettelottcommons.activity.GlobalActivity;
import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.dialog.InputBoxDialog;
import com.belretra.viettelottcommons.helper.PurchaseCommonHelper;
import com.belretra.viettelottcommons.manager.AuthManager;
import com.belretra.viettelottcommons.resource.AdditionalObject;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.ChargingMethod;
import com.belretra.viettelottcommons.resource.Product;
import com.belretra.viettelottcommons.resource.Purchase;
import com.belretra.viettelottcommons.resource.RentalPeriods;
import com.belretra.viettelottcommons.resource.Wallet;
import com.belretra.viettelottcommons.resource.WalletTopupMethod;
import com.belretra.viettelottcommons.resource.response.AdditionalRes;
import com.belretra.viettelottcommons.resource.response.PurchaseListRes;
import com.belretra.viettelottcommons.resource.response.WalletRes;
import com.belretra.viettelphone.adapter.wallet.AdditionalAdapter;
import com.belretra.viettelphone.adapter.wallet.ProductListAdapter;
import com.belretra.viettelphone.listener.OnClickWalletProduct;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.belretra.viettelphone.ui.fragment.profile.ProfileBaseFragment;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;

public class MyWalletFragment extends ProfileBaseFragment {
    /**
     * Set only by bindWalletData when the response has products, so it stays null until then;
     * productClickListener reads walletRes.getData() directly.
     */
    public WalletRes       walletRes;
    /**
     * Rebuilt on each bind, and only the small products are added to it.
     */
    public ArrayList<Product> walletProducts;
    /**
     * Assigned only when a wifi product is found, so a later bind without one keeps the earlier
     * product.
     */
    public Product         wifiProduct;
    /**
     * Null until loadChargingMethod succeeds; chargeClickListener and updateChargingMethodViews
     * check for null before using it.
     */
    public ChargingMethod  chargingMethod;
    /**
     * Set only when loadWalletInfo succeeds; startTopup hands it to the activity even if that call
     * failed and it is still null.
     */
    public Wallet          wallet;
    public NestedScrollView    scroller;
    public TextView        additionalTitle;
    public TextView        balanceText;
    public TextView        bonusText;
    public TextView        phonePromotionText;
    public TextView        scratchPromotionText;
    public TextView        accountText;
    public LinearLayout    freeWifiLayout;
    public LinearLayout    basicLayout;
    public LinearLayout    additionalLayout;
    public LinearLayout    chargeAccountLayout;
    public RecyclerView    smallList;
    public RecyclerView    bigList;
    public ProductListAdapter smallAdapter;
    public ProductListAdapter bigAdapter;
    public AdditionalAdapter additionalAdapter;
    /**
     * Filled by loadPurchaseList. Binding, the adapters and every click handler read it directly,
     * so they assume a purchase list has already been loaded.
     */
    public PurchaseListRes purchaseList;
    /**
     * Assigned in onAttach by a cast, so the host activity must be a NavigationActivity.
     */
    public NavigationActivity mActivity;
    public View            rootView;
    public LocalBroadcastManager broadcastManager;
    /**
     * Handles the four local actions registered in onResume; a purchase completed elsewhere
     * reloads the whole screen through loadPurchaseList.
     */
    public BroadcastReceiver walletReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast can still arrive while the fragment is detached or its activity is
            // finishing, and loadPurchaseList and showSettings need an attached fragment, so the
            // broadcast is dropped.
            if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
                return;
            }
            String action = intent.getAction();
            if ("PURCHASE_COMPLETE".equals(action)) {
                loadPurchaseList();
            } else if ("VWALLET_GO_TO_TOPUP_HISTORY".equals(action)) {
                // Passes true here, while the payment history row in chargeClickListener passes
                // false to the same base-class method.
                showSettings(true);
            }
            else if ("CAST_DISCONNECT".equals(action)) {
                // Asks the activity to remove or add the margin it keeps for its cast control
                // around the scroller.
                mActivity.removeMarginforCastControlViewLinearLayout(scroller);
            } else if ("CAST_CONNECT".equals(action)) {
                mActivity.setMarginforCastControlViewLinearLayout(scroller);
            }
        }
    };

    /**
     * Shared by the small and big product adapters. It chooses among three flows: options for an
     * already purchased period, a change within a subscription group that already has a purchase,
     * or a fresh purchase.
     */
    public OnClickWalletProduct productClickListener = new OnClickWalletProduct() {
        @Override
        public void onProductClicked(Product product, RentalPeriods selectedPeriod, RentalPeriods purchasedPeriod) {
            // The clicked period is already owned, so the options dialog opens with change-period
            // enabled (true), unlike the additional package click, which passes false.
            if (selectedPeriod.isPurchased()) {    // show Cancel dialog
                Purchase lastPurchase = purchaseList.getPurchase(product.getId());
                if (lastPurchase != null) {
                    showSubscriptionOptionsDialog(lastPurchase, product, true);
                }
            } else {
                // Fails if walletRes is still null, which happens when bindWalletData has not yet
                // bound a non-empty response.
                ArrayList<Product> list = ProductFilter.getSubscriptionProducts(walletRes.getData());
                if (list == null) {
                    return;
                }

                // Some product of the subscription group is already purchased, so this is a
                // change, not a new purchase.
                if (purchaseList.checkPurchased(list)) { // show change subscription dialog
                    // The adapter may not supply the purchased period; in that case it is looked
                    // up from the purchase list across the group, and nothing happens if none is
                    // found.
                    if (purchasedPeriod == null) {
                        purchasedPeriod = purchaseList.getPurchasedRental(list);
                    }
                    if (purchasedPeriod == null) {
                        return;
                    }
                    // If the clicked product itself has a purchase, only its period changes,
                    // through ChangeSubscriptionDialog. Otherwise another product in the group is
                    // owned, and PurchaseCommonHelper runs first, then showRenewConfirmDialog with
                    // isRenew true, which sends the purchase request directly.
                    Purchase purchase = purchaseList.getPurchase(product.getId());
                    if (purchase != null) { // Renewal
                        showChangeSubscriptionDialog(purchasedPeriod, selectedPeriod, product);
                    } else {
                        PurchaseCommonHelper purchaseCommonHelper = new PurchaseCommonHelper(mActivity, mActivity.getSupportFragmentManager(), product, "");
                        purchaseCommonHelper.setSelectedPeriod(selectedPeriod);
                        purchaseCommonHelper.setPurchaseCallback(new PurchaseCommonHelper.PackageSelectCallback() {
                            @Override
                            public void onPackageSelected(Product product, RentalPeriods rentalPeriod, boolean isRenewal) {
                                // Returns only when both values are null; if just one is null it
                                // still goes on to the confirm dialog.
                                if (product == null && rentalPeriod == null) {
                                    return;
                                }
                                showRenewConfirmDialog(rentalPeriod, product, true);
                            }
                        });
                        purchaseCommonHelper.start();
                    }
                } else {
                    // Nothing in the group is owned, so the activity runs the purchase, and a
                    // confirmed purchase reloads the list.
                    mActivity.purchasePeriod(selectedPeriod, product, new GlobalActivity.PurchaseSuccess() {
                        @Override
                        public void onPurchaseConfirmed() {
                            loadPurchaseList();
                        }

                        @Override
                        public void onPurchaseRefresh() {

                        }
                    });
                }
            }
        }
    };
    public ProfileBaseFragment.onClickBackListener walletBackListener;
    /**
     * Routes the four wallet rows wired in onCreateView; the top-up rows look up their method by
     * the keys "phone" and "scard", and startTopup ignores a null lookup.
     */
    public View.OnClickListener chargeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layoutChargeAccount:
                    mActivity.showProfileSetting();
                    break;
                case R.id.layoutChargeWithPhone:
                {
                    if (chargingMethod != null) {
                        startTopup(chargingMethod.getMethod("phone"));
                    }
                }
                break;
                case R.id.layoutChargeWithScratch: {
                    if (chargingMethod != null) {
                        startTopup(chargingMethod.getMethod("scard"));
                    }
                }
                break;
                case R.id.layoutPaymentHistory:
                    showSettings(false);
                    break;
            }
        }
    };

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is not a NavigationActivity.
        mActivity = (NavigationActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.my_wallet_fragment, container, false);
        scroller = rootView.findViewById(R.id.scroller);
        scroller.setNestedScrollingEnabled(false);
        // Must run before loadPurchaseList, because the load callbacks write into the adapters and
        // views created here.
        initViews(inflater, rootView);
        rootView.findViewById(R.id.layoutPaymentHistory).setOnClickListener(chargeClickListener);
        rootView.findViewById(R.id.layoutChargeWithPhone).setOnClickListener(chargeClickListener);
        rootView.findViewById(R.id.layoutChargeWithScratch).setOnClickListener(chargeClickListener);
        rootView.findViewById(R.id.layoutChargeAccount).setOnClickListener(chargeClickListener);

        // Runs after initViews, so it overrides what initViews set. For example, a LEVEL2 user
        // with the wallet enabled gets the charge-account row from initViews, and it is hidden
        // again here. A LEVEL2 user without the wallet keeps that row but loses the whole VWallet
        // section.
        if (SessionManager.getInstance().isWalletEnabled() || AuthManager.resolveLevel() == AuthManager.AccessLevel.LEVEL3) {
            rootView.findViewById(R.id.layoutChargeAccount).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.layoutVWallet).setVisibility(View.GONE);
        }
        // Starts the callback chain; all list and wallet data arrive asynchronously after the view
        // is returned.
        loadPurchaseList();
        // The receiver is registered only in onResume, which comes after this method, so a cast
        // connection made earlier is never seen as a CAST_CONNECT broadcast and the margin is
        // applied here instead.
        if (CastManager.getInstance().isConnected() && mActivity.isCastControlVisible()) {
            mActivity.setMarginforCastControlViewLinearLayout(scroller);
            mActivity.resetCastControlMargin();
        }
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters here and again in onStop, so broadcasts are handled only while the fragment
        // is resumed, matching the registration in onResume.
        if (walletReceiver != null) {
            broadcastManager.unregisterReceiver(walletReceiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers a fresh filter on each resume; the manager is also kept in the field for the
        // unregister calls.
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter filter = new IntentFilter();
        filter.addAction("PURCHASE_COMPLETE");
        filter.addAction("VWALLET_GO_TO_TOPUP_HISTORY");
        filter.addAction("CAST_DISCONNECT");
        filter.addAction("CAST_CONNECT");
        broadcastManager.registerReceiver(walletReceiver, filter);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (walletReceiver != null) {
            broadcastManager.unregisterReceiver(walletReceiver);
        }
    }

    /**
     * Called after loadChargingMethod succeeds; fills both promotion rows from the "phone" and
     * "scard" methods.
     */
    public void updateChargingMethodViews() {
        if (chargingMethod == null) {
            return;
        }

        updatePhonePromotion(chargingMethod.getMethod("phone"));
        updateScratchPromotion(chargingMethod.getMethod("scard"));

        // When the base fragment's canGoBack flag is set, the scroller jumps to its bottom once
        // the charging rows are filled.
        if (canGoBack) {
            scroller.fullScroll(View.FOCUS_DOWN);
        }
    }


    /**
     * Looks up the views, sets sections by access level and creates the three adapters; it must
     * finish before any load callback runs.
     */
    private void initViews(LayoutInflater inflater, View view) {

        additionalTitle = view.findViewById(R.id.txtAdditionalTitle);

        balanceText = view.findViewById(R.id.txtVWalletBalance);
        bonusText = view.findViewById(R.id.txtVWalletBonus);
        phonePromotionText = view.findViewById(R.id.txtPromotionPhone);
        scratchPromotionText = view.findViewById(R.id.txtPromotionSCard);
        chargeAccountLayout = view.findViewById(R.id.layoutChargeAccount);
        // Only LEVEL2 shows the account info block, the charge-account row and the account text;
        // onCreateView may still hide the row afterwards.
        if (AuthManager.resolveLevel() == AuthManager.AccessLevel.LEVEL2) {
            view.findViewById(R.id.layoutAccountInfo).setVisibility(View.VISIBLE);
            view.findViewById(R.id.layoutChargeAccount).setVisibility(View.VISIBLE);
            accountText = view.findViewById(R.id.txtAccount);
            accountText.setText("" + SessionManager.getInstance().getAccount());
        } else {
            view.findViewById(R.id.layoutAccountInfo).setVisibility(View.GONE);
            view.findViewById(R.id.layoutChargeAccount).setVisibility(View.GONE);
        }
        // Adds 1.0 extra pixels and a 1.2 multiplier to line spacing, so the two-line promotion
        // text has room.
        phonePromotionText.setLineSpacing(1.0f, 1.2f);
        scratchPromotionText.setLineSpacing(1.0f, 1.2f);

        freeWifiLayout = view.findViewById(R.id.layoutFreeWifi);
        basicLayout = view.findViewById(R.id.layoutBasic);
        additionalLayout = view.findViewById(R.id.layoutAdditional);
        // The additional package title uses a different string resource for LEVEL2 than for every
        // other level.
        if (AuthManager.resolveLevel() == AuthManager.AccessLevel.LEVEL2) {
            additionalTitle.setText(getString(R.string.additionalPackageTitle));
        } else {
            additionalTitle.setText(getString(R.string.additionalPackageTitle2));
        }

        smallList = view.findViewById(R.id.listSmall);
        // Both product lists get their own adapter with the same click listener, but only the
        // small list is filled by bindWalletData; the big list and its divider are hidden just
        // below.
        smallAdapter = new ProductListAdapter(getContext());
        smallList.setAdapter(smallAdapter);
        smallList.setLayoutManager(new LinearLayoutManager(getActivity()));
        smallAdapter.setmCallback(productClickListener);

        bigList = view.findViewById(R.id.listBig);
        bigAdapter = new ProductListAdapter(getContext());
        bigList.setAdapter(bigAdapter);
        bigList.setLayoutManager(new LinearLayoutManager(getActivity()));
        bigAdapter.setmCallback(productClickListener);
        view.findViewById(R.id.listBig).setVisibility(View.GONE);
        view.findViewById(R.id.deviderBig).setVisibility(View.GONE);
        /*
        Additional package list
         */
        RecyclerView lvAdditionalPackages = view.findViewById(R.id.listAdditionalPackage);
        // The additional package list is vertical and spaced with SpaceItemDecoration, and its
        // rows call the handler below.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(inflater.getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        additionalAdapter = new AdditionalAdapter(getContext());
        lvAdditionalPackages.setAdapter(additionalAdapter);
        lvAdditionalPackages.setLayoutManager(linearLayoutManager);
        lvAdditionalPackages.addItemDecoration(new SpaceItemDecoration(inflater.getContext()));
        /*
        Fill click handler for adapter
         */
        additionalAdapter.setmCallback(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clicked row's tag must hold its Product. An existing purchase opens the
                // options dialog without change-period (false); otherwise a new purchase starts
                // and reloads the list once confirmed.
                Product currentProduct = (Product) v.getTag();
                Purchase lastPurchase = purchaseList.getPurchase(currentProduct.getId());
                if (lastPurchase != null) { // have purchased = > Stop subscription
                    showSubscriptionOptionsDialog(lastPurchase, currentProduct, false);
                } else { // Purchase new
                    mActivity.purchaseProduct(currentProduct, new GlobalActivity.PurchaseSuccess() {
                        @Override
                        public void onPurchaseConfirmed() {
                            loadPurchaseList();
                        }

                        @Override
                        public void onPurchaseRefresh() {

                        }
                    });
                }
            }
        });
    }

    /**
     * Returns without showing anything if either argument is null. On confirm, it passes the
     * period chosen inside the dialog, not the one passed in, to the confirm step as a
     * non-renewal.
     */
    public void showRenewDialog(RentalPeriods selectedPeriod, Product product) {
        if (selectedPeriod == null || product == null) {
            return;
        }

        // Dismisses a RenewDialog still showing under the same tag, so only one is on screen.
        DialogFragment prevDialog = (DialogFragment) getChildFragmentManager().findFragmentByTag(RenewDialog.TAG);
        if (prevDialog != null) {
            prevDialog.dismiss();
        }

        final RenewDialog dialog = new RenewDialog();
        dialog.setData(selectedPeriod, product);
        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btnConfirm:
                        showRenewConfirmDialog(dialog.getSelectedPeriod(), product, false);
                        break;
                }
                // Any button closes the dialog; only btnConfirm goes on to the next step.
                dialog.dismiss();
            }
        });
        dialog.show(getChildFragmentManager(), RenewDialog.TAG);
    }

    /**
     * With isRenew false, a confirm opens PurchaseNoticeDialog. With isRenew true, it sends the
     * purchase request at once for the period and unit, reloads the list on success, and shows an
     * API or network error dialog otherwise.
     */
    public void showRenewConfirmDialog(final RentalPeriods selectedPeriod, final Product product, final boolean isRenew) {
        final FragmentManager childFragmentManager = getChildFragmentManager();
        DialogFragment prevDialog = (DialogFragment) childFragmentManager.findFragmentByTag(ConfirmDialogFragment.TAG);
        if (prevDialog != null) {
            prevDialog.dismiss();
        }

        final ConfirmDialogFragment dialog = new ConfirmDialogFragment();
        dialog.setData(product, selectedPeriod);
        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the button is handled, so the next dialog or
                // request starts with this one already closed.
                dialog.dismiss();

                switch (v.getId()) {
                    case R.id.btnConfirm:
                        if (!isRenew) {
                            showPurchaseDialog(selectedPeriod, product);
                        } else {
                            showLoading();
                            // Sends the product id and the period and unit of the confirmed
                            // period, with an empty string and null for the other two arguments.
                            PurchaseListRequest.getInstance().requestPurchase(product.getId(),
                                    selectedPeriod.getPeriod(), selectedPeriod.getUnit(), "", null,
                                    new WindmillCallback() {
                                        @Override
                                        public void onSuccess(Object obj) {
                                            hideLoading();
                                            loadPurchaseList();
                                        }

                                        @Override
                                        public void onError(ApiError error) {
                                            hideLoading();
                                            MainApplication.showApiAlertDialog(getActivity(), getChildFragmentManager(), error, null);
                                        }

                                        @Override
                                        public void onFailure(Call call, Throwable t) {
                                            hideLoading();
                                            MainApplication.showNetworkErrorDialog(getActivity(), getChildFragmentManager(), null);
                                        }
                                    });
                        }
                        break;
                }
            }
        });

        // A no-argument Handler posts to the current thread's looper, so the dialog is shown after
        // the current click handling, including the dismissal of any earlier
        // ConfirmDialogFragment, has finished.
        Handler mainThread = new Handler();
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                dialog.show(childFragmentManager, ConfirmDialogFragment.TAG);
            }
        });
    }

    /**
     * Entry point of the load chain, used on first view creation and after every successful
     * purchase, change or cancel.
     */
    public void loadPurchaseList() {
        fetchPurchases(new WindmillCallback() {
            @Override
            public void onSuccess(Object obj) {
                purchaseList = (PurchaseListRes) obj;
                // Prepared before any lookup on the list is made by the steps below or by the
                // click handlers.
                purchaseList.initHashPurchase();

                // LEVEL2 goes through the wallet products first. Every other level hides the basic
                // section and goes straight to the additional packages.
                if (AuthManager.resolveLevel() == AuthManager.AccessLevel.LEVEL2) {
                    loadWalletList();
                } else {
                    rootView.findViewById(R.id.layoutBasic).setVisibility(View.GONE);
                    loadAdditionalPackages();
                }
            }

            @Override
            public void onError(ApiError error) {
                // On an API error or network failure the chain stops here, so nothing below in the
                // chain loads.
                MainApplication.showError(getContext(), getChildFragmentManager(), error);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                MainApplication.showNetworkErrorDialog(getContext(), getChildFragmentManager(), null);
            }
        });
    }

    /**
     * Requests the purchase list with arguments 0 and false, hides the loading indicator and then
     * forwards each outcome unchanged to the caller's callback.
     */
    public void fetchPurchases(final WindmillCallback callback) {
        PurchaseApi.getInstance().getPurchaseList(0, false, new WindmillCallback() {
            @Override
            public void onSuccess(Object obj) {
                hideLoading();
                callback.onSuccess(obj);
            }

            @Override
            public void onError(ApiError error) {
                hideLoading();
                callback.onError(error);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                hideLoading();
                callback.onFailure(call, t);
            }
        });
    }

    /**
     * Binds the wallet products against the purchase list loaded just before, then goes on to the
     * additional packages. On error or failure it only hides loading, and the later chain steps
     * are not started.
     */
    public void loadWalletList() {
        PurchaseApi.getInstance().getWallet(new WindmillCallback() {
            @Override
            public void onSuccess(Object obj) {
                hideLoading();
                WalletRes response = (WalletRes) obj;
                bindWalletData(response, purchaseList);

                loadAdditionalPackages();
            }

            @Override
            public void onError(ApiError error) {
                hideLoading();
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                hideLoading();
            }
        });
    }

    /**
     * Shows only the notice dialog, which closes on any button. It is posted to the looper for the
     * same reason as in showRenewConfirmDialog.
     */
    private void showPurchaseDialog(RentalPeriods selectedPeriod, Product product) {
        final FragmentManager fragmentManager = getChildFragmentManager();
        final PurchaseNoticeDialog dialog = new PurchaseNoticeDialog();
        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Handler mainThread = new Handler();
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                dialog.show(fragmentManager, PurchaseNoticeDialog.TAG);
            }
        });
    }

    /**
     * Same flow as showRenewDialog, but with no null check on its arguments; the options dialog
     * calls it with the currently purchased period.
     */
    public void showChangePeriodDialog(RentalPeriods selectedPeriod, Product product) {
        DialogFragment prevDialog = (DialogFragment) getChildFragmentManager().findFragmentByTag(RenewDialog.TAG);
        if (prevDialog != null) {
            prevDialog.dismiss();
        }

        final RenewDialog dialog = new RenewDialog();
        dialog.setData(selectedPeriod, product);
        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btnConfirm:
                        showRenewConfirmDialog(dialog.getSelectedPeriod(), product, false);
                        break;
                }
                dialog.dismiss();
            }
        });
        dialog.show(getChildFragmentManager(), RenewDialog.TAG);
    }

    /**
     * Returns when either period is null. Only change_subscription_button sends a purchase request
     * for the target period, reloading on success; any button closes the dialog.
     */
    public void showChangeSubscriptionDialog(RentalPeriods currentPeriod, final RentalPeriods targetPeriod, final Product product) {
        if (currentPeriod == null || targetPeriod == null) {
            return;
        }
        DialogFragment prevDialog = (DialogFragment) getChildFragmentManager().findFragmentByTag(ChangeSubscriptionDialog.TAG);
        if (prevDialog != null) {
            prevDialog.dismiss();
        }

        final ChangeSubscriptionDialog dialog = new ChangeSubscriptionDialog();
        dialog.setData(currentPeriod, targetPeriod, product);
        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.change_subscription_button:
                        showLoading();
                        PurchaseListRequest.getInstance().requestPurchase(product.getId(),
                                targetPeriod.getPeriod(), targetPeriod.getUnit(), "", null,
                                new WindmillCallback() {
                                    @Override
                                    public void onSuccess(Object obj) {
                                        hideLoading();
                                        loadPurchaseList();
                                    }

                                    @Override
                                    public void onError(ApiError error) {
                                        hideLoading();
                                        MainApplication.showApiAlertDialog(getActivity(), getChildFragmentManager(), error, null);
                                    }

                                    @Override
                                    public void onFailure(Call call, Throwable t) {
                                        hideLoading();
                                        MainApplication.showNetworkErrorDialog(getActivity(), getChildFragmentManager(), null);
                                    }
                                });

                        break;
                }
                // Dismisses right after the request is started; the result arrives later in the
                // callback.
                dialog.dismiss();
            }
        });
        dialog.show(getChildFragmentManager(), ChangeSubscriptionDialog.TAG);
    }

    /**
     * Replaces any dialog under the same tag. Every button only dismisses it, including the
     * stop-subscription button.
     */
    public void showRentalCancelDialog(RentalPeriods selectedPeriod, Product product) {
        DialogFragment prevDialog = (DialogFragment) getChildFragmentManager().findFragmentByTag(RentalCancelDialog.TAG);
        if (prevDialog != null) {
            prevDialog.dismiss();
        }

        final RentalCancelDialog dialog = new RentalCancelDialog();
        dialog.setData(selectedPeriod, product);
        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.stop_subscription_button:
                        break;
                }
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
            }
        });
        dialog.show(getChildFragmentManager(), RentalCancelDialog.TAG);
    }

    /**
     * The positive button (button1) leads to the confirm dialog with text input; any button closes
     * this dialog.
     */
    private void showCancelDialog(final Purchase purchase) {
        final MessageDialog dialog = new MessageDialog();
        Bundle args = new Bundle();
        args.putString(MessageDialog.KEY_TITLE, getString(R.string.purchase_cancel_title));
        args.putString(MessageDialog.KEY_MESSAGE, getString(R.string.purchase_cancel_message));
        args.putString(MessageDialog.KEY_POSITIVE, getString(R.string.yes));
        args.putString(MessageDialog.KEY_NEGATIVE, getString(R.string.no));
        dialog.setArguments(args);
        dialog.setOnButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.button1) {
                    showCancelConfirmDialog(purchase);
                }
                dialog.dismiss();
            }
        });
        dialog.show(getChildFragmentManager(), MessageDialog.TAG);
    }

    private void showCancelConfirmDialog(final Purchase purchase) {
        final InputBoxDialog dialog = new InputBoxDialog();
        Bundle args = new Bundle();
        args.putString(InputBoxDialog.KEY_TITLE, getString(R.string.purchase_cancel_confirm_title));
        args.putString(InputBoxDialog.KEY_MESSAGE, getString(R.string.purchase_cancel_confirm_message));
        args.putString(InputBoxDialog.KEY_POSITIVE, getString(R.string.enter));
        args.putString(InputBoxDialog.KEY_NEGATIVE, getString(R.string.cancel));
        // Combines the text class with the password variation, so the typed characters are masked.
        args.putInt(InputBoxDialog.KEY_INPUT_TYPE, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        dialog.setArguments(args);
        dialog.setOnButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.getInputText();
                dialog.dismiss();
            }
        });
        dialog.show(getChildFragmentManager(), InputBoxDialog.TAG);
    }

    /**
     * haveChangePeriod is true from the product list and false from the additional package list.
     * The cancel button leads to the status change confirmation, and the change-period button
     * opens the period dialog with the period currently purchased.
     */
    private void showSubscriptionOptionsDialog(final Purchase lastPurchase, final Product product, boolean haveChangePeriod) {
        DialogFragment prevDialog = (DialogFragment) getChildFragmentManager().findFragmentByTag(SubscriptionOptionsDialog.TAG);
        if (prevDialog != null) {
            prevDialog.dismiss();
        }
        final SubscriptionOptionsDialog dialog = new SubscriptionOptionsDialog();
        dialog.setData(lastPurchase, product, haveChangePeriod, false);
        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btnCancelSubscription:
                        showChangeStatusDialog(lastPurchase, product);
                        break;
                    case R.id.btnChangeChargePeriod:
                        final RentalPeriods currentRental = product.getPeriodPuchased(purchaseList);
                        showChangePeriodDialog(currentRental, product);
                        break;
                }
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
            }
        });
        dialog.show(getChildFragmentManager(), SubscriptionOptionsDialog.TAG);
    }

    /**
     * Shares the ConfirmDialogFragment tag with the renew confirm flow, so it dismisses any such
     * dialog still showing. getChangeStatus() must not be null, because equals is called on it;
     * "F" sets the second argument to true.
     */
    public void showChangeStatusDialog(final Purchase purchase, final Product product) {
        DialogFragment prevDialog = (DialogFragment) getChildFragmentManager().findFragmentByTag(ConfirmDialogFragment.TAG);
        if (prevDialog != null) {
            prevDialog.dismiss();
        }
        final ConfirmDialogFragment dialog = new ConfirmDialogFragment();
        dialog.setData(purchase.getProductName(), purchase.getChangeStatus().equals("F"));
        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btnConfirm:
                        cancelPurchase(purchase, product);
                        break;
                }
                dialog.dismiss();
            }
        });
        dialog.show(getChildFragmentManager(), ConfirmDialogFragment.TAG);
    }

    /**
     * Sends the purchase id with the purchase's own change status to the status API; success
     * reloads the whole screen, and failures show an API or network error dialog.
     */
    public void cancelPurchase(Purchase purchase, Product product) {
        showLoading();
        purchase.getChangeStatus();
        PurchaseListRequest.getInstance().changePurchaseStatus(purchase.getId(), purchase.getChangeStatus(), null, new WindmillCallback() {
            @Override
            public void onSuccess(Object obj) {
                hideLoading();
                loadPurchaseList();
            }

            @Override
            public void onError(ApiError error) {
                hideLoading();
                MainApplication.showApiAlertDialog(getActivity(), getChildFragmentManager(), error, null);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                hideLoading();
                MainApplication.showNetworkErrorDialog(getActivity(), getChildFragmentManager(), null);
            }
        });
    }

    /**
     * Returns early on a null or empty response and leaves the previous fields and views as they
     * were. Otherwise it marks purchase state on each non-wifi product with flag true, while
     * loadAdditionalPackages passes false.
     */
    private void bindWalletData(WalletRes wallet, PurchaseListRes purchases) {
        if (wallet == null || wallet.getData() == null || wallet.getData().isEmpty()) {
            return;
        }

        walletRes = wallet;

        basicLayout.setVisibility(View.VISIBLE);

        for (Product product : wallet.getData()) {
            if (product.isWifiProduct()) {
                wifiProduct = product;
            } else {
                product.checkPurchasedInfo(purchases, true);
            }
        }

        // The adapter is updated only when small products exist, so an empty filter result leaves
        // the rows from a previous bind on screen.
        walletProducts = new ArrayList<Product>();

        ArrayList<Product> products = ProductFilter.getSmallProducts(wallet.getData(), purchases);
        if (products != null && !products.isEmpty()) {
            smallAdapter.updateData(purchases, products);
            walletProducts.addAll(products);
        }

        // Uses wifiProduct, which can still hold the product from an earlier bind.
        updateFreeWifiView(wifiProduct, purchases);
    }

    /**
     * Shows the formatted top-up balance and bonus. Success, error and failure all go on to
     * loadChargingMethod, so the top-up rows load even without a balance.
     */
    private void loadWalletInfo() {
        ChargeApiClient.getInstance().getWallet(new WindmillCallback() {
            @Override
            public void onSuccess(Object obj) {
                hideLoading();
                wallet = (Wallet) obj;
                balanceText.setText(AmountFormatter.format(wallet.getTopup()));
                bonusText.setText(AmountFormatter.format(wallet.getBonus()));
                loadChargingMethod();
            }

            @Override
            public void onError(ApiError error) {
                hideLoading();
                loadChargingMethod();
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                hideLoading();
                loadChargingMethod();
            }
        });
    }

    /**
     * Last step of the chain. A failure hides the whole VWallet section, while success fills the
     * promotion rows.
     */
    private void loadChargingMethod() {
        ChargeApiClient.getInstance().getChargingMethods(new WindmillCallback() {
            @Override
            public void onSuccess(Object obj) {
                hideLoading();
                chargingMethod = (ChargingMethod) obj;
                updateChargingMethodViews();
            }

            @Override
            public void onError(ApiError error) {
                hideLoading();
                rootView.findViewById(R.id.layoutVWallet).setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                hideLoading();
                rootView.findViewById(R.id.layoutVWallet).setVisibility(View.GONE);
            }
        });
    }

    /**
     * The free wifi row shows only when a wifi product exists, it has a purchase and days remain.
     * For example, getRemainDay() of 3 shows the row with "3" formatted into freeWifiDuration,
     * while 0 or less hides it. purchases must not be null.
     */
    private void updateFreeWifiView(Product freeWifi, PurchaseListRes purchases) {
        if (freeWifi == null) {
            freeWifiLayout.setVisibility(View.GONE);
            return;
        }

        Purchase purchase = purchases.getPurchase(freeWifi.getId());
        if (purchase == null) {
            freeWifiLayout.setVisibility(View.GONE);
            return;
        }

        int day = purchase.getRemainDay();
        if (day <= 0) {
            freeWifiLayout.setVisibility(View.GONE);
        } else {
            freeWifiLayout.setVisibility(View.VISIBLE);
            TextView durationText = freeWifiLayout.findViewById(R.id.txtFreeWifiDayLeft);
            durationText.setText(String.format(getString(R.string.freeWifiDuration), "" + day));
        }
    }

    /**
     * Goes through every package group, removes duplicate product ids, keeps the products allowed
     * for the current level, and always ends by calling loadWalletInfo, whatever the outcome.
     */
    public void loadAdditionalPackages() {
        PurchaseApi.getInstance().getAdditionalPackages(new WindmillCallback() {
            @Override
            public void onSuccess(Object obj) {
                hideLoading();
                AdditionalRes additionalPackages = (AdditionalRes) obj;
                if (additionalPackages.getData() != null && !additionalPackages.getData().isEmpty()) {
                    ArrayList<Product> result = null;
                    // product ids already handled
                    HashMap<String, String> distinct = new HashMap<>();
                    for (AdditionalObject additionalObject : additionalPackages.getData()) {
                        if (additionalObject.getProduct() != null) {
                            for (Product product : additionalObject.getProduct()) {
                                if (distinct.containsKey(product.getId())) {
                                    continue;
                                }
                                distinct.put(product.getId(), "1");
                                // LEVEL2 keeps purchasable handheld C-class bundles without a flag
                                // or a free rental period. LEVEL3 keeps priced, purchasable
                                // handheld STB C-class bundles without a flag or a free price. Any
                                // other level adds nothing.
                                if (AuthManager.resolveLevel() == AuthManager.AccessLevel.LEVEL2) {
                                    if (product.isHandheldCclass() && !product.isSingleProduct()
                                            && product.isPurchaseable() && !product.isFlag()
                                            && !product.isFreeRentalPeriod()) {
                                        if (result == null) {
                                            result = new ArrayList<Product>();
                                        }
                                        product.checkPurchasedInfo(purchaseList, false);

                                        result.add(product);
                                    }
                                } else if (AuthManager.resolveLevel() == AuthManager.AccessLevel.LEVEL3) {
                                    if (product.isHandheldSTBCclass() && !product.isSingleProduct()
                                            && product.isHasPrice() && product.isPurchaseable()
                                            && !product.isFlag()
                                            && !product.isFreePrice()) {
                                        if (result == null) {
                                            result = new ArrayList<Product>();
                                        }
                                        product.checkPurchasedInfo(purchaseList, false);
                                        result.add(product);
                                    }
                                }
                            }
                        }
                    }
                    // The section is made visible only when at least one product matched;
                    // otherwise its visibility is left unchanged.
                    if (result != null) {
                        additionalLayout.setVisibility(View.VISIBLE);
                        additionalAdapter.updateData(result, purchaseList);
                    }
                }
                loadWalletInfo();
            }

            @Override
            public void onError(ApiError error) {
                hideLoading();
                loadWalletInfo();
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                hideLoading();
                loadWalletInfo();
            }
        });
    }

    /**
     * A null method, for example when charging methods have no "phone" entry, is ignored. The
     * wallet passed on can be null if loadWalletInfo failed.
     */
    public void startTopup(WalletTopupMethod method) {
        if (method != null) {
            mActivity.showWalletTopup(wallet, method);
        }
    }

    /**
     * A null method hides the whole phone row, and a method without a promotion hides only the
     * text. Otherwise the text shows the promotionTime string, then the start and end dates in
     * parentheses on a second line.
     */
    public void updatePhonePromotion(WalletTopupMethod topupMethod) {
        if (topupMethod == null) {
            rootView.findViewById(R.id.layoutChargeWithPhone).setVisibility(View.GONE);
            return;
        }

        if (topupMethod.getPromotion() == null) {
            phonePromotionText.setVisibility(View.GONE);
        } else {
            phonePromotionText.setText(getString(R.string.promotionTime) + "\n("
                    + topupMethod.getPromotion().getStartDate() + " - "
                    + topupMethod.getPromotion().getEndDate() + ")");
        }
    }

    /**
     * Same rules as updatePhonePromotion, applied to the scratch card row and its text.
     */
    public void updateScratchPromotion(WalletTopupMethod topupMethod) {
        if (topupMethod == null) {
            rootView.findViewById(R.id.layoutChargeWithScratch).setVisibility(View.GONE);
            return;
        }

        if (topupMethod.getPromotion() == null) {
            scratchPromotionText.setVisibility(View.GONE);
        } else {
            scratchPromotionText.setText(getString(R.string.promotionTime) + "\n("
                    + topupMethod.getPromotion().getStartDate() + " - "
                    + topupMethod.getPromotion().getEndDate() + ")");
        }
    }

    @Override
    public void setBackListener(ProfileBaseFragment.onClickBackListener listener) {
        // The listener is stored in walletBackListener.
        walletBackListener = listener;
    }

    /**
     * A nested callback type with one method; the walletBackListener field and setBackListener use
     * ProfileBaseFragment.onClickBackListener, not this interface.
     */
    public interface onClickBackListener {
        void onBack();
    }
}
