/*
 * Unit checks of FieldValidator's purchase rules, the sign-in state kept by SessionManager,
 * AppConfig and AppSession, and PaymentType's SMS codes. Each test starts signed in as u1 with an
 * empty AppSession and the codes 191 (paid) and 190 (trial); signOut clears both again.
 * checkPurchase returns one PURCHASE_ constant, and each refusal case changes one thing on an
 * otherwise passing product. The class also covers version comparison, the installed-version check
 * and phone number formats.
 */
package app.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.core.common.AppConfig;
import app.datetime.FieldValidator;

import com.belretra.viettelottcommons.resource.Product;
import com.belretra.viettelottcommons.resource.Purchase;
import com.belretra.viettelottcommons.resource.response.PurchaseListRes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/**
 * The checks a purchase must pass before it starts, the sign-in state they read, the service
 * codes purchases are charged under, and the version check that forces an update.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PurchaseRulesTest {

    @Before
    public void signIn() {
        // prepare hands the manager the application before login stores the user.
        SessionManager.getInstance().prepare(RuntimeEnvironment.getApplication());
        SessionManager.UserInfo user = new SessionManager.UserInfo();
        user.userId = "u1";
        user.userToken = "token";
        SessionManager.getInstance().login(user, false);
        // Empties the shared AppSession, which a test may have filled with a purchase list.
        AppSession.getInstance().clear();
        // The setting lists the paid code first and the trial code second.
        PaymentType.parseSmsPackage("191,190");
    }

    @After
    public void signOut() {
        SessionManager.getInstance().clear();
        // Resets the codes so the next test starts from its own setting.
        PaymentType.parseSmsPackage(null);
    }

    /**
     * A product on sale and not bought; tests change one field of it to make checkPurchase refuse.
     */
    private static Product product(String id, String pid) {
        Product product = new Product();
        product.id = id;
        product.pid = pid;
        product.purchaseable = true;
        return product;
    }

    @Test
    public void signInStateIsWhatListsReadAndSurvivesARestart() {
        // login set the global AppConfig flag.
        assertTrue(AppConfig.loggedIn);
        // Preparing again, as at a restart, keeps the user signed in with the same id.
        SessionManager.getInstance().prepare(RuntimeEnvironment.getApplication());
        assertTrue(SessionManager.getInstance().isLoggedIn());
        assertEquals("u1", SessionManager.getInstance().getUserId());
        // logout clears both AppConfig's flag and AppSession's state.
        SessionManager.getInstance().logout();
        assertFalse(AppConfig.loggedIn);
        assertFalse(AppSession.getInstance().isLoggedIn());
    }

    @Test
    public void aPackageOnSaleThatIsNotHeldPasses() {
        // A monthly product passes under the paid code, and a trial product passes under the trial
        // code.
        assertEquals(FieldValidator.PURCHASE_OK, FieldValidator.checkPurchase(product("p1", "ONME_MONTH"), "191"));
        assertEquals(FieldValidator.PURCHASE_OK, FieldValidator.checkPurchase(product("p2", "ONME_TRIAL1"), "190"));
    }

    @Test
    public void eachEntitlementCheckRefusesOnItsOwn() {
        Product monthly = product("p1", "ONME_MONTH");
        // A monthly product under the trial code is refused, and an empty code counts as no
        // payment type.
        assertEquals(FieldValidator.PURCHASE_TRIAL_NOT_ALLOWED, FieldValidator.checkPurchase(monthly, "190"));
        assertEquals(FieldValidator.PURCHASE_NO_PAYMENT_TYPE, FieldValidator.checkPurchase(monthly, ""));

        Product notOnSale = product("p3", "ONME_MONTH");
        notOnSale.purchaseable = false;
        assertEquals(FieldValidator.PURCHASE_NOT_PURCHASEABLE, FieldValidator.checkPurchase(notOnSale, "191"));

        Product bought = product("p4", "KPLUS_MONTH");
        bought.purchased = true;
        assertEquals(FieldValidator.PURCHASE_ALREADY_OWNED, FieldValidator.checkPurchase(bought, "191"));

        PurchaseListRes purchases = new PurchaseListRes();
        purchases.data = new ArrayList<>();
        Purchase purchase = new Purchase();
        purchase.productId = "p1";
        purchases.data.add(purchase);
        // A purchase-list entry with the product's id counts as held, although the product's
        // purchased flag stays false.
        AppSession.getInstance().purchaseList = purchases;
        assertTrue(AppSession.getInstance().isPackageRegistered(monthly));
        assertEquals(FieldValidator.PURCHASE_ALREADY_OWNED, FieldValidator.checkPurchase(monthly, "191"));

        // Signed out, a product that otherwise passes is refused as not logged in.
        SessionManager.getInstance().logout();
        assertEquals(FieldValidator.PURCHASE_NOT_LOGGED_IN, FieldValidator.checkPurchase(product("p5", "ONME_MONTH"), "191"));
    }

    @Test
    public void smsPackageSettingNamesPaidThenTrialCodes() {
        assertEquals("191", PaymentType.current.getPaid());
        assertEquals("190", PaymentType.current.getTrial());
        // With a single code in the setting, getTrial returns that code.
        PaymentType.parseSmsPackage("200");
        assertEquals("200", PaymentType.current.getTrial());
        // A blank setting falls back to the default PAYMENT_TYPES object.
        PaymentType.parseSmsPackage(" ");
        assertEquals(PaymentType.PAYMENT_TYPES, PaymentType.current);
    }

    @Test
    public void versionsCompareNumericallyPartByPart() {
        // Parts compare as numbers, so 1.10 beats 1.9. A missing part equals 0. 3-beta.2 compares
        // equal to 3.2. A null or non-numeric second version makes the first one newer.
        assertTrue(FieldValidator.compareVersions("1.10", "1.9") > 0);
        assertEquals(0, FieldValidator.compareVersions("2.1", "2.1.0"));
        assertTrue(FieldValidator.compareVersions("2.1", "2.1.1") < 0);
        assertEquals(0, FieldValidator.compareVersions("3-beta.2", "3.2"));
        assertTrue(FieldValidator.compareVersions("1.0", null) > 0);
        assertTrue(FieldValidator.compareVersions("1.0", "none") > 0);
    }

    @Test
    public void installedVersionMustReachTheNewestNamed() {
        Application context = RuntimeEnvironment.getApplication();
        // the manifest's versionName is 1.0
        assertTrue(FieldValidator.isValidVersion(context, "1.0"));
        // Valid while the installed version is at least the one named: 0.9.12 passes, while 1.0.1
        // calls for an update.
        assertTrue(FieldValidator.isValidVersion(context, "0.9.12"));
        assertFalse(FieldValidator.isValidVersion(context, "1.0.1"));
    }

    @Test
    public void phoneNumbersTakeTheLocalOrCountryForm() {
        // Ten digits starting with 0, or +84 and nine digits, pass. Nine digits, or a letter among
        // the digits, fail. isValid also takes eleven digits starting with 01.
        assertTrue(FieldValidator.isValidPhoneNumber("0912345678"));
        assertTrue(FieldValidator.isValidPhoneNumber("+84912345678"));
        assertTrue(FieldValidator.isValid("01612345678"));
        assertFalse(FieldValidator.isValidPhoneNumber("912345678"));
        assertFalse(FieldValidator.isValidPhoneNumber("09123a5678"));
    }
}
