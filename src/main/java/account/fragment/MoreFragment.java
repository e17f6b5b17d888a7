/*
 * Builds the account "More" screen: account id and version text, logout/settings/favourites
 * entries, a summary of active OnMe purchases, and two horizontal package lists (OnMe and K+) with
 * register buttons. onAttach keeps the host activity. onCreateView binds views and fills the
 * purchase summary from session data. onViewCreated builds both adapters and fills them through
 * updatePackages and bindPackages. onResume measures each list's height to size its items.
 * selectedOnmePackage and selectedKPlusPackage are shared state: they are set by bindPackages,
 * onPackageClick and updatePackages, and read by purchasePackage when a register button is
 * pressed.
 */
package account.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.common.AppConfig;
import app.core.common.application.MainApplication;
import app.support.AppSession;
import app.support.PaymentType;
import app.support.SessionManager;
import app.datetime.FieldValidator;
import app.home.ui.VodDetailFragment;
import app.menu.view.GridSpacingDecoration;

import com.belretra.viettelottcommons.resource.Product;
import com.belretra.viettelottcommons.resource.Purchase;
import com.belretra.viettelottcommons.resource.response.PurchaseListRes;
import com.belretra.viettelottcommons.resource.response.WalletRes;
import com.belretra.viettelottcommons.widget.FontButtonView;
import com.belretra.viettelottcommons.widget.FontTextView;
import com.belretra.viettelphone.adapter.PackageAdapter;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.ui.activity.NavigationActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

/**
 * View clicks on the screen's buttons and rows arrive in onClick; taps on a package inside either
 * list arrive in onPackageClick.
 */
public class MoreFragment extends VodDetailFragment implements View.OnClickListener, PackageAdapter.OnPackageClickListener {
    public static final String CLASS_NAME = MoreFragment.class.getName();

    public View rootView;

    public LinearLayout logoutLayout;
    public LinearLayout settingLayout;
    public RelativeLayout packageLayout;
    public LinearLayout favLayout;
    public FontTextView versionInfoText;
    public FontTextView accountIdText;
    public FontTextView packageNameText;
    public FontTextView descriptionText;
    public RecyclerView onmeRecycler;
    public RecyclerView kplusRecycler;
    public FontTextView errorText;
    public FontButtonView registerButton;

    public LinearLayout kplusLayout;
    public LinearLayout kplusPackageLayout;
    public FontTextView kplusPackageText;
    public FontTextView priceKPlusText;
    public FontButtonView registerKPlusButton;
    public FontTextView kplusDescriptionText;

    public NavigationActivity navActivity;
    public String tag = CLASS_NAME;
    /**
     * Both pre-draw callbacks in onResume write this one field, so it ends up holding whichever
     * list was measured last.
     */
    public int itemHeight;
    public PackageAdapter onmeAdapter, kplusAdapter;
    public ArrayList<Product> onmePackages, kplusPackages;
    /**
     * Both selections stay null until a list is bound or tapped; purchasePackage does nothing
     * while the matching selection is null.
     */
    public Product selectedOnmePackage, selectedKPlusPackage;
    public LocalBroadcastManager broadcastManager;

    /**
     * Both span counts start at 3. updatePackages replaces them with the list sizes before
     * onViewCreated passes them to the item decorations.
     */
    public int onmeSpanCount = 3;
    public int kplusSpanCount = 3;
    public int itemSpacing = 24;
    /**
     * Picks the selected product for the button type. A registered product only shows its
     * description in a dialog; an unregistered one starts the trial or paid purchase flow.
     */
    private void purchasePackage(int type) {
        Product product = (type == TYPE_KPLUS) ? selectedKPlusPackage : selectedOnmePackage;
        if (product == null)
            return;
        // The dismiss listener is empty, so closing the dialog has no further effect.
        if (AppSession.getInstance().isPackageRegistered(product)) {
            MainApplication.showDialogWithAction(navActivity, navActivity.getSupportFragmentManager(), product.getDescription(AppConfig.language), getString(R.string.close), new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {

                }
            });
        } else {
            // A product flagged as either kind of trial goes through the trial payment type; every
            // other product is charged as paid.
            if (product.isTrialPackage() || product.isOnmeTrialPackage())
                FieldValidator.startPurchase(getActivity(), product, PaymentType.PAYMENT_TYPES.getTrial(), true, 9669);
            else
                FieldValidator.startPurchase(getActivity(), product, PaymentType.PAYMENT_TYPES.getPaid(), true, 9669);
            // The leaf menu is opened only when a purchase starts; onResume closes it again when
            // this screen comes back.
            navActivity.setLeafMenuOpen(true);
        }
        // The click is logged on both branches, but not when the early return above fired for a
        // missing selection.
        if(navActivity != null)
            navActivity.logEvent("type", "package_list", "click_purchase");
    }

    /**
     * purchasePackage only tests for TYPE_KPLUS, so any other value, TYPE_PACKAGE included, uses
     * the OnMe selection.
     */
    public static final int TYPE_KPLUS = 1;
    public static final int TYPE_PACKAGE = 2;

    /**
     * Only the OnMe section is hidden here; the K+ layout keeps its current visibility.
     */
    private void showErrorState() {
        errorText.setVisibility(View.VISIBLE);
        packageLayout.setVisibility(View.GONE);
        onmeRecycler.setVisibility(View.GONE);
        registerButton.setVisibility(View.GONE);
    }

    private void showKPlusLayout() {
        kplusLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Clears the host's navigating flag once the activity has been created.
        navActivity.setNavigating(false);

    }

    @Override
    public void onAttach(Activity activity) {
        // The host must be a NavigationActivity, or this cast throws ClassCastException. The
        // reference is stored before super.onAttach runs.
        navActivity = (NavigationActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. The two register buttons share purchasePackage and
        // differ only in the type passed.
        switch (v.getId()) {
            case R.id.layoutLogout:
                navActivity.logOut();
                break;
            case R.id.layoutSetting:
                navActivity.showProfileSetting();

                break;
            case R.id.layoutFav:
                // Favourites need a signed-in session. Otherwise a login is requested and the
                // return skips showFavourite.
                if (!SessionManager.getInstance().isLoggedIn()) {
                    navActivity.requestLogin(false);
                    return;
                }
                navActivity.showFavourite();

                break;
            case R.id.btnRegisterPackage:
                purchasePackage(TYPE_PACKAGE);
                break;
            case R.id.btnRegisterKPlus:
                purchasePackage(TYPE_KPLUS);
                break;
            // packageLayout and kplusPackageLayout are registered as click targets but have no
            // case, so their clicks land here and do nothing.
            default:
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_more, container, false);

        logoutLayout = rootView.findViewById(R.id.layoutLogout);
        packageLayout = rootView.findViewById(R.id.layoutPackage);
        settingLayout = rootView.findViewById(R.id.layoutSetting);
        favLayout = rootView.findViewById(R.id.layoutFav);
        versionInfoText = rootView.findViewById(R.id.versionInfo);
        accountIdText = rootView.findViewById(R.id.txtAccountId);
        onmeRecycler = rootView.findViewById(R.id.rcvPackage);
        kplusRecycler = rootView.findViewById(R.id.rcvPackageKPlus);
        errorText = rootView.findViewById(R.id.tvErrorGetPackage);
        packageNameText = rootView.findViewById(R.id.tvPackageName);
        descriptionText = rootView.findViewById(R.id.tvDescriptionPackage);
        // Adds 1 pixel of extra spacing and a 1.2 multiplier between description lines; the K+
        // description below uses the same values.
        descriptionText.setLineSpacing(1f, 1.2f);
        registerButton = rootView.findViewById(R.id.btnRegisterPackage);

        kplusLayout = rootView.findViewById(R.id.layoutKPlus);
        kplusPackageLayout = rootView.findViewById(R.id.layoutPackageKPlus);
        kplusPackageText = rootView.findViewById(R.id.tvPackageKPlus);
        registerKPlusButton = rootView.findViewById(R.id.btnRegisterKPlus);
        kplusDescriptionText = rootView.findViewById(R.id.tvDescriptionKPlus);
        priceKPlusText = rootView.findViewById(R.id.tvPriceKPlus);
        kplusDescriptionText.setLineSpacing(1f, 1.2f);

        versionInfoText.setText("Phiên bản: " + AppConfig.getVersionName(getContext()));
        accountIdText.setText(SessionManager.getInstance().getAccountId());
        // Passes the session's phone number to MainApplication each time the view is built.
        MainApplication.setPhoneNumber(SessionManager.getInstance().getPhoneNumber());

        logoutLayout.setOnClickListener(this);
        packageLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        favLayout.setOnClickListener(this);
        kplusPackageLayout.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        registerKPlusButton.setOnClickListener(this);

        // skipLoginPrompt is reset on every view creation.
        AppConfig.skipLoginPrompt = false;
        // The purchase summary is only computed for a signed-in user; signed-out users also lose
        // the logout entry.
        if (SessionManager.getInstance().isLoggedIn()) {
            logoutLayout.setVisibility(View.VISIBLE);
            updatePurchaseSummary(AppSession.getInstance().getPurchaseList(), AppSession.getInstance().getWalletRes());
        } else logoutLayout.setVisibility(View.GONE);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onResume() {
        super.onResume();


        // The screen is logged only while tag still matches CLASS_NAME, ignoring case. tag starts
        // equal to it but is a public field.
        if (navActivity != null && tag.equalsIgnoreCase(CLASS_NAME))
            navActivity.logScreen("screen", "More Screen");
        // Closes the leaf menu that purchasePackage opened before leaving for the purchase flow.
        navActivity.setLeafMenuOpen(false);
        // Adds one-shot listeners that read each list's laid-out height just before the next draw,
        // when the height is known.
        onmeRecycler.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself first, so it fires once per onResume; every resume
                // registers a fresh pair.
                onmeRecycler.getViewTreeObserver().removeOnPreDrawListener(this);
                itemHeight = onmeRecycler.getHeight();
                // A height of 0 means the list has not been laid out yet, so the adapter keeps its
                // previous item height.
                if (itemHeight > 0) {
                    onmeAdapter.setItemHeight(itemHeight);
                }

                // Returning true lets this frame draw normally.
                return true;
            }
        });
        kplusRecycler.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                kplusRecycler.getViewTreeObserver().removeOnPreDrawListener(this);
                itemHeight = kplusRecycler.getHeight();
                if (itemHeight > 0) {
                    kplusAdapter.setItemHeight(itemHeight);
                }
                return true;
            }
        });


    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LinearLayoutManager onmeLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        LinearLayoutManager kplusLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        onmeRecycler.setHasFixedSize(true);
        onmeRecycler.setLayoutManager(onmeLayoutManager);
        onmePackages = new ArrayList<>();
        // The adapter gets the fragment's own list instance. updatePackages later refills that
        // same list, and bindPackages hands it back to the adapter.
        onmeAdapter = new PackageAdapter(navActivity, onmePackages);
        onmeAdapter.setClickListener(this);
        onmeRecycler.setAdapter(onmeAdapter);

        kplusRecycler.setHasFixedSize(true);
        kplusRecycler.setLayoutManager(kplusLayoutManager);
        kplusPackages = new ArrayList<>();
        kplusAdapter = new PackageAdapter(navActivity, kplusPackages);
        kplusAdapter.setClickListener(this);
        kplusRecycler.setAdapter(kplusAdapter);

        // Runs before the decorations are added so they use the span counts set from the list
        // sizes. For example, 2 OnMe packages give an OnMe decoration with span 2; a signed-out
        // user keeps the default 3.
        updatePackages(AppSession.getInstance().getWalletRes());
        onmeRecycler.addItemDecoration(new GridSpacingDecoration(onmeSpanCount, itemSpacing, false, 0));
        kplusRecycler.addItemDecoration(new GridSpacingDecoration(kplusSpanCount, itemSpacing, false, 0));
    }

    /**
     * Builds the comma-separated names of active OnMe purchases. It returns early, leaving the
     * text unchanged, when the purchase list or its data is null; walletRes and its data must be
     * non-null because they are iterated without checks.
     */
    public void updatePurchaseSummary(final PurchaseListRes purchaseListRes, WalletRes walletRes) {
        if (purchaseListRes == null)
            return;
        if (purchaseListRes.getData() == null)
            return;
        // initHashPurchase runs before any getPurchase lookup below.
        purchaseListRes.initHashPurchase();
        final ArrayList<Purchase> list = new ArrayList<>();

        for (Product pr : walletRes.getData()) {
            // Only OnMe packages that are normal or trial1/trial2 packages are matched against
            // purchases, and only purchases with a product type count.
            if (pr.isOnMePackage() && (pr.isOnMeNormalPackage() || pr.isTrial1Package() || pr.isTrial2Package())) {
                Purchase pur = purchaseListRes.getPurchase(pr.getId());
                if (pur != null && pur.getProductType() != null) {
                    // A positive expiry must still lie in the future: an expiry one hour ago is
                    // dropped, one tomorrow is kept. An expiry of 0 or below counts as no expiry,
                    // so the purchase is always kept.
                    if (pur.getExpireDate() > 0) {
                        if (pur.getExpireDate() > Calendar.getInstance().getTimeInMillis()) {
                            list.add(pur);
                        }
                    } else {
                        list.add(pur);
                    }
                }
            }
        }

        // The separator goes in front of every name after the first: "A" and "B" become "A, B". An
        // empty list sets an empty string.
        StringBuilder s = new StringBuilder();
        if (!list.isEmpty()) {
            for (Purchase pr : list) {
                if (s.length() != 0) {
                    s.append(", ");
                }
                s.append(pr.getProductName());
            }
        }
        packageNameText.setText(s.toString());
    }

    /**
     * Rebuilds both package lists from the wallet and binds them. It does nothing for a signed-out
     * user, and walletRes must be non-null.
     */
    public void updatePackages(WalletRes walletRes) {
        if (!SessionManager.getInstance().isLoggedIn()) return;
        // The list is cleared in place so the adapter holding this instance sees the new contents.
        if (onmePackages != null && !onmePackages.isEmpty()) {
            onmePackages.clear();
        }

        for (Product product : walletRes.getData()) {
            // The OnMe list takes OnMe packages that are neither OnMe-trial nor K+ and that have a
            // non-empty SMS message.
            if (product.isOnMePackage() && !product.isOnmeTrialPackage() && !product.isKPlusPackage()) {
                String smsStr = product.getSMSMessage(null);
                if (smsStr != null && !smsStr.isEmpty()) {
                    onmePackages.add(product);
                }
            }
        }

        for (Product product : walletRes.getData()) {
            // The K+ list takes OnMe packages flagged K+, with the same SMS-message requirement.
            if (product.isOnMePackage() && product.isKPlusPackage()) {
                String smsStr = product.getSMSMessage(null);
                if (smsStr != null && !smsStr.isEmpty()) {
                    kplusPackages.add(product);
                }
            }
        }


        // With no OnMe packages, the error state is shown and the K+ section is never shown, even
        // if K+ packages were found.
        if (onmePackages.isEmpty()) {
            showErrorState();
        } else {
            // The OnMe list is shown in reverse of the wallet's order.
            Collections.reverse(onmePackages);

            onmeSpanCount = onmePackages.size();
            kplusSpanCount = kplusPackages.size();
            if (kplusPackages != null && kplusPackages.size() > 0) {
                showKPlusLayout();
                // The first K+ package fills the K+ header before binding. bindPackages may then
                // move the selection to a registered K+ package.
                selectedKPlusPackage = kplusPackages.get(0);
                kplusDescriptionText.setText(selectedKPlusPackage.getPackageListDescription());
                kplusPackageText.setText(selectedKPlusPackage.getName());
                priceKPlusText.setText(selectedKPlusPackage.getOnmePriceStr());
                updateRegisterButton(selectedKPlusPackage);
            }
            // Each bind may overwrite the selection and button for its own package type.
            bindPackages(onmePackages, onmeAdapter);
            bindPackages(kplusPackages, kplusAdapter);
        }
    }

    /**
     * Selects the first registered product in the list, or the first product if none is
     * registered, and refreshes the matching button. For [A, B, C] with B registered, the adapter
     * gets (list, true, 1) and B is selected.
     */
    private void bindPackages(ArrayList<Product> products, PackageAdapter adapter) {
        for (int i = 0; i < products.size(); i++) {
            if (AppSession.getInstance().isPackageRegistered(products.get(i))) {
                Product packageToBind = products.get(i);

                if (!packageToBind.isKPlusPackage()) {
                    selectedOnmePackage = packageToBind;
                } else {
                    selectedKPlusPackage = packageToBind;
                }
                updateRegisterButton(packageToBind);
                // The return stops the scan at the first registered product, so later registered
                // ones are ignored.
                adapter.updateProducts(products, true, i);
                return;
            }
        }
        // No product is registered, so the adapter gets false with position 0. An empty list still
        // reaches the adapter but leaves the selection unchanged.
        adapter.updateProducts(products, false, 0);
        if (!products.isEmpty() && products.get(0) != null) {
            Product packageToBind = products.get(0);
            if (!packageToBind.isKPlusPackage()) {
                selectedOnmePackage = packageToBind;
            } else {
                selectedKPlusPackage = packageToBind;
            }
            updateRegisterButton(packageToBind);
        }
    }

    /**
     * Shows the product's description and sets its register button according to its type. A
     * registered product gets the cancel label and unregister background; an unregistered one gets
     * the register label and register background. A null product is ignored.
     */
    private void updateRegisterButton(Product product) {
        if (product == null)
            return;
        if(product.isKPlusPackage()){
            kplusDescriptionText.setText(product.getPackageListDescription());
            // The block below works on the K+ button.
            FontButtonView button = registerKPlusButton;
            if (AppSession.getInstance().isPackageRegistered(product)) {
                button.setText(R.string.cancel);
                button.setTextColor(getResources().getColor(R.color.white));
                button.setBackgroundResource(R.drawable.bg_package_unregister);
            } else {
                button.setText(R.string.register);
                button.setTextColor(getResources().getColor(R.color.white));
                button.setBackgroundResource(R.drawable.bg_package_register);
            }
        }else{
            // Non-K+ products use the OnMe description text and registerButton.
            descriptionText.setText(product.getPackageListDescription());
            FontButtonView button = this.registerButton;
            if (AppSession.getInstance().isPackageRegistered(product)) {
                button.setText(R.string.cancel);
                button.setTextColor(getResources().getColor(R.color.white));
                button.setBackgroundResource(R.drawable.bg_package_unregister);
            } else {
                button.setText(R.string.register);
                button.setTextColor(getResources().getColor(R.color.white));
                button.setBackgroundResource(R.drawable.bg_package_register);
            }
        }

    }

    @Override
    public void onPackageClick(Product product, int position) {
        if(product.isKPlusPackage()){
            selectedKPlusPackage = product;
        }else{
            selectedOnmePackage = product;
        }
        updateRegisterButton(product);

    }
}
