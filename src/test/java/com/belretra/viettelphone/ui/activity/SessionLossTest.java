package com.belretra.viettelphone.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.belretra.viettelottcommons.loader.FrontEndLoader;
import com.belretra.viettelottcommons.manager.AuthManager;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.ui.fragment.LoginPairingFragment;
import com.belretra.viettelphone.ui.fragment.setting.TvConnectionFragmentPhase2;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import account.fragment.SettingFragment;
import app.base.common.dialog.LogoutDialog;
import app.base.core.signup.LoginDialog;
import app.core.common.application.MainApplication;
import app.home.ui.AuthenFlowFragment;
import app.home.ui.MyContentFragment;
import app.remote.BackendRule;
import app.remote.Screens;
import app.remote.ui.pad.RcuFragmentTest;
import app.signup.FindPasswordStepTwoFragment;
import app.signup.MessageDialog;
import app.support.SessionManager;

/**
 * The session lost: a request answered with the invalid-token error signs out and asks to sign in
 * again; a dead saved token at the start signs out; the device-limit answer shows its three-button
 * dialog, once, when the platform sets its flag; the remote of an unpaired box asks a guest to sign
 * in (its OK opens the sign-in screen) and a user to pair; a re-login the mobile network refuses
 * opens the sign-in screen; the settings' Facebook switch hands on to the SDK's sign-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionLossTest {
    @Rule
    public Screens rule = new Screens();

    @Test
    public void tokenLossAsksToSignInAgainAndADeadTokenAtStartSignsOut() throws Exception {
        NavigationActivity activity = RcuFragmentTest.startSignedIn(rule);
        loseToken(activity);
        assertFalse(SessionManager.getInstance().isLoggedIn());
        DialogFragment relogin = Screens.await(() -> (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(MessageDialog.TAG));
        assertEquals(activity.getString(R.string.msgReLogin),
                ((TextView) relogin.getDialog().findViewById(R.id.button1)).getText().toString());

        rule.signIn("0987000001", "lan-secret");
        rule.backend.tokens.clear();
        DeepLinkTest.start(new Intent());
        AccountFlowTest.run(1000);
        assertFalse(SessionManager.getInstance().isLoggedIn());
    }

    @Before
    public void newRun() {
        // a new run of the app has no platform flags yet (AuthManager keeps them for the JVM)
        AuthManager.accessFlags.clear();
    }

    @Test
    public void thePlatformsFlagShowsTheForcedLogoutNoticeOnceThenTheReLoginDialog() throws Exception {
        NavigationActivity activity = DeepLinkTest.start(new Intent());
        AccountFlowTest.run(500);
        FragmentManager fm = activity.getSupportFragmentManager();
        rule.signIn("0987000001", "lan-secret");
        loseToken(activity);
        tap(Screens.await(() -> (LogoutDialog) fm.findFragmentByTag(LogoutDialog.TAG)), R.id.btn3);

        rule.signIn("0987000001", "lan-secret");
        loseToken(activity);
        assertNull(fm.findFragmentByTag(LogoutDialog.TAG));
        DialogFragment relogin = Screens.await(() -> (DialogFragment) fm.findFragmentByTag(MessageDialog.TAG));
        assertEquals(activity.getString(R.string.msgReLogin),
                ((TextView) relogin.getDialog().findViewById(R.id.button1)).getText().toString());
    }

    @Test
    public void deviceLimitDialogOffersSignInNewPasswordAndClose() throws Exception {
        NavigationActivity activity = RcuFragmentTest.startSignedIn(rule);
        FragmentManager fm = activity.getSupportFragmentManager();

        // Sign in: the sign-in prompt
        tap(deviceLimit(activity), R.id.btn1);
        Screens.await(() -> fm.findFragmentByTag(LoginPairingFragment.FULL_NAME));

        // Change password: the recovery screen, its number field focused
        rule.signIn("0987000001", "lan-secret");
        tap(deviceLimit(activity), R.id.btn2);
        FindPasswordStepTwoFragment recovery = Screens.await(() ->
                (FindPasswordStepTwoFragment) fm.findFragmentByTag(FindPasswordStepTwoFragment.CLASS_NAME));
        assertTrue(recovery.idInput.isFocused());

        // Close: the dialog goes
        rule.signIn("0987000001", "lan-secret");
        LogoutDialog dialog = deviceLimit(activity);
        tap(dialog, R.id.btn3);
        assertFalse(dialog.isAdded());
    }

    @Test
    public void remoteOfAnUnpairedBoxAsksAGuestToSignInAndAUserToPair() throws Exception {
        NavigationActivity guest = Screens.openMain();
        AccountFlowTest.run(500);
        Screens.pause();
        guest.findViewById(R.id.btnRemote).performClick();
        FragmentManager fm = guest.getSupportFragmentManager();
        LoginPairingFragment prompt = Screens.await(() -> (LoginPairingFragment) fm.findFragmentByTag(LoginPairingFragment.FULL_NAME));
        // the prompt's OK opens the sign-in screen, and the prompt goes
        tap(Screens.await(() -> (LoginDialog) prompt.getChildFragmentManager().findFragmentByTag(LoginDialog.TAG)), R.id.btnok);
        Screens.await(Screens.shown(fm, R.id.authenFrame, AuthenFlowFragment.class));
        assertNull(fm.findFragmentByTag(LoginPairingFragment.FULL_NAME));

        NavigationActivity user = RcuFragmentTest.startSignedIn(rule);
        user.findViewById(R.id.btnRemote).performClick();
        Screens.await(() -> NavigationVodTest.find(user, TvConnectionFragmentPhase2.class));
    }

    @Test
    public void signInAgainOnTheMobileNetworkOpensTheSignInScreen() throws Exception {
        NavigationActivity activity = RcuFragmentTest.startSignedIn(rule);
        FragmentManager fm = activity.getSupportFragmentManager();
        loseToken(activity);
        tap(Screens.await(() -> (DialogFragment) fm.findFragmentByTag(MessageDialog.TAG)), R.id.button1);
        // on the mobile network the re-login waits 5 s behind the loading overlay
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        Screens.await(Screens.shown(fm, R.id.authenFrame, AuthenFlowFragment.class));
    }

    @Test
    public void facebookSwitchHandsOnToTheSdk() throws Exception {
        NavigationActivity activity = RcuFragmentTest.startSignedIn(rule);
        activity.showProfileSetting();
        RcuFragmentTest.run(300);
        SettingFragment settings = (SettingFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(MyContentFragment.TAG_SETTING);
        settings.facebookSwitch.performClick();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertNotNull(login);
        assertEquals("com.facebook.FacebookActivity", login.getComponent().getClassName());
    }

    /** The device-limit answer (the platform's flag U0124) to a request with a lost token. */
    LogoutDialog deviceLimit(NavigationActivity activity) throws Exception {
        AuthManager.setFlag("U0124", true);
        loseToken(activity);
        return Screens.await(() -> (LogoutDialog) activity.getSupportFragmentManager().findFragmentByTag(LogoutDialog.TAG));
    }

    /** The server forgets the session; the app's next request is answered with the invalid-token error. */
    void loseToken(NavigationActivity activity) {
        rule.backend.tokens.clear();
        BackendRule.Answer<Object> answer = new BackendRule.Answer<>();
        FrontEndLoader.getInstance().load(answer);
        assertEquals("C0202", answer.error(401));
        MainApplication.showApiAlertDialog(activity, activity.getSupportFragmentManager(), answer.error, null);
        AccountFlowTest.run(300);
    }

    static void tap(DialogFragment dialog, int button) {
        Dialog shown = dialog.getDialog();
        shown.findViewById(button).performClick();
        AccountFlowTest.run(500);
    }
}
