/*
 * Drives the main activity through sign-in, the account pages, favourites and announcements
 * against the test backend, reading the fragments' public views directly. Every test starts from
 * open(), which prepares the session and loads the menus before building NavigationActivity.
 * Timing is wall-clock: run idles the main looper every 10 ms for a span, so that results posted
 * back from other threads get handled. Fragments are found by class, one level deep into child
 * fragment managers. signIn enters the OTP the backend recorded for the phone.
 */
package com.belretra.viettelphone.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.belretra.viettelottcommons.manager.MenuManager;
import com.belretra.viettelphone.onme.R;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import account.fragment.FavouriteFragment;
import account.fragment.MoreFragment;
import account.fragment.SettingFragment;
import announce.ui.AnnouncementDetailFragment;
import announce.ui.AnnouncementListFragment;
import app.account.recovery.ConfirmOtpFragment;
import app.account.recovery.PhoneInputFragment;
import app.profile.version.ChargeAccountFragment;
import app.remote.BackendRule;
import app.support.SessionManager;

/**
 * Accounts through the main screen: the account tab of a signed-out user opens the sign-in, whose
 * phone, password and OTP screens sign in with an account of the backend; the account tab then
 * shows the user, its favourites and its logout; the toolbar opens the backend's mails.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountFlowTest {
    @Rule
    public BackendRule rule = new BackendRule();

    NavigationActivity activity;

    @Before
    public void open() {
        // the session's preferences are opened and the menus loaded before the main screen, as the splash screen does
        SessionManager.getInstance().prepare(RuntimeEnvironment.getApplication());
        BackendRule.Answer<Object> menus = new BackendRule.Answer<>();
        MenuManager.getInstance().loadMenus(RuntimeEnvironment.getApplication(), menus);
        menus.ok();
        activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        // One second of looper runs lets the home screen's first requests settle before a test
        // starts.
        run(1000);
    }

    @Test
    public void signInShowsTheUserAndLogoutSignsOut() {
        signIn("0987000001", "lan-secret");
        assertTrue(SessionManager.getInstance().isLoggedIn());
        run(500);
        MoreFragment more = accountTab();
        assertEquals("user-1", more.accountIdText.getText().toString());
        assertEquals(View.VISIBLE, more.logoutLayout.getVisibility());
        // Signing in leaves exactly one token in the backend; logout must remove it, as checked
        // below.
        assertEquals(1, rule.backend.tokens.size());

        more.logoutLayout.performClick();
        run(1000);
        assertFalse(SessionManager.getInstance().isLoggedIn());
        assertEquals(0, rule.backend.tokens.size());
        // signed out, the sign-in screen is shown again
        assertTrue(find(PhoneInputFragment.class).isVisible());
    }

    @Test
    public void aWalletChargedAccountSignsInWithTheWalletsChargeValue() {
        signIn("0987000002", "minh-secret");
        assertTrue(SessionManager.getInstance().isLoggedIn());
        // the charge account as ChargeAccountFragment sends and reads it: MB (phone) or WB (wallet)
        assertEquals("WB", SessionManager.getInstance().getUserInfo().getChargeAccount());
        // and the charge account screen ticks it (its settings row is hidden, tapped all the same)
        accountTab().settingLayout.performClick();
        run(500);
        ((SettingFragment) find(SettingFragment.class)).chargeAccountLayout.performClick();
        run(500);
        ChargeAccountFragment charge = (ChargeAccountFragment) find(ChargeAccountFragment.class);
        // Exactly one box is ticked, and it is the wallet one.
        assertTrue(charge.walletCheckBox.isChecked() && !charge.phoneCheckBox.isChecked());
    }

    @Test
    public void wrongPasswordShowsTheServerError() {
        signIn("0987000001", "not-it");
        assertFalse(SessionManager.getInstance().isLoggedIn());
        // The error dialog is the OTP screen's first child fragment, so the wrong password only
        // shows after the OTP step.
        DialogFragment dialog = (DialogFragment) find(ConfirmOtpFragment.class).getChildFragmentManager().getFragments().get(0);
        TextView message = dialog.getDialog().findViewById(R.id.message);
        // The message is the server's text followed by its error code on a second line.
        assertEquals("Wrong id or password\n(ID:F0101)", message.getText().toString());
    }

    @Test
    public void favouritesShowAndRemovingOneReachesTheBackend() {
        signIn("0987000001", "lan-secret");
        run(500);
        accountTab().favLayout.performClick();
        run(1000);
        FavouriteFragment favourites = (FavouriteFragment) find(FavouriteFragment.class);
        Adapter grid = favourites.gridView.getAdapter();
        // The signed-in account has two favourites in the backend data.
        assertEquals(2, grid.getCount());
        assertEquals("River of Stars", title(grid.getView(0, null, favourites.gridView), R.id.txt_title));
        assertEquals("Green Valley", title(grid.getView(1, null, favourites.gridView), R.id.txt_title));

        // A fresh view is built for row 0 and its favourite toggle is clicked, which removes the
        // first title.
        grid.getView(0, null, favourites.gridView).findViewById(R.id.id_favourite).performClick();
        run(1000);
        // The backend's stored list for the first account now holds only the remaining VOD id.
        assertEquals("[\"vod-free\"]", rule.backend.data.getAsJsonArray("accounts").get(0).getAsJsonObject()
                .get("favorite_vods").toString());
        // The grid shrinks to one row once the removal is done.
        assertEquals(1, favourites.gridView.getAdapter().getCount());
    }

    @Test
    public void announcementsListTheMailsAndOpenOne() {
        activity.findViewById(R.id.announcement).performClick();
        run(1000);
        AnnouncementListFragment list = (AnnouncementListFragment) find(AnnouncementListFragment.class);
        ListView view = list.listView;
        assertEquals(2, view.getAdapter().getCount());
        assertEquals("Welcome to OnMe", title(view.getAdapter().getView(0, null, view), R.id.title));

        // performItemClick takes the row view, its position and its id; row 1 is the second mail.
        view.performItemClick(view.getAdapter().getView(1, null, view), 1, 1);
        run(1000);
        AnnouncementDetailFragment detail = (AnnouncementDetailFragment) find(AnnouncementDetailFragment.class);
        assertEquals("New films this week", detail.titleView.getText().toString());
        assertEquals("Three new films.", detail.detailView.getText().toString());
    }

    /** Signs in from the account tab: phone and password, then the OTP the backend issued. */
    void signIn(String phone, String password) {
        TabLayout tabs = activity.findViewById(R.id.bottomBar);
        // The bottom bar's last tab is the one accountTab also selects to reach MoreFragment.
        tabs.getTabAt(tabs.getTabCount() - 1).select();
        run(500);
        PhoneInputFragment input = (PhoneInputFragment) find(PhoneInputFragment.class);
        input.idInput.setText(phone);
        input.passwordInput.setText(password);
        input.getView().findViewById(R.id.btnConfirm).performClick();
        run(500);
        ConfirmOtpFragment otp = (ConfirmOtpFragment) find(ConfirmOtpFragment.class);
        // The backend keeps the OTPs it issued per phone; the first one is entered.
        otp.otpInput.setText(rule.backend.otps.get(phone)[0]);
        // the confirm button ignores taps within a second of the last
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        otp.getView().findViewById(R.id.btnConfirm).performClick();
        run(1000);
    }

    MoreFragment accountTab() {
        TabLayout tabs = activity.findViewById(R.id.bottomBar);
        tabs.getTabAt(tabs.getTabCount() - 1).select();
        run(500);
        return (MoreFragment) find(MoreFragment.class);
    }

    static String title(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Searches the top-level fragments in order, each followed by its direct children; deeper
     * nesting is not searched and the first match wins. If nothing matches, the test fails.
     */
    Fragment find(Class<?> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f;
            for (Fragment c : f.getChildFragmentManager().getFragments()) if (type.isInstance(c)) return c;
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    static void run(long millis) {
        // Unlike idleFor, this doesn't move the looper's clock. It repeats idle() for the given
        // wall time, so work finished on other threads and posted back gets run.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
