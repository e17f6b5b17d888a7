package app.wallet.charge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.remote.BackendRule;
import app.signup.ConfirmDialogFragment;
import app.signup.MessageDialog;

import com.belretra.viettelottcommons.manager.MenuManager;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.belretra.viettelphone.ui.fragment.wallet.MyWalletFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

/**
 * The wallet top-up as the wallet screen opens it, against the backend stand-in, whose billing
 * answers unpaid: the phone top-up (amount, phone, the OTP the stand-in issued, confirm) and the
 * scratch card both reach the server, and the app shows its refusal; the balance stays.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletTopupTest {
    static final String PHONE = "0987000001";

    @Rule
    public BackendRule rule = new BackendRule();
    NavigationActivity activity;
    MyWalletFragment wallet;

    @Before
    public void openWallet() throws Exception {
        rule.signIn(PHONE, "lan-secret");
        BackendRule.Answer<Object> menus = new BackendRule.Answer<>();
        MenuManager.getInstance().loadMenus(RuntimeEnvironment.getApplication(), menus);
        menus.ok();
        activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        activity.showWallet();
        wallet = await(() -> (MyWalletFragment) activity.getSupportFragmentManager().findFragmentByTag("WALLET"));
        await(() -> wallet.chargingMethod);
        assertEquals("20.000", wallet.balanceText.getText().toString().replaceAll("[^0-9.]", ""));
    }

    @Test
    public void aPhoneTopUpWithTheIssuedOtpIsRefusedUnpaid() throws Exception {
        wallet.rootView.findViewById(R.id.layoutChargeWithPhone).performClick();
        WalletTopupFragment amounts = await(() -> step(WalletTopupFragment.class));
        assertEquals(3, amounts.amountLayout.getChildCount());
        Button fifty = (Button) amounts.amountLayout.getChildAt(2);
        assertTrue(fifty.getText().toString(), fifty.getText().toString().endsWith("+10%"));
        fifty.performClick();

        PhoneInputFragment phone = await(() -> step(PhoneInputFragment.class));
        phone.phoneInput.setText(PHONE);
        phone.rootView.findViewById(R.id.btnConfirm).performClick();
        OtpChargeFragment otp = await(() -> step(OtpChargeFragment.class));
        otp.otpInput.setText(rule.backend.otps.get(PHONE)[0]);
        otp.confirmButton.performClick();

        ConfirmChargeFragment confirm = await(() -> step(ConfirmChargeFragment.class));
        confirm.rootView.findViewById(R.id.btnConfirmCustomCharge).performClick();
        DialogFragment dialog = await(() -> (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(ConfirmDialogFragment.TAG));
        dialog.getDialog().findViewById(R.id.btnConfirm).performClick();

        assertEquals("Not paid: the backend stand-in sells nothing\n(ID:P0402)", message(confirm.getChildFragmentManager()));
        assertEquals(20000, rule.backend.data.getAsJsonArray("accounts").get(0).getAsJsonObject()
                .getAsJsonObject("wallet").get("topup").getAsInt());
    }

    @Test
    public void aScratchCardIsRefusedUnpaidAndAnEmptyCodeIsNotSent() throws Exception {
        wallet.rootView.findViewById(R.id.layoutChargeWithScratch).performClick();
        WalletCardTopupFragment card = await(() -> step(WalletCardTopupFragment.class));
        card.rootView.findViewById(R.id.btnConfirm).performClick();
        assertEquals(activity.getString(R.string.vWalletEnterCardCode), message(activity.getSupportFragmentManager()));

        card.codeInput.setText("123456789012");
        card.rootView.findViewById(R.id.btnConfirm).performClick();
        assertEquals("Not paid: the backend stand-in sells nothing\n(ID:P0402)", message(card.getChildFragmentManager()));
    }

    <T extends Fragment> T step(Class<T> type) {
        Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.contentWallet);
        return type.isInstance(f) && f.getView() != null ? type.cast(f) : null;
    }

    /** The message of the dialog shown in fm, which is then dismissed as its button would. */
    static String message(FragmentManager fm) throws Exception {
        MessageDialog dialog = await(() -> (MessageDialog) fm.findFragmentByTag(MessageDialog.TAG));
        String message = ((TextView) dialog.getDialog().findViewById(R.id.message)).getText().toString();
        dialog.dismiss();
        ShadowLooper.idleMainLooper();
        return message;
    }

    static <T> T await(Callable<T> found) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(5)) {
            ShadowLooper.idleMainLooper();
            T t = found.call();
            if (t != null) return t;
        }
        throw new AssertionError("not shown");
    }
}
