/*
 * Runs FrontEndLoader's account calls end to end against a BackendRule, which JUnit builds fresh
 * for each test instance. Each call reports into an Answer: ok() requires a success and returns
 * its body, and error(status) requires a failure with that HTTP status and yields the server's
 * error code. The tests chain the calls in the order the accounts need. Sign-in comes before
 * profile and password calls, an OTP request before its verification, a verified OTP's code before
 * a reset, and pairing before box info.
 */
package com.belretra.viettelottcommons.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.belretra.viettelottcommons.manager.AuthManager;
import com.belretra.viettelottcommons.resource.AccessToken;
import com.belretra.viettelottcommons.resource.AuthCodeRes;
import com.belretra.viettelottcommons.resource.Login;
import com.belretra.viettelottcommons.resource.ResultRes;
import com.belretra.viettelottcommons.resource.response.STBInfo;
import com.belretra.viettelottcommons.resource.response.VerifyCodeRes;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.remote.BackendRule;
import app.remote.BackendRule.Answer;
import app.remote.ContentApiManager;
import app.support.SessionManager;

/**
 * Accounts through FrontEndLoader against the backend stand-in: sign-in, OTP sign-up and password
 * reset, and the pairing of the set-top box.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FrontEndLoaderTest {
    @Rule
    public BackendRule server = new BackendRule();
    /**
     * FrontEndLoader is a singleton; the state these tests check lives in SessionManager and is
     * read through isLoggedIn and isStbPaired.
     */
    final FrontEndLoader loader = FrontEndLoader.getInstance();

    @Test
    public void signInKeepsTheAccountAndAWrongPasswordIsRefused() {
        Answer<Login> wrong = new Answer<>();
        // A wrong password fails with status 401 and code F0101 and leaves the session signed out.
        loader.login("0987000001", "guess", wrong);
        assertEquals("F0101", wrong.error(401));
        assertFalse(SessionManager.getInstance().isLoggedIn());

        // server.signIn signs in through the backend, and afterwards the session holds the
        // account's user id.
        server.signIn("0987000001", "lan-secret");
        assertTrue(SessionManager.getInstance().isLoggedIn());
        assertEquals("user-1", SessionManager.getInstance().getUserId());
        Answer<Login> me = new Answer<>();
        loader.load(me);
        assertEquals("Lan", me.ok().getAccount_name());

        Answer<ResultRes> change = new Answer<>();
        // changePassword with a wrong current password is refused with the same code as a failed
        // sign-in, while verifyPassword with the right password reports true.
        loader.changePassword("0987000001", "guess", "new-secret", change);
        assertEquals("F0101", change.error(401));
        Answer<ResultRes> verify = new Answer<>();
        loader.verifyPassword("0987000001", "lan-secret", verify);
        assertTrue(verify.ok().result);

        Answer<Object> out = new Answer<>();
        loader.logout(out);
        // ok() is called here only to require that logout succeeded, after which the session is
        // signed out.
        out.ok();
        assertFalse(SessionManager.getInstance().isLoggedIn());
    }

    @Test
    public void anOtpSignsUpAndResetsThePasswordUntilItExpires() {
        String phone = "0912345678";
        Answer<ResultRes> exists = new Answer<>();
        loader.checkAccount(phone, exists);
        assertFalse(exists.ok().result);
        Answer<AuthCodeRes> sent = new Answer<>();
        loader.requestAuthCode(phone, sent);
        assertEquals(120000, sent.ok().getTimeout());
        // The backend keeps each phone's OTP as a string array: index 0 holds the code and index 1
        // its expiry in epoch milliseconds, which the expiry step below overwrites.
        String code = server.backend.otps.get(phone)[0];

        Answer<VerifyCodeRes> wrong = new Answer<>();
        // The wrong code is picked so it always differs from the real one: 111111 when the OTP
        // happens to be 000000, and 000000 otherwise.
        loader.verifyAuthCode(phone, code.equals("000000") ? "111111" : "000000", wrong);
        assertEquals("F0102", wrong.error(401));
        Answer<ResultRes> created = new Answer<>();
        loader.createAccount(phone, "first", code, created);
        assertTrue(created.ok().result);
        server.signIn(phone, "first");

        // a reset is proved by the token that verifying a fresh OTP gives
        Answer<AuthCodeRes> again = new Answer<>();
        loader.requestAuthCode(phone, again);
        again.ok();
        Answer<VerifyCodeRes> verified = new Answer<>();
        loader.verifyAuthCode(phone, server.backend.otps.get(phone)[0], verified);
        Answer<ResultRes> reset = new Answer<>();
        // The reset takes the code returned by verifyAuthCode, not the OTP itself.
        loader.resetPassword(phone, "second", verified.ok().getCode(), reset);
        assertTrue(reset.ok().result);
        server.signIn(phone, "second");

        Answer<AuthCodeRes> late = new Answer<>();
        loader.requestAuthCode(phone, late);
        late.ok();
        // Moving the expiry one millisecond into the past makes the otherwise correct OTP fail
        // with F0102.
        server.backend.otps.get(phone)[1] = "" + (System.currentTimeMillis() - 1);
        Answer<VerifyCodeRes> expired = new Answer<>();
        loader.verifyAuthCode(phone, server.backend.otps.get(phone)[0], expired);
        assertEquals("F0102", expired.error(401));
    }

    @Test
    public void pairingGivesTheBoxTokenAndAddress() {
        server.signIn("0987000001", "lan-secret");
        Answer<AccessToken> wrong = new Answer<>();
        // An unknown pairing code fails with 404 and leaves no box paired.
        loader.pairTv("000000", wrong);
        wrong.error(404);
        assertFalse(SessionManager.getInstance().isStbPaired());

        Answer<AccessToken> paired = new Answer<>();
        loader.pairTv("482913", paired);
        assertEquals("Living room", paired.ok().getFamilyName());
        assertTrue(SessionManager.getInstance().isStbPaired());
        // Pairing makes the returned access token the active token for later calls.
        assertEquals(paired.result.getAccess_token(), AuthManager.getActiveToken());
        Answer<STBInfo> box = new Answer<>();
        ContentApiManager.getInstance().fetchStbInfo("user-1", box);
        assertEquals("127.0.0.1", box.ok().getUser().getDevice().getIp());

        Answer<Object> unpaired = new Answer<>();
        loader.unpairTv(unpaired);
        unpaired.ok();
        Answer<STBInfo> none = new Answer<>();
        ContentApiManager.getInstance().fetchStbInfo("user-1", none);
        // After unpairing, a request for box info is refused with 401 and code C0202.
        assertEquals("C0202", none.error(401));
    }
}
