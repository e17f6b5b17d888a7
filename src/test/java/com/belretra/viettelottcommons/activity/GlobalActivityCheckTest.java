/*
 * Drives GlobalActivity's entitlement checks through a minimal subclass whose purchase and channel
 * hooks record what they were asked to show, so each test can assert both the callback outcome and
 * the screen the check chose. Every test starts with a prepared SessionManager, a cleared
 * AppSession and a freshly built activity, and ends by clearing the session, so a signIn in one
 * test never reaches the next. Content is built from ONME_BASIC packages: the single rental price
 * decides free versus paid, and the purchased flag decides bought versus not.
 */
package com.belretra.viettelottcommons.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.base.core.signup.LoginDialog;
import app.support.AppSession;
import app.support.SessionManager;

import com.belretra.viettelottcommons.manager.ChannelManager;
import com.belretra.viettelottcommons.playback.OnCompleteListener;
import com.belretra.viettelottcommons.resource.Channel;
import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelottcommons.resource.ChargedResult;
import com.belretra.viettelottcommons.resource.OnMeContent;
import com.belretra.viettelottcommons.resource.Product;
import com.belretra.viettelottcommons.resource.RentalPeriods;
import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelottcommons.resource.Vod;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

/**
 * The entitlement checks that GlobalActivity runs before a channel or a VOD is played: a paid
 * content that isn't bought is refused (purchase screen or sign-in prompt), a free or bought one
 * is let through.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GlobalActivityCheckTest {

    /** A screen on GlobalActivity that records which purchase screen it was asked to open. */
    public static class CheckActivity extends GlobalActivity {
        /**
         * Holds the exact list passed to showPurchase, so tests can use assertSame to prove the
         * content's own product list reached the purchase screen; stays null when no purchase
         * screen was asked for.
         */
        ArrayList<Product> purchaseShown;
        /**
         * Boxed so that null means showChannelPlayback was never called, which is distinct from
         * index 0, the value a successful push open passes.
         */
        Integer channelShown;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // Set before super.onCreate so the theme is in place before the base class builds its
            // window.
            setTheme(androidx.appcompat.R.style.Theme_AppCompat);
            super.onCreate(savedInstanceState);
        }

        /**
         * Only these two overrides record anything; the rest do nothing, so the check logic runs
         * without navigating anywhere.
         */
        @Override public void showPurchase(ArrayList<Product> products, String action) { purchaseShown = products; }
        @Override public void showChannelPlayback(int channelIndex) { channelShown = channelIndex; }
        @Override public void openSeries(Vod mediaVod, String sourceName) { }
        @Override public void openVodDetail(Vod vod, String sourceName) { }
        @Override public Fragment getAuthenFragment() { return null; }
        @Override public void openVod(Vod vod) { }
        @Override public void removeVodDetail() { }
        @Override public boolean requiresEncryptedCast(String productId) { return false; }
        @Override public void setWalletTitle(String title) { }
        @Override public void onPurchaseCompleted() { }
        @Override public void onAuthenFinished() { }
        @Override public void onPurchaseResumePlayback() { }
        @Override public void onPurchaseDismissed() { }
        @Override public void onPurchaseCancelled() { }
        @Override public void closeWallet() { }
        @Override public void showDeviceLogoutDialog() { }
        @Override public void playSchedule(Schedule schedule) { }
        @Override public void openChannel(Schedule schedule, boolean uzMode) { }
        @Override public void onNetworkChanged(Context context) { }
        @Override public void trackEvent(String actionLabel, String label) { }
        @Override public void trackEvent(String category, String actionLabel, String label) { }
        @Override public void tuneChannel(String channelId, boolean watching) { }
        @Override public void onCastUpdate() { }
        @Override public void showAuthen(boolean pairingOnly) { }
        @Override public void showLoginPairing(boolean pairingOnly, boolean directLogin) { }
        @Override public void removeVodDetailDelayed() { }
        @Override public void openSearchResult(Object object, View.OnClickListener clickListener) { }
        @Override public void showSearchFragment(Object object, View.OnClickListener clickListener) { }
        @Override public void closePlayer() { }
        @Override public void closeOverlay(OnCompleteListener listener) { }
        @Override public void removeOverlay(OnCompleteListener listener) { }
        @Override public Fragment getOverlayFragment() { return null; }
        @Override public void showMessage(String msg) { }
        @Override public void removeFrame(int containerId) { }
        @Override public void playVod(Vod vod, int playMode) { }
        @Override public void openVodLandscape(Vod vod, boolean noVerticalPlayer, boolean playList) { }
        @Override public void replaceFragment(Fragment fragment, int resId, int pos) { }
        @Override public void showChargedResult(ChargedResult chargedResult) { }
    }

    /** Records the answer of a check. */
    static class Answer extends GlobalActivity.CheckProgram {
        /**
         * Set by onChecked to the content the check let through; stays null when the content is
         * refused.
         */
        OnMeContent checked;
        /**
         * Set by onFailed to the reason for refusal; stays null when the content is let through.
         */
        GlobalActivity.CheckFailure failure;

        @Override
        public void onChecked(OnMeContent content) {
            checked = content;
        }

        @Override
        public void onFailed(GlobalActivity.CheckFailure failure) {
            this.failure = failure;
        }
    }

    private CheckActivity activity;

    @Before
    public void setUp() {
        // The SessionManager is prepared on the test application before any sign-in, and
        // AppSession is cleared so no state from an earlier test reaches the new activity.
        SessionManager.getInstance().prepare(RuntimeEnvironment.getApplication());
        AppSession.getInstance().clear();
        // setup() takes the activity through create, start and resume, so its fragment manager can
        // host the sign-in dialog that a later test looks for.
        activity = Robolectric.buildActivity(CheckActivity.class).setup().get();
    }

    @After
    public void signOut() {
        // SessionManager is a singleton, so it is cleared after each test to keep one test's
        // sign-in out of the next.
        SessionManager.getInstance().clear();
    }

    private static void signIn() {
        SessionManager.UserInfo user = new SessionManager.UserInfo();
        user.userId = "u1";
        user.userToken = "token";
        // Only the user id and token are filled in; tests that call this run their checks as a
        // signed-in user.
        SessionManager.getInstance().login(user, false);
    }

    /** An ONME package at the given price, bought or not. */
    private static Product onmePackage(float price, boolean purchased) {
        Product product = new Product();
        // The id is built from the float price, so a package priced 30000 gets the id "p30000.0".
        product.id = "p" + price;
        product.pid = "ONME_BASIC";
        product.purchaseable = true;
        product.purchased = purchased;
        // A single rental period carries the price, and a price of 0 is how these tests make
        // content free.
        product.rental_periods = new ArrayList<>();
        RentalPeriods rental = new RentalPeriods();
        rental.price = price;
        product.rental_periods.add(rental);
        return product;
    }

    private static ChannelProduct channel(Product product) {
        ChannelProduct channel = new ChannelProduct();
        // Every channel built here shares the id c1; the push test gives its free channel a
        // separate Channel with id c2 so it can be looked up.
        channel.id = "c1";
        channel.product = new ArrayList<>();
        channel.product.add(product);
        return channel;
    }

    @Test
    public void paidChannelNotBoughtIsRefusedWithThePurchaseScreen() {
        signIn();
        ChannelProduct paid = channel(onmePackage(30000, false));
        Answer answer = new Answer();

        // When the user is signed in and the package is not bought, the check fails with
        // NOT_PURCHASED and opens the purchase screen with the channel's own product list;
        // checkChannelAccess agrees by returning ACCESS_PURCHASE.
        activity.checkProgram(paid, answer);

        assertNull(answer.checked);
        assertEquals(GlobalActivity.CheckFailure.NOT_PURCHASED, answer.failure);
        assertSame(paid.product, activity.purchaseShown);
        assertEquals(GlobalActivity.ACCESS_PURCHASE, activity.checkChannelAccess(paid, false, null));
    }

    @Test
    public void paidChannelSignedOutAsksToSignIn() {
        ChannelProduct paid = channel(onmePackage(30000, false));
        Answer answer = new Answer();

        activity.checkProgram(paid, answer);
        // Runs the posted work on the main looper so the sign-in dialog's fragment transaction is
        // committed before findFragmentByTag looks for it.
        ShadowLooper.idleMainLooper();

        assertNull(answer.checked);
        assertEquals(GlobalActivity.CheckFailure.LOGIN_REQUIRED, answer.failure);
        // When the user is signed out, the check asks for sign-in instead of showing the purchase
        // screen.
        assertNull(activity.purchaseShown);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(LoginDialog.TAG));
    }

    @Test
    public void freeOrBoughtChannelOpens() {
        ChannelProduct free = channel(onmePackage(0, false));
        Answer answer = new Answer();
        // A zero-price package is let through even when signed out, and the check hands back the
        // same content object.
        activity.checkProgram(free, answer);
        assertSame(free, answer.checked);
        assertNull(answer.failure);

        signIn();
        ChannelProduct bought = channel(onmePackage(30000, true));
        // A bought package gives ACCESS_PLAYABLE without opening the purchase screen.
        assertEquals(GlobalActivity.ACCESS_PLAYABLE, activity.checkChannelAccess(bought, true, null));
        assertNull(activity.purchaseShown);
    }

    @Test
    public void pushedChannelOpensOnlyWhenEntitled() {
        signIn();
        ChannelProduct paid = channel(onmePackage(30000, false));
        // Playing a paid channel directly goes through the same check, so there is no playback and
        // the purchase screen opens instead.
        activity.playChannel(paid, null, false);
        assertNull(activity.channelShown);
        assertSame(paid.product, activity.purchaseShown);

        ChannelProduct free = channel(onmePackage(0, false));
        free.channel = new Channel();
        free.channel.id = "c2";
        // The shared channel list is emptied and then holds only the free channel, so the push
        // lookup by id c2 resolves to index 0.
        ChannelManager.getInstance().clear();
        ChannelManager.getInstance().channels.add(free);
        Bundle push = new Bundle();
        // The push bundle names its target by key and id, here the channel with id c2.
        push.putString("key", "channel");
        push.putString("id", "c2");
        activity.openFromBundle(push);
        assertEquals(Integer.valueOf(0), activity.channelShown);
        // ChannelManager is a singleton, so its list is cleared again to keep the added channel
        // out of other tests.
        ChannelManager.getInstance().clear();
    }

    @Test
    public void vodStatusFollowsItsPackages() {
        signIn();
        Vod paid = new Vod();
        paid.product = new ArrayList<>();
        paid.product.add(onmePackage(30000, false));
        // checkVodStatus returns 2 for a paid package that is not bought, 3 once the package is
        // bought, and 0 for a VOD with no product list at all.
        assertEquals(2, activity.checkVodStatus(paid, false));

        Vod bought = new Vod();
        bought.product = new ArrayList<>();
        bought.product.add(onmePackage(30000, true));
        assertEquals(3, activity.checkVodStatus(bought, false));

        assertEquals(0, activity.checkVodStatus(new Vod(), false));
    }
}
