/*
 * Drives the remote control screen inside NavigationActivity. A SetTopBox server listens on a free
 * local port whose number goes into IETP.port. The backend pairs the account, and the remote
 * button opens RcuFragment, which gets the box's address and connects. The tests check that keys
 * and typed text reach the box, and that pairing survives a sign-in, is dropped by the settings
 * switch and can be made again. They also check that a port nobody listens on shows error H0205
 * with the address. run() pumps the main looper in real time so that socket and HTTP threads can
 * answer meanwhile.
 */
package app.remote.ui.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.remote.Screens;
import com.belretra.viettelottcommons.IETP.IETP;
import com.belretra.viettelottcommons.loader.FrontEndLoader;
import com.belretra.viettelottcommons.manager.MenuManager;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.ui.activity.NavigationActivity;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import account.fragment.SettingFragment;
import app.home.ui.MyContentFragment;
import app.remote.BackendRule;
import app.remote.ContentApiManager;
import app.support.SessionManager;
import com.belretra.viettelphone.ui.fragment.setting.TvConnectionFragmentPhase2;
import stubs.stb.SetTopBox;

/**
 * The remote screen opened from the main screen's remote button: it asks the backend for the
 * paired box's address, connects to the stand-in box there, and its pads send keys and text to it.
 */
@RunWith(RobolectricTestRunner.class)
public class RcuFragmentTest {
    @Rule
    public BackendRule server = new BackendRule();
    /**
     * The box under test, started before and stopped after each test.
     */
    private SetTopBox box;

    @Before
    public void startBox() throws Exception {
        // The box gets the app key and three channel ids. The first test expects channel up to
        // land on ch-kids, so the order of this list matters.
        box = new SetTopBox(IETP.APP_KEY, Arrays.asList("ch-news", "ch-kids", "ch-sport"));
        // Starting on port 0 takes a free port, which IETP then connects to. hostAddress is
        // cleared so the address must come from the backend; the first test checks it is
        // 127.0.0.1.
        IETP.port = box.start(0);
        IETP.hostAddress = null;
    }

    @After
    public void stopBox() throws Exception {
        // Releases IETP's connection state before the box stops.
        IETP.dispose();
        box.stop();
        // the main screen loaded the channels into the shared list
        com.belretra.viettelottcommons.manager.ChannelManager.getInstance().clear();
    }

    /** The main screen, signed in (menus loaded first, as the start does), a second after it opened. */
    public static NavigationActivity startSignedIn(BackendRule server) {
        // Signs in before the menus load, so the main screen starts signed in.
        server.signIn("0987000001", "lan-secret");
        BackendRule.Answer<Object> menus = new BackendRule.Answer<>();
        MenuManager.getInstance().loadMenus(RuntimeEnvironment.getApplication(), menus);
        // The activity is built only once the menus have answered.
        menus.ok();
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        // Half a second of real time lets the start's backend calls answer before the clock is
        // moved.
        run(500);
        // the main screen drops clicks within a second of the last one (or of the clock's start)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return activity;
    }

    /** Opens the remote on the main screen, paired with the box that shows the backend's code. */
    public static RcuFragment openRemote(BackendRule server, NavigationActivity activity) {
        // Pairs the account with code 482913, whose pairing the backend answers with ok(), before
        // the remote button is pressed.
        BackendRule.Answer<Object> pair = new BackendRule.Answer<>();
        FrontEndLoader.getInstance().pairTv("482913", pair);
        pair.ok();
        activity.findViewById(R.id.btnRemote).performClick();
        run(500);
        // A cast of null passes, so if no remote opened in rcuFragment the caller gets null.
        return (RcuFragment) activity.getSupportFragmentManager().findFragmentById(R.id.rcuFragment);
    }

    /** Runs the main looper for a while, letting sockets and the backend answer. */
    public static void run(long millis) {
        // Loops on wall-clock time rather than looper time. Each pass idles the main looper and
        // sleeps 10 ms so other threads can deliver. An interrupt is rethrown unchecked.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Test
    public void padsOfTheRemoteReachTheBoxAtThePairedAddress() throws Exception {
        NavigationActivity activity = startSignedIn(server);
        RcuFragment remote = openRemote(server, activity);
        // The address came from the backend's answer, not from the value cleared before the test.
        assertEquals("127.0.0.1", IETP.hostAddress);

        RemoteControllerFragment pads = (RemoteControllerFragment) remote.getChildFragmentManager()
                .findFragmentById(R.id.content_frame);
        pads.getView().findViewById(R.id.channel_up_button).performClick();
        // The box received exactly one key, channel up, and moved from the first channel in its
        // list to the second.
        assertEquals(Collections.singletonList(SetTopBox.KEY_CHANNEL_UP), box.awaitKeys(1, Screens.WAIT));
        assertEquals("ch-kids", box.getChannelId());

        ((ViewPager) pads.getView().findViewById(R.id.pager)).setCurrentItem(2);
        run(200);
        // The pager's third child fragment holds the text input; the 200 ms run lets it attach
        // before it is read.
        EditText input = pads.getChildFragmentManager().getFragments().get(2).getView().findViewById(R.id.input);
        input.setText("news");
        // Done sends the text. The loop pumps the looper until the box has text or Screens.WAIT
        // runs out.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        for (long end = System.currentTimeMillis() + Screens.WAIT; box.getTexts().isEmpty() && System.currentTimeMillis() < end; ) {
            run(20);
        }
        assertEquals(Collections.singletonList("news"), box.getTexts());
        // After sending, the input is emptied.
        assertEquals("", input.getText().toString());
    }

    @Test
    public void pairingKeptOverASignInDroppedByTheSettingsSwitchAndMadeAgain() throws Exception {
        NavigationActivity activity = startSignedIn(server);
        BackendRule.Answer<Object> pair = new BackendRule.Answer<>();
        // Pairing happens after the start's sign-in and before the second sign-in below.
        FrontEndLoader.getInstance().pairTv("482913", pair);
        pair.ok();
        // the start's sign-in of the same user ends after the pairing
        server.signIn("0987000001", "lan-secret");
        // The pairing survives the second sign-in of the same user.
        assertTrue(SessionManager.getInstance().isPaired());

        activity.showProfileSetting();
        run(300);
        SettingFragment settings = (SettingFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(MyContentFragment.TAG_SETTING);
        // Tapping the TV connection switch in settings drops the pairing. Afterwards the backend
        // answers the box info request with 404.
        settings.tvConnectionSwitch.performClick();
        run(500);
        assertFalse(SessionManager.getInstance().isPaired());
        BackendRule.Answer<Object> stb = new BackendRule.Answer<>();
        ContentApiManager.getInstance().fetchStbInfo(SessionManager.getInstance().getUserId(), stb);
        stb.error(404);
        // Unpaired, the remote button opens no remote; the pairing screen is searched for among
        // the fragments instead.
        activity.findViewById(R.id.btnRemote).performClick();
        run(500);
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.rcuFragment));
        // the remote asks to pair again, and its pairing screen pairs
        TvConnectionFragmentPhase2 pairing = null;
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof TvConnectionFragmentPhase2) pairing = (TvConnectionFragmentPhase2) f;
        }
        assertNotNull(pairing);
        ((EditText) pairing.getView().findViewById(R.id.code)).setText("482913");
        // Typing the code is enough: half a second later the account is paired again, and the box
        // info request now answers.
        run(500);
        assertTrue(SessionManager.getInstance().isPaired());
        BackendRule.Answer<Object> again = new BackendRule.Answer<>();
        ContentApiManager.getInstance().fetchStbInfo(SessionManager.getInstance().getUserId(), again);
        assertNotNull(again.ok());
    }

    @Test
    public void boxThatDoesNotAnswerShowsTheConnectErrorWithItsAddress() throws Exception {
        // Stops the box, then takes a free port from a socket and closes it, so nothing listens on
        // IETP.port and the connect fails.
        box.stop();
        ServerSocket closed = new ServerSocket(0);
        IETP.port = closed.getLocalPort();
        closed.close();

        NavigationActivity activity = startSignedIn(server);
        openRemote(server, activity);
        // the connect's result shows once three seconds have passed since the screen opened
        run(3000);

        // The latest dialog's message is error_h0205 filled with the box address, followed by its
        // id on a new line, and the dialog is still showing.
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.message);
        assertEquals(activity.getString(R.string.error_h0205, "127.0.0.1") + "\n(ID:H0205)",
                message.getText().toString());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
