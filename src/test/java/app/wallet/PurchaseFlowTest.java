/*
 * Purchase UI tests through NavigationActivity, with the Screens rule as backend. Purchases
 * confirmed from a VOD detail, the TV list and the account tab must show the P0402 refusal. With
 * paidBilling installed, the purchase POST is answered with an id, and the purchase screen closes
 * with no message. Further tests open the wallet, cancel a monthly purchase through its dialogs,
 * and check that held content plays instead of opening the purchase popup. Helpers search nested
 * fragment managers, tap recycler rows after forcing a layout, and read the backend's JSON data to
 * see a cancellation.
 */
package app.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import androidx.fragment.app.FragmentManager;

import com.belretra.viettelottcommons.dialog.InputBoxDialog;
import com.belretra.viettelottcommons.manager.ChannelManager;
import com.belretra.viettelottcommons.manager.MenuManager;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.section.ChannelSection;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.belretra.viettelphone.ui.activity.NavigationVodTest;
import com.belretra.viettelphone.ui.fragment.PlayBackFragment;
import com.belretra.viettelphone.ui.fragment.channel.ChannelListFragment;
import com.belretra.viettelphone.ui.fragment.wallet.MyWalletFragment;
import com.sun.net.httpserver.HttpExchange;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import app.catchup.schedule.LiveTvTest;
import app.purchase.fragment.PackagePurchaseFragment;
import account.fragment.MoreFragment;
import app.base.common.signup.SubscriptionOptionsDialog;
import app.purchase.history.MonthlyPurchaseFragment;
import app.purchase.history.PurchaseFragment;
import app.purchase.history.PurchaseFragment2;
import app.signup.MessageDialog;
import app.remote.BackendRule;
import app.remote.ProgramRepository;
import app.remote.Screens;
import stubs.backend.Backend;

/**
 * Purchases, packages and the wallet from NavigationActivity against the backend stand-in: a
 * purchase reaches the billing stand-in and its refusal is shown; one the test makes paid takes
 * the request code's result path; the wallet opens from its button.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseFlowTest {
    /**
     * Screens also clears the channel list once each test ends.
     */
    @Rule
    public Screens server = new Screens();

    /**
     * Set by each test; the helpers below read it.
     */
    NavigationActivity activity;

    /**
     * Clears the channel list the main screen loaded into the shared ChannelManager.
     */
    @After
    public void tearDown() {
        ChannelManager.getInstance().clear();
    }

    @Test
    public void buyingAVodOrAChannelShowsTheRefusal() throws Exception {
        activity = LiveTvTest.start(server);
        activity.showVodDetail(vod("vod-night"));
        confirmPurchase();
        // Each confirmed purchase is refused, and the message dialog's text includes P0402.
        assertTrue(Screens.message(activity.getSupportFragmentManager()).contains("P0402"));

        tapSportChannel();
        confirmPurchase();
        assertTrue(Screens.message(activity.getSupportFragmentManager()).contains("P0402"));
    }

    @Test
    public void registeringAPackageOnTheAccountTabShowsTheRefusal() throws Exception {
        server.signIn("0987000001", "lan-secret");
        activity = Screens.openMain();
        activity.selectMenu(MenuManager.getInstance().getAccountMenu(), false);
        // The account tab's fragment may sit in a child manager, so find walks the whole tree.
        MoreFragment more = Screens.await(() -> (MoreFragment) find(activity.getSupportFragmentManager(), MoreFragment.class));
        // the Day pass, which the account doesn't hold, picked; then Register
        more.onmeRecycler.scrollToPosition(0);
        // Measuring and laying out at 1080 by 1920 makes the recycler bind rows, so position 0 has
        // a holder to click.
        more.onmeRecycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        more.onmeRecycler.layout(0, 0, 1080, 1920);
        more.onmeRecycler.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layoutPackageItem).performClick();
        // The first row selects the day pass.
        assertEquals("pkg-day", more.selectedOnmePackage.getId());
        more.registerButton.performClick();
        assertTrue(Screens.message(activity.getSupportFragmentManager()).contains("P0402"));
    }

    /**
     * Depth-first search through fm and the child managers of added fragments. It returns the
     * first fragment of the type that has a view, or null if none does.
     */
    static androidx.fragment.app.Fragment find(FragmentManager fm, Class<?> type) {
        for (androidx.fragment.app.Fragment f : fm.getFragments()) {
            if (type.isInstance(f) && f.getView() != null) return f;
            androidx.fragment.app.Fragment child = f.isAdded() ? find(f.getChildFragmentManager(), type) : null;
            if (child != null) return child;
        }
        return null;
    }

    @Test
    public void aPurchaseMadeClosesThePurchaseScreen() throws Exception {
        // Installed before the start, so the purchase POST reaches the handler that records it.
        List<String> posted = paidBilling(server.backend);
        activity = LiveTvTest.start(server);
        activity.showVodDetail(vod("vod-night"));
        confirmPurchase();
        // Waits for the POST, checks its query names the product bought, then waits for the
        // purchase frame to empty and checks no message dialog is left.
        Screens.await(() -> posted.isEmpty() ? null : posted);
        assertTrue(posted.get(0), posted.get(0).contains("product_id=prod-night-single"));
        Screens.await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.purchaseFrame) == null ? true : null);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(MessageDialog.TAG));
    }

    @Test
    public void theWalletOpensFromItsButton() throws Exception {
        server.signIn("0987000001", "lan-secret");
        activity = Screens.openMain();
        activity.findViewById(R.id.btnWallet).performClick();
        // The wallet fragment is awaited in frame_setting_functions until its view exists.
        MyWalletFragment wallet = Screens.await(Screens.shown(activity.getSupportFragmentManager(),
                R.id.frame_setting_functions, MyWalletFragment.class));
        assertTrue(wallet.isVisible());
    }

    @Test
    public void aMonthlyPurchaseIsCancelledWithTheRightPasswordOnly() throws Exception {
        // Holding the sport package gives the monthly list a row; its purchase id pu-2 is read
        // back from the backend's data.
        server.hold("0987000001", BackendRule.SPORT_PACKAGE);
        server.signIn("0987000001", "lan-secret");
        activity = Screens.openMain();
        FragmentManager fm = activity.getSupportFragmentManager();
        activity.findViewById(R.id.btnWallet).performClick();
        Screens.await(Screens.shown(fm, R.id.frame_setting_functions, MyWalletFragment.class))
                .getView().findViewById(R.id.layoutPaymentHistory).performClick();
        // The history screen, then its monthly tab inside the history's child manager.
        PurchaseFragment2 history = Screens.await(Screens.shown(fm, R.id.frame_mycontent, PurchaseFragment2.class));
        MonthlyPurchaseFragment monthly = Screens.await(Screens.shown(history.getChildFragmentManager(),
                R.id.content_frame, MonthlyPurchaseFragment.class));
        // A wrong password shows F0101 and leaves pu-2 uncancelled. The right password cancels it,
        // which the last line polls for.
        cancelFirstRow(monthly, "guess");
        assertTrue(Screens.message(monthly.getChildFragmentManager()).contains("F0101"));
        assertFalse(cancelled("pu-2"));
        cancelFirstRow(monthly, "lan-secret");
        Screens.await(() -> cancelled("pu-2") ? true : null);
    }

    /** The row's cancel, its yes, the password typed and entered. */
    void cancelFirstRow(MonthlyPurchaseFragment monthly, String password) throws Exception {
        // The options, confirm and password dialogs all open in the monthly tab's child manager.
        FragmentManager fm = monthly.getChildFragmentManager();
        // Waits for a first row. pause lets a second pass so the row tap is not dropped as a
        // double tap.
        ListView list = Screens.await(() -> monthly.getListAdapter() != null && monthly.getListAdapter().getCount() > 0 ? monthly.getListView() : null);
        Screens.pause();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Each dialog is awaited by its tag before its button is pressed, in this order: cancel
        // subscription, yes, password.
        Screens.await(() -> (DialogFragment) fm.findFragmentByTag(SubscriptionOptionsDialog.TAG)).getDialog()
                .findViewById(R.id.btnCancelSubscription).performClick();
        Screens.await(() -> (DialogFragment) fm.findFragmentByTag(MessageDialog.TAG)).getDialog()
                .findViewById(R.id.button1).performClick();
        Dialog input = Screens.await(() -> (DialogFragment) fm.findFragmentByTag(InputBoxDialog.TAG)).getDialog();
        ((EditText) input.findViewById(R.id.input)).setText(password);
        input.findViewById(R.id.button1).performClick();
        // One pass of the main looper lets the submit start before the caller checks.
        ShadowLooper.idleMainLooper();
    }

    /** Whether the stand-in recorded the purchase as cancelled. */
    boolean cancelled(String purchaseId) {
        // Scans every account's purchases in the backend's JSON. Only a purchase with a canceled
        // field can give true, and an unknown id gives false.
        for (com.google.gson.JsonElement a : server.backend.data.getAsJsonArray("accounts"))
            for (com.google.gson.JsonElement p : a.getAsJsonObject().getAsJsonArray("purchases"))
                if (purchaseId.equals(p.getAsJsonObject().get("id").getAsString()) && p.getAsJsonObject().has("canceled"))
                    return p.getAsJsonObject().get("canceled").getAsBoolean();
        return false;
    }

    @Test
    public void aHeldPackageOrVodPlaysWhileOthersGetThePurchasePopup() throws Exception {
        // Before the account holds the sport package, tapping Sport Max opens the purchase popup.
        activity = LiveTvTest.start(server);
        tapSportChannel();
        Screens.await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.purchaseFrame) instanceof PurchaseFragment ? true : null);

        // Clears the channels so the second main screen loads them again after the account holds
        // both products.
        ChannelManager.getInstance().clear();
        server.hold("0987000001", BackendRule.SPORT_PACKAGE);
        server.hold("0987000001", BackendRule.RIVER_OF_STARS);
        server.signIn("0987000001", "lan-secret");
        activity = Screens.openMain();
        // News 24, the first channel, can't be opened: its player gives up; the other streams play
        NavigationVodTest.giveSurfaces(activity);
        // The provider returns null for sources containing /101.m3u8, and a 90000 ms media for any
        // other.
        ShadowMediaPlayer.setMediaInfoProvider(source -> ReflectionHelpers.<String>getField(source, "dataSource")
                .contains("/101.m3u8") ? null : new ShadowMediaPlayer.MediaInfo(90000, 0));
        tapSportChannel();
        // its check passed: Sport Max is the channel opened, no purchase popup
        Screens.await(() -> "ch-sport".equals(ChannelManager.getInstance().getCurrentChannel().getChannel().getId()) ? true : null);
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.purchaseFrame));
        // and the player plays its stream (its service 103)
        Screens.await(() -> playing(activity.getSupportFragmentManager(), "103.m3u8") ? true : null);
        // the VOD it bought, River of Stars, plays too
        activity.showVodDetail(vod("vod-paid"));
        Screens.await(() -> playing(activity.getSupportFragmentManager(), "vod-paid.m3u8") ? true : null);
    }

    /** A player in fm's tree plays the stream. */
    static boolean playing(FragmentManager fm, String stream) {
        // Searches like find: it is true when a PlayBackFragment anywhere in the added fragments'
        // managers has a playback URL whose path ends with stream.
        for (androidx.fragment.app.Fragment f : fm.getFragments()) {
            if (f instanceof PlayBackFragment && ((PlayBackFragment) f).getPlaybackUrl() != null
                    && ((PlayBackFragment) f).getPlaybackUrl().getPath().endsWith(stream)) return true;
            if (f.isAdded() && playing(f.getChildFragmentManager(), stream)) return true;
        }
        return false;
    }

    /** The TV tab's list, its paid channel (Sport Max) tapped in the first group that holds it. */
    void tapSportChannel() throws Exception {
        // the tab opens nothing until the start has loaded the channels
        Screens.await(() -> ChannelManager.getInstance().getChannelList() != null
                && !ChannelManager.getInstance().getChannelList().isEmpty() ? true : null);
        // Opens the TV tab, whose list then lands in contentFrame.
        activity.selectMenu(MenuManager.getInstance().getLiveMenu(), false);
        // Waits until the list fragment is in contentFrame and its section adapter is set.
        ChannelListFragment list = Screens.await(() -> {
            androidx.fragment.app.Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.contentFrame);
            return f instanceof ChannelListFragment && ((ChannelListFragment) f).sectionAdapter != null ? (ChannelListFragment) f : null;
        });
        // Each group takes one header row before its channels. For Sport Max as the third channel
        // of the first group, position goes 1 for the header, then 1, 2, 3, so row 3 is tapped. If
        // no group holds ch-sport, nothing is tapped.
        int position = 0;
        for (Object section : list.sectionAdapter.sections) {
            position++; // the group's header
            for (int i = 0; i < ((ChannelSection) section).channels.size(); i++, position++)
                if (((ChannelSection) section).channels.get(i).getChannel().getId().equals("ch-sport")) {
                    tapRow(list.channelRecycler, position);
                    // LiveTvTest.idle gives the tap a second to take effect before the caller goes
                    // on.
                    LiveTvTest.idle(1000);
                    return;
                }
        }
    }

    /** The purchase screen's only product, bought with its OK. */
    void confirmPurchase() throws Exception {
        FragmentManager fm = activity.getSupportFragmentManager();
        // Waits for the purchase frame, then for the package screen's view in contentPurchase,
        // before pressing confirm.
        Screens.await(() -> fm.findFragmentById(R.id.purchaseFrame) instanceof PurchaseFragment ? true : null);
        PackagePurchaseFragment screen = Screens.await(Screens.shown(fm, R.id.contentPurchase, PackagePurchaseFragment.class));
        screen.getView().findViewById(R.id.btnConfirm).performClick();
    }

    /**
     * Test-only: the billing stand-in set to paid, a purchase posted is answered as made (the
     * posts are listed); every other request is the stand-in's.
     */
    static List<String> paidBilling(Backend backend) throws Exception {
        // Backend.handle is private; reflection lets the new context hand other requests on to it.
        List<String> posted = new ArrayList<>();
        Method handle = Backend.class.getDeclaredMethod("handle", HttpExchange.class);
        handle.setAccessible(true);
        // The context covers every path under /api1/purchases. Only a POST to exactly that path is
        // answered here, with id pu-new and status 200, and its raw query is recorded.
        backend.server.createContext("/api1/purchases", ex -> {
            if (ex.getRequestMethod().equals("POST") && ex.getRequestURI().getPath().equals("/api1/purchases")) {
                posted.add(ex.getRequestURI().getRawQuery());
                byte[] body = "{\"id\":\"pu-new\"}".getBytes("UTF-8");
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body);
                ex.close();
                return;
            }
            // Any other request under the path goes to the backend's own handler. A reflection
            // failure is wrapped in the IOException an HttpHandler may throw.
            try {
                handle.invoke(backend, ex);
            } catch (ReflectiveOperationException e) {
                throw new java.io.IOException(e);
            }
        });
        return posted;
    }

    /**
     * Reads a VOD from the backend by id through ProgramRepository.
     */
    Vod vod(String id) {
        BackendRule.Answer<Object> answer = new BackendRule.Answer<>();
        ProgramRepository.getInstance().getVodById(id, answer);
        return (Vod) answer.ok();
    }

    /**
     * Scrolls, then lays out at 1080 by 1920 so the row at position is bound; without the layout,
     * findViewHolderForAdapterPosition could give null.
     */
    static void tapRow(androidx.recyclerview.widget.RecyclerView recycler, int position) {
        recycler.scrollToPosition(position);
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 1920);
        recycler.findViewHolderForAdapterPosition(position).itemView.performClick();
    }
}
