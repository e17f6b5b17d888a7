/*
 * Opens the sign-in screen and goes from it to password recovery. The test drives
 * FindPasswordStep2Fragment through its number, SMS code and new password steps, polling with
 * await for each step to show. The SMS code is read from the backend's otps map for the number, so
 * no fixed OTP is assumed. It ends by signing in with the new password and checking that the old
 * one is refused.
 */
package app.account.recovery;

import static app.remote.Screens.await;
import static app.remote.Screens.openMain;
import static app.remote.Screens.pause;
import static app.remote.Screens.shown;
import static org.junit.Assert.assertEquals;

import android.view.View;

import app.remote.BackendRule;
import app.remote.Screens;

import com.belretra.viettelottcommons.loader.FrontEndLoader;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.ui.activity.NavigationActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Password recovery as the sign-in screen opens it: the account's number, the OTP the backend
 * stand-in sent to it, a new password; the old one no longer signs in.
 */
@RunWith(RobolectricTestRunner.class)
public class FindPasswordStep2FragmentTest {
    /**
     * An account the backend knows, with minh-secret as its password before the test.
     */
    static final String PHONE = "0987000002";

    @Rule
    public Screens rule = new Screens();

    @Test
    public void theIssuedOtpLetsANewPasswordBeSet() throws Exception {
        NavigationActivity activity = openMain();
        activity.showLogin(false);
        PhoneInputFragment login = await(shown(activity.getSupportFragmentManager(), R.id.contentAuthen, PhoneInputFragment.class));
        login.getView().findViewById(R.id.btnFindPassword).performClick();
        FindPasswordStep2Fragment find = await(shown(activity.getSupportFragmentManager(), R.id.contentAuthen, FindPasswordStep2Fragment.class));

        find.idInput.setText(PHONE);
        pause();
        find.verifyButton.performClick();
        // Polls until the fragment reports the SMS step, that is, until the backend has answered
        // the verify request.
        await(() -> find.getCurrentStep() == FindPasswordStep2Fragment.STEP_SMS_INPUT ? find : null);
        // The first OTP the backend issued to this number.
        find.smsInput.setText(rule.backend.otps.get(PHONE)[0]);
        pause();
        find.smsConfirmButton.performClick();
        await(() -> find.layoutThreeFocus.getVisibility() == View.VISIBLE ? find : null);

        find.passwordInput.setText("minh-new");
        find.passwordConfirmInput.setText("minh-new");
        pause();
        find.createButton.performClick();
        PhoneInputFragment back = await(shown(activity.getSupportFragmentManager(), R.id.contentAuthen, PhoneInputFragment.class));
        // Recovery returns to the sign-in screen with the number already filled in.
        assertEquals(PHONE, back.idInput.getText().toString());
        rule.signIn(PHONE, "minh-new");
        BackendRule.Answer<Object> old = new BackendRule.Answer<>();
        // Logs in through the loader directly, bypassing the screens; Answer collects the outcome.
        FrontEndLoader.getInstance().login(PHONE, "minh-secret", old);
        // The old password must now fail with status 401 and error code F0101.
        assertEquals("F0101", old.error(401));
    }
}
