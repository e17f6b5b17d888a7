package app.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import account.fragment.MoreFragment;
import app.base.common.signup.SubscriptionOptionsDialog;
import app.purchase.history.MonthlyPurchaseFragment;
import app.purchase.history.PurchaseFragment2;
import app.purchase.history.PurchaseListFragment;
import app.purchase.history.TopupHistoryFragment;
import app.remote.BackendRule;
import app.remote.Screens;
import app.signup.ConfirmDialogFragment;

import com.belretra.viettelottcommons.manager.MenuManager;
import com.belretra.viettelottcommons.resource.Menu;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.belretra.viettelphone.ui.fragment.wallet.MyWalletFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * From NavigationActivity against the backend stand-in, signed in as 0987000001 (a sport package
 * and two rentals bought, two top-ups): a trial package registered on the Account tab reaches the
 * billing stand-in and its refusal is shown; the wallet lists its packages, the purchase history
 * its VOD and top-up tabs, with their rows.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletListsTest {
    @Rule
    public Screens server = new Screens();

    NavigationActivity activity;

    @Test
    public void registeringATrialPackageShowsTheRefusal() throws Exception {
        server.signIn("0987000001", "lan-secret");
        activity = Screens.openMain();
        activity.selectMenu(MenuManager.getInstance().getAccountMenu(), false);
        MoreFragment more = Screens.await(() -> (MoreFragment) PurchaseFlowTest.find(activity.getSupportFragmentManager(), MoreFragment.class));
        // the K+ list's second package, the K+ trial, picked; then its Register
        row(more.kplusRecycler, 1).findViewById(R.id.layoutPackageItem).performClick();
        assertEquals("pkg-kplus-trial", more.selectedKPlusPackage.getId());
        more.registerKPlusButton.performClick();
        assertTrue(Screens.message(activity.getSupportFragmentManager()).contains("P0402"));
    }

    @Test
    public void aWalletWithNoAdditionalPackagesOnSaleStillShowsItsBalance() throws Exception {
        server.backend.data.add("additional", new com.google.gson.JsonArray());
        MyWalletFragment wallet = openWallet();
        assertEquals("20.000", wallet.balanceText.getText().toString().replaceAll("[^0-9.]", ""));
    }

    @Test
    public void theWalletListsItsPackagesWithTheirPeriods() throws Exception {
        MyWalletFragment wallet = openWallet();
        // the packages on sale (K+; the ONME subscriptions and the trial aren't among them) with their periods
        assertEquals(1, wallet.smallAdapter.getItemCount());
        assertEquals("K+ package | 100.000 | VND | 30 day", texts(row(wallet.smallList, 0)));
        // the additional packages: the sport package held, its period and renewal
        assertEquals(1, wallet.additionalAdapter.getItemCount());
        assertMatches("50.000 VNĐ \\| 1 month \\| Renews\n.+ \\| Sport package \\| Cancel subscription",
                texts(row((RecyclerView) wallet.getView().findViewById(R.id.listAdditionalPackage), 0)));
    }

    @Test
    public void aPackagesPeriodChangeIsRefusedUnpaid() throws Exception {
        MyWalletFragment wallet = openWallet();
        FragmentManager fm = wallet.getChildFragmentManager();
        // the K+ package's period: a change from the sport package held, confirmed, is refused unpaid
        row((RecyclerView) row(wallet.smallList, 0).findViewById(R.id.programLandListView), 0).performClick();
        Screens.await(() -> (DialogFragment) fm.findFragmentByTag(ConfirmDialogFragment.TAG)).getDialog()
                .findViewById(R.id.btnConfirm).performClick();
        assertTrue(Screens.message(fm).contains("P0402"));
    }

    @Test
    public void aCancelledSubscriptionsRowOffersToSubscribeAndItsRenewalIsRefused() throws Exception {
        MyWalletFragment wallet = openWallet();
        FragmentManager fm = wallet.getChildFragmentManager();
        RecyclerView packages = wallet.getView().findViewById(R.id.listAdditionalPackage);
        String subscribe = activity.getString(R.string.subscribeSubcription);
        // cancelled: the stand-in stops the renewal, the row offers to subscribe
        assertEquals("Cancel subscription | Cancel | Sport package\nCancel this subscription?", change(fm, packages));
        Screens.await(() -> texts(row(packages, 0)).endsWith(subscribe) ? true : null);
        // its options offer the same, confirmed as such; the renewal reaches billing and is refused unpaid
        assertEquals("Subscribe | Subscribe | Sport package\nSubscribe to this package again?", change(fm, packages));
        assertTrue(Screens.message(fm).contains("P0402"));
    }

    /** The package row's options: the change they offer, tapped and confirmed (its text, the confirm's title and message). */
    static String change(FragmentManager fm, RecyclerView packages) throws Exception {
        Screens.pause();
        row(packages, 0).performClick();
        TextView change = Screens.await(() -> (DialogFragment) fm.findFragmentByTag(SubscriptionOptionsDialog.TAG))
                .getDialog().findViewById(R.id.btnCancelSubscription);
        String text = change.getText().toString();
        change.performClick();
        Dialog confirm = Screens.await(() -> (DialogFragment) fm.findFragmentByTag(ConfirmDialogFragment.TAG)).getDialog();
        text += " | " + ((TextView) confirm.findViewById(R.id.title)).getText() + " | " + ((TextView) confirm.findViewById(R.id.message)).getText();
        confirm.findViewById(R.id.btnConfirm).performClick();
        return text;
    }

    @Test
    public void thePurchaseHistoryShowsItsVodAndTopUpTabs() throws Exception {
        server.hold("0987000001", BackendRule.RIVER_OF_STARS);
        server.signIn("0987000001", "lan-secret");
        activity = Screens.openMain();
        Menu more = null;
        for (Menu m : MenuManager.getInstance().getSubMenus(MenuManager.getInstance().getFilmMenu())) {
            if (m.getId().equals("menu-film-more")) more = m;
        }
        for (Menu m : MenuManager.getInstance().getSubMenus(more)) {
            if ("purchase_root".equals(m.getTag())) activity.selectMenu(m, false);
        }
        PurchaseFragment2 history = Screens.await(() -> (PurchaseFragment2) PurchaseFlowTest.find(activity.getSupportFragmentManager(), PurchaseFragment2.class));
        FragmentManager fm = history.getChildFragmentManager();
        // the monthly tab, shown first, then the VOD tab
        Screens.await(Screens.shown(fm, R.id.content_frame, MonthlyPurchaseFragment.class));
        Screens.pause();
        history.vodTab.performClick();
        PurchaseListFragment vods = Screens.await(() -> {
            androidx.fragment.app.Fragment f = fm.findFragmentById(R.id.content_frame);
            return f instanceof PurchaseListFragment && ((PurchaseListFragment) f).adapter != null
                    && ((PurchaseListFragment) f).adapter.getCount() > 0 ? (PurchaseListFragment) f : null;
        });
        // the rental held, then the expired one (dates are the stand-in's, relative to its start)
        assertEquals(2, vods.adapter.getCount());
        assertMatches("River of Stars \\| [0-9/]+ \\| 20.000 \\| Still watchable", texts(vods.adapter.getView(0, null, vods.getListView())));
        assertMatches("Harbour Lights 3 \\| [0-9/]+ \\| 10.000 \\| Expired", texts(vods.adapter.getView(1, null, vods.getListView())));
        Screens.pause();
        history.topupTab.performClick();
        TopupHistoryFragment topups = Screens.await(() -> {
            androidx.fragment.app.Fragment f = fm.findFragmentById(R.id.content_frame);
            return f instanceof TopupHistoryFragment && ((TopupHistoryFragment) f).listView != null
                    && ((TopupHistoryFragment) f).listView.getAdapter() != null ? (TopupHistoryFragment) f : null;
        });
        ListView list = topups.listView;
        assertEquals(1, list.getAdapter().getCount());
        // this month's top-up (the other is 40 days old)
        assertMatches("\\[Phone bill\\] 10.000 VNĐ \\| [0-9/]+ \\| [0-9:]+", texts(list.getAdapter().getView(0, null, list)));
    }

    /** The wallet opened by its button, once all it loads is there. */
    MyWalletFragment openWallet() throws Exception {
        server.hold("0987000001", BackendRule.SPORT_PACKAGE);
        server.signIn("0987000001", "lan-secret");
        activity = Screens.openMain();
        activity.findViewById(R.id.btnWallet).performClick();
        MyWalletFragment wallet = Screens.await(Screens.shown(activity.getSupportFragmentManager(),
                R.id.frame_setting_functions, MyWalletFragment.class));
        Screens.await(() -> wallet.chargingMethod);
        return wallet;
    }

    static void assertMatches(String pattern, String text) {
        assertTrue(text, text.matches(pattern));
    }

    /** The recycler's row at position, once laid out. */
    static View row(RecyclerView recycler, int position) throws Exception {
        Screens.await(() -> recycler.getAdapter() != null && recycler.getAdapter().getItemCount() > position ? true : null);
        recycler.scrollToPosition(position);
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 1920);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The texts a row shows, in order, joined by " | ". */
    static String texts(View v) {
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder s = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String t = texts(((ViewGroup) v).getChildAt(i));
                if (!t.isEmpty()) s.append(s.length() > 0 ? " | " : "").append(t);
            }
        return s.toString();
    }
}
