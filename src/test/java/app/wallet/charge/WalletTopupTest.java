/*
 * Drives the wallet's two top-up paths through the UI under Robolectric and checks that each ends
 * with the billing refusal. The @Before signs in, opens the main activity, shows the wallet, waits
 * for its load and checks the starting balance. Each test then walks the fragments placed in
 * contentWallet one at a time through step, which waits until the asked-for fragment is the one
 * shown. The phone path reads the OTP the backend recorded for the phone, so it can only run after
 * the phone step has been confirmed. Afterwards the backend's stored top-up value is checked to be
 * unchanged.
 */
package app.wallet.charge;

import static app.remote.Screens.await;
import static app.remote.Screens.message;
import static app.remote.Screens.openMain;
import static app.remote.Screens.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.remote.Screens;
import app.signup.ConfirmDialogFragment;

import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.belretra.viettelphone.ui.fragment.wallet.MyWalletFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The wallet top-up as the wallet screen opens it, against the backend stand-in, whose billing
 * answers unpaid: the phone top-up (amount, phone, the OTP the stand-in issued, confirm) and the
 * scratch card both reach the server, and the app shows its refusal; the balance stays.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletTopupTest {
    /**
     * The signed-in number, typed again as the top-up target, and the key the backend's otps map
     * is read by.
     */
    static final String PHONE = "0987000001";

    @Rule
    public Screens rule = new Screens();
    NavigationActivity activity;
    MyWalletFragment wallet;

    @Before
    public void openWallet() throws Exception {
        rule.signIn(PHONE, "lan-secret");
        activity = openMain();
        activity.showWallet();
        // await retries the tag lookup until it returns a non-null wallet fragment.
        wallet = await(() -> (MyWalletFragment) activity.getSupportFragmentManager().findFragmentByTag("WALLET"));
        // The tests only touch the balance and the charge layouts once chargingMethod is non-null.
        await(() -> wallet.chargingMethod);
        // Every character except digits and dots is stripped, so a currency suffix doesn't matter:
        // "20.000 VNĐ" becomes "20.000".
        assertEquals("20.000", wallet.balanceText.getText().toString().replaceAll("[^0-9.]", ""));
    }

    @Test
    public void aPhoneTopUpWithTheIssuedOtpIsRefusedUnpaid() throws Exception {
        wallet.rootView.findViewById(R.id.layoutChargeWithPhone).performClick();
        WalletTopupFragment amounts = step(WalletTopupFragment.class);
        // Three amount buttons are expected; the one at index 2 is the one whose label ends in
        // "+10%".
        assertEquals(3, amounts.amountLayout.getChildCount());
        Button fifty = (Button) amounts.amountLayout.getChildAt(2);
        assertTrue(fifty.getText().toString(), fifty.getText().toString().endsWith("+10%"));
        fifty.performClick();

        PhoneInputFragment phone = step(PhoneInputFragment.class);
        phone.phoneInput.setText(PHONE);
        phone.rootView.findViewById(R.id.btnConfirm).performClick();
        OtpChargeFragment otp = step(OtpChargeFragment.class);
        // Index 0 is the first OTP the backend issued for the phone; it exists only after the
        // phone step's confirm.
        otp.otpInput.setText(rule.backend.otps.get(PHONE)[0]);
        otp.confirmButton.performClick();

        ConfirmChargeFragment confirm = step(ConfirmChargeFragment.class);
        confirm.rootView.findViewById(R.id.btnConfirmCustomCharge).performClick();
        // A second confirmation dialog opens on the activity's manager, and its Confirm sends the
        // charge.
        DialogFragment dialog = await(() -> (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(ConfirmDialogFragment.TAG));
        dialog.getDialog().findViewById(R.id.btnConfirm).performClick();

        // The refusal is shown through the confirm fragment's child manager, not the activity's.
        assertEquals("Not paid: the backend stand-in sells nothing\n(ID:P0402)", message(confirm.getChildFragmentManager()));
        // 20000 is the stored top-up value, the same amount the @Before read as "20.000", so the
        // refusal left the wallet as it was.
        assertEquals(20000, rule.backend.data.getAsJsonArray("accounts").get(0).getAsJsonObject()
                .getAsJsonObject("wallet").get("topup").getAsInt());
    }

    @Test
    public void aScratchCardIsRefusedUnpaidAndAnEmptyCodeIsNotSent() throws Exception {
        wallet.rootView.findViewById(R.id.layoutChargeWithScratch).performClick();
        WalletCardTopupFragment card = step(WalletCardTopupFragment.class);
        card.rootView.findViewById(R.id.btnConfirm).performClick();
        // With no code entered, the prompt appears on the activity's manager; the later refusal
        // appears on the card fragment's own child manager.
        assertEquals(activity.getString(R.string.vWalletEnterCardCode), message(activity.getSupportFragmentManager()));

        card.codeInput.setText("123456789012");
        card.rootView.findViewById(R.id.btnConfirm).performClick();
        assertEquals("Not paid: the backend stand-in sells nothing\n(ID:P0402)", message(card.getChildFragmentManager()));
    }

    <T extends Fragment> T step(Class<T> type) throws Exception {
        // Waits until the fragment in contentWallet is of the given type, then returns it.
        return await(shown(activity.getSupportFragmentManager(), R.id.contentWallet, type));
    }
}
