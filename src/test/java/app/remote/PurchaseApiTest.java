/*
 * Checks the billing calls against the backend run by BackendRule. Purchase lists, the wallet and
 * add-on packages are read back for a signed-in account. Each purchase, channel unsubscribe and
 * renewal tried here is refused with HTTP 402 and code P0402, and a wrong password gets 401 and
 * F0101. Stream preparation gives free content to anyone, but paid content only once the account
 * holds it. Each helper wraps one callback call in an Answer and reads either ok() or
 * error(status), where status is the HTTP status the test expects.
 */
package app.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.belretra.viettelottcommons.resource.Purchase;
import com.belretra.viettelottcommons.resource.response.AdditionalRes;
import com.belretra.viettelottcommons.resource.response.PrepareChannelRes;
import com.belretra.viettelottcommons.resource.response.PrepareVodRes;
import com.belretra.viettelottcommons.resource.response.PurchaseListRes;
import com.belretra.viettelottcommons.resource.response.WalletRes;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.datetime.NetworkUtil;
import app.remote.BackendRule.Answer;

/**
 * Billing through PurchaseApi, PurchaseListRequest and ApiClient against the backend stand-in: the
 * purchase history comes from the data and what a test holds, a purchase or subscription answers unpaid, and only free
 * or bought content gets a stream.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PurchaseApiTest {
    /**
     * The rule the tests sign in through, give held products to, and read the backend's base URL
     * and port from.
     */
    @Rule
    public BackendRule server = new BackendRule();

    /**
     * Asks for the purchase list with 0 as its first argument. vod selects the content list (true)
     * or the package list (false), which is what the first test reads from each.
     */
    PurchaseListRes purchases(boolean vod) {
        Answer<PurchaseListRes> answer = new Answer<>();
        PurchaseApi.getInstance().getPurchaseList(0, vod, answer);
        return answer.ok();
    }

    /**
     * Prepares a VOD stream over Wi-Fi for programId under productId. For any status other than
     * 200, the call must fail with that status and code P0402, and null is returned; otherwise the
     * stream's Gsdm part is returned.
     */
    PrepareVodRes.Gsdm stream(String programId, String productId, int status) {
        Answer<PrepareVodRes> answer = new Answer<>();
        ApiClient.getInstance().prepareVod(NetworkUtil.StreamRequest.WIFI, false, 0, answer, false,
                new String[]{programId, productId});
        if (status != 200) {
            assertEquals("P0402", answer.error(status));
            return null;
        }
        return answer.ok().getGsdm();
    }

    /**
     * Makes the first test account hold both products these tests need: the River of Stars content
     * and the sport package.
     */
    void holdBoth() {
        server.hold("0987000001", BackendRule.RIVER_OF_STARS);
        server.hold("0987000001", BackendRule.SPORT_PACKAGE);
    }

    @Test
    public void historyComesFromTheDataAndAPurchaseBuysNothing() {
        holdBoth();
        server.signIn("0987000001", "lan-secret");
        // The content list starts with pu-1 and the package list with the sport package, so both
        // held products show up in the history.
        assertEquals("pu-1", purchases(true).getData().get(0).getId());
        assertEquals("pkg-sport", purchases(false).getData().get(0).getProductId());
        Answer<WalletRes> wallets = new Answer<>();
        PurchaseApi.getInstance().getWallet(wallets);
        assertEquals(5, wallets.ok().getTotal());
        Answer<AdditionalRes> additional = new Answer<>();
        PurchaseApi.getInstance().getAdditionalPackages(additional);
        assertEquals("pkg-sport", additional.ok().getData().get(0).getProduct().get(0).getId());

        // Even with the sign-in password the purchase is refused with 402. With a wrong one it
        // gets 401 and F0101. The content list still totals 2 afterwards, so neither attempt added
        // a purchase.
        Answer<Purchase> bought = new Answer<>();
        PurchaseListRequest.getInstance().requestPurchase("prod-night-single", 2, "day", null, "lan-secret", bought);
        assertEquals("P0402", bought.error(402));
        Answer<Purchase> wrongPassword = new Answer<>();
        PurchaseListRequest.getInstance().requestPurchase("prod-night-single", 2, "day", null, "guess", wrongPassword);
        assertEquals("F0101", wrongPassword.error(401));
        assertEquals(2, purchases(true).getTotal());
        Answer<Purchase> channel = new Answer<>();
        // Unsubscribing from a channel and resuming purchase pu-2 are refused with the same 402
        // and P0402.
        ApiClient.getInstance().setChannelUnsubscribe(true, "ch-sport", channel);
        assertEquals("P0402", channel.error(402));
        Answer<Purchase> renewal = new Answer<>();
        PurchaseListRequest.getInstance().changePurchaseStatus("pu-2", "resume", "lan-secret", renewal);
        assertEquals("P0402", renewal.error(402));
    }

    @Test
    public void onlyFreeOrBoughtContentStreams() {
        // Before any sign-in, free content streams and paid content is refused.
        stream("vod-free", "pkg-onme-free", 200);
        stream("vod-night", "prod-night-single", 402);
        server.signIn("0987000001", "lan-secret");
        // the data holds no valid purchase: until a test adds one, its account is refused too
        stream("vod-paid", "prod-paid-single", 402);
        holdBoth();
        assertEquals(server.backend.baseUrl(), "http://" + stream("vod-paid", "prod-paid-single", 200).getGlb_addresses().get(0) + "/");
        // vod-night's product is held by neither holdBoth entry, so it stays refused after them.
        stream("vod-night", "prod-night-single", 402);
        // its purchase of Harbour Lights 3 has expired
        stream("vod-ep3", "prod-ep3-single", 402);

        // the package it holds opens Sport Max
        Answer<PrepareChannelRes> held = new Answer<>();
        ApiClient.getInstance().prepareChannel(NetworkUtil.StreamRequest.WIFI, "103", 0, held);
        held.ok();
        Answer<PrepareChannelRes> free = new Answer<>();
        ApiClient.getInstance().prepareChannel(NetworkUtil.StreamRequest.WIFI, "101", 0, free);
        assertEquals("127.0.0.1:" + server.backend.server.getAddress().getPort(), free.ok().getGlbAddress().get(0));
    }
}
