/*
 * Exercises phone sign-up in two ways. The first goes through PhoneSignupFragment from the sign-in
 * screen, from number to OTP to password, and checks that a wrong code keeps the OTP step and
 * shows an error. The second goes through the SignupPhoneFragment2 dialog, where answerAfter holds
 * a backend reply until a latch is released after the dialog is dismissed. It checks that such a
 * late reply starts no countdown and leaves the dialog's input alone. Steps wait with await until
 * a view shows or an answer arrives.
 */
package app.account.recovery;

import static app.remote.Screens.await;
import static app.remote.Screens.message;
import static app.remote.Screens.openMain;
import static app.remote.Screens.pause;
import static app.remote.Screens.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;

import app.remote.Screens;
import app.signup.SignupPhoneFragment2;

import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.ui.activity.NavigationActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Sign-up as the sign-in screen opens it: the number, the OTP the backend stand-in sent to it,
 * then a password; the account is made on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneSignupFragmentTest {
    /**
     * A number with no account beforehand, so verifying it asks for an OTP.
     */
    static final String PHONE = "0987000009";

    @Rule
    public Screens rule = new Screens();

    @Test
    public void theIssuedOtpCompletesItsStepAndAWrongOneShowsTheCodesError() throws Exception {
        NavigationActivity activity = openMain();
        activity.showLogin(false);
        PhoneInputFragment login = await(shown(activity.getSupportFragmentManager(), R.id.contentAuthen, PhoneInputFragment.class));
        login.getView().findViewById(R.id.create_button).performClick();
        PhoneSignupFragment signup = await(shown(activity.getSupportFragmentManager(), R.id.contentAuthen, PhoneSignupFragment.class));

        signup.idInput.setText(PHONE);
        pause();
        signup.verifyButton.performClick();
        await(() -> signup.stepTwo.getVisibility() == View.VISIBLE ? signup : null);
        // Read only once stepTwo shows, when the backend has issued the code.
        String issued = rule.backend.otps.get(PHONE)[0];

        // Picks a code sure to differ from the issued one: 654321 when the issued code is 123456,
        // 123456 otherwise.
        signup.smsInput.setText(issued.equals("123456") ? "654321" : "123456");
        pause();
        signup.smsConfirmButton.performClick();
        // The error appears in a dialog in the fragment's child fragment manager, while stepTwo
        // stays visible.
        assertEquals("Wrong code", message(signup.getChildFragmentManager()));
        assertEquals(View.VISIBLE, signup.stepTwo.getVisibility());

        signup.smsInput.setText(issued);
        pause();
        signup.smsConfirmButton.performClick();
        await(() -> signup.stepThree.getVisibility() == View.VISIBLE ? signup : null);

        signup.passwordInput.setText("hoa-secret");
        signup.passwordConfirmInput.setText("hoa-secret");
        pause();
        signup.createButton.performClick();
        PhoneInputFragment back = await(shown(activity.getSupportFragmentManager(), R.id.contentAuthen, PhoneInputFragment.class));
        assertEquals(PHONE, back.idInput.getText().toString());
        // Signing in with the new password shows that the account now exists on the server.
        rule.signIn(PHONE, "hoa-secret");
    }

    @Test
    public void aCodeAnsweredAfterTheSignupDialogClosedStartsNoCountdown() throws Exception {
        NavigationActivity activity = openMain();
        SignupPhoneFragment2 signup = SignupPhoneFragment2.newInstance(activity);
        signup.show(activity.getSupportFragmentManager(), SignupPhoneFragment2.CLASS_SIMPLE_NAME);
        await(() -> signup.getView() != null ? signup : null);
        signup.idInput.setText(PHONE);
        pause();
        // the number is free, so its code is asked for; the code's answer waits for the dialog to close
        java.util.concurrent.CountDownLatch closed = new java.util.concurrent.CountDownLatch(1);
        // The OTP endpoint's reply waits until closed counts down.
        rule.answerAfter("/api1/users/otp", closed, 200, "{\"timeout\": 60000}");
        signup.verifyButton.performClick();
        // Waits until the verify click has set the dialog's phoneNumber.
        await(() -> signup.phoneNumber);
        // dismissNow closes the dialog synchronously, so the held reply is released only after it
        // is gone.
        signup.dismissNow();
        closed.countDown();
        // Waits until the held answer has been delivered.
        await(Screens.answered());
        pause();
        // Non-null only if the late reply had started the countdown.
        assertNull(signup.countdownHandler);
    }

    @Test
    public void aTakenNumberAnsweredAfterTheSignupDialogClosedShowsNothing() throws Exception {
        NavigationActivity activity = openMain();
        SignupPhoneFragment2 signup = SignupPhoneFragment2.newInstance(activity);
        signup.show(activity.getSupportFragmentManager(), SignupPhoneFragment2.CLASS_SIMPLE_NAME);
        await(() -> signup.getView() != null ? signup : null);
        // a number that has an account already; the check's answer waits for the dialog to close
        signup.idInput.setText("0987000001");
        pause();
        java.util.concurrent.CountDownLatch closed = new java.util.concurrent.CountDownLatch(1);
        // The exists check's reply is held; true in it marks the number as taken.
        rule.answerAfter("/api1/users/exists", closed, 200, "{\"result\": true}");
        signup.verifyButton.performClick();
        signup.dismissNow();
        closed.countDown();
        await(Screens.answered());
        pause();
        // The closed dialog's field still holds the typed number, untouched by the late reply.
        assertEquals("0987000001", signup.idInput.getText().toString());
    }
}
