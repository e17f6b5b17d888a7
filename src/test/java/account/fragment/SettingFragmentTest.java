/*
 * Drives a signed-in NavigationActivity against the BackendRule server. The settings are reached
 * through showProfileSetting with tag lookups, or through the Account tab's More screen via
 * openSettings. Tests cover pairing by code, unpairing by the switch, the employee code and each
 * row's way back. Waits either run the looper through RcuFragmentTest.run or poll with
 * Screens.await, whose lambdas here yield null until their condition holds. Two tests let the
 * backend answer after the screens were removed, to show the result is still stored with no screen
 * attached.
 */
package account.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.home.ui.MyContentFragment;
import app.profile.version.EmployeeCodeFragment;
import app.remote.BackendRule;
import app.remote.Screens;
import app.remote.ui.pad.RcuFragmentTest;
import app.support.EmployeeCodeStore;
import app.support.SessionManager;

import com.belretra.viettelottcommons.manager.ChannelManager;
import com.belretra.viettelottcommons.widget.FontEditText;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.belretra.viettelphone.ui.activity.NavigationVodTest;
import com.belretra.viettelphone.ui.fragment.setting.TvConnectionFragmentPhase2;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;

/**
 * Pairing from the account settings: the TV connection row opens the pairing screen, whose six
 * typed characters go to the backend stand-in; a code no box shows asks again, the box's code
 * pairs it and the settings name the box. Each screen the settings open returns to them by its
 * back arrow and by Back.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {
    /**
     * A fresh backend per test, handed to RcuFragmentTest.startSignedIn to sign the activity in.
     */
    @Rule
    public BackendRule server = new BackendRule();

    @Test
    public void codeTypedOnThePairingScreenPairsTheBoxThatShowsIt() {
        NavigationActivity activity = RcuFragmentTest.startSignedIn(server);
        activity.showProfileSetting();
        // Lets the settings transaction and its loading run before the fragment is looked up by
        // tag.
        RcuFragmentTest.run(300);
        SettingFragment settings = (SettingFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(MyContentFragment.TAG_SETTING);
        settings.getView().findViewById(R.id.layoutTVConnection).performClick();
        RcuFragmentTest.run(300);
        TvConnectionFragmentPhase2 pairing = (TvConnectionFragmentPhase2) activity.getSupportFragmentManager()
                .findFragmentByTag(MyContentFragment.TAG_TV_CONNECTION);
        FontEditText code = pairing.getView().findViewById(R.id.code);

        // Typing the six characters is enough to send the code; no button is pressed.
        code.setText("000000");
        RcuFragmentTest.run(500);
        // The backend refuses this code, so pairing stays off, the field is emptied and its hint
        // becomes the red wrong-code message.
        assertFalse(SessionManager.getInstance().isPaired());
        assertEquals("", code.getText().toString());
        assertEquals(activity.getString(R.string.tvcon_popup_wrong_subtitle), code.getHint().toString());
        assertEquals(Color.RED, code.getCurrentHintTextColor());

        // The box's own code; once accepted, a toast names the box and the settings row is
        // updated.
        code.setText("482913");
        RcuFragmentTest.run(500);
        assertTrue(SessionManager.getInstance().isPaired());
        // The toast uses a custom view, so its text is read from the view with id message.
        TextView toastMessage = ShadowToast.getLatestToast().getView().findViewById(R.id.message);
        assertEquals(activity.getString(R.string.tvcon_connected_message, "Living room"),
                toastMessage.getText().toString());
        // Checked against a literal, so the row's exact wording with the box name filled in is
        // pinned.
        assertEquals("Đã kết nối với Living room", settings.tvNameText.getText().toString());
        assertTrue(settings.tvConnectionSwitch.isChecked());
    }

    @Test
    public void theAccountTabsSettingsPairCloseThePairingScreenAndTheirSwitchUnpairs() throws Exception {
        NavigationActivity activity = RcuFragmentTest.startSignedIn(server);
        openSettings(activity);
        // Unlike the first test, this one waits on whatever fragment is shown in
        // frame_setting_functions rather than on a tag.
        Screens.await(Screens.shown(activity.getSupportFragmentManager(), R.id.frame_setting_functions, SettingFragment.class))
                .getView().findViewById(R.id.layoutTVConnection).performClick();
        TvConnectionFragmentPhase2 pairing = Screens.await(Screens.shown(activity.getSupportFragmentManager(),
                R.id.frame_setting_functions, TvConnectionFragmentPhase2.class));
        // A successful pairing puts SettingFragment back in the same frame, so the pairing screen
        // closes itself.
        pairing.codeInput.setText("482913");
        SettingFragment settings = Screens.await(Screens.shown(activity.getSupportFragmentManager(), R.id.frame_setting_functions, SettingFragment.class));
        assertTrue(SessionManager.getInstance().isPaired() && settings.tvConnectionSwitch.isChecked());

        // Tapping the checked switch unpairs; the wait ends when the session reports unpaired, and
        // then the switch must read off.
        settings.tvConnectionSwitch.performClick();
        Screens.await(() -> !SessionManager.getInstance().isPaired() ? true : null);
        assertFalse(settings.tvConnectionSwitch.isChecked());
    }

    @Test
    public void aPairingAnsweredAfterTheSettingsWereLeftStillPairsTheBox() throws Exception {
        NavigationActivity activity = RcuFragmentTest.startSignedIn(server);
        FragmentManager fm = openSettings(activity);
        SettingFragment settings = Screens.await(Screens.shown(fm, R.id.frame_setting_functions, SettingFragment.class));
        settings.getView().findViewById(R.id.layoutTVConnection).performClick();
        TvConnectionFragmentPhase2 pairing = Screens.await(Screens.shown(fm, R.id.frame_setting_functions, TvConnectionFragmentPhase2.class));
        pairing.codeInput.setText("482913");
        // the settings are gone before the backend's answer is heard
        fm.beginTransaction().remove(pairing).remove(settings).commitNow();
        // The pairing still completes after both fragments have gone.
        Screens.await(() -> SessionManager.getInstance().isPaired() ? true : null);
        // Lets any late callbacks run before checking that the removed settings were not added
        // back.
        Screens.pause();
        assertFalse(settings.isAdded());
    }

    @Test
    public void anEmployeeCodeAnsweredAfterItsScreenWasLeftIsStillKept() throws Exception {
        NavigationActivity activity = RcuFragmentTest.startSignedIn(server);
        FragmentManager fm = openSettings(activity);
        Screens.await(Screens.shown(fm, R.id.frame_setting_functions, SettingFragment.class)).getView().findViewById(R.id.layout_employee_code).performClick();
        EmployeeCodeFragment screen = Screens.await(Screens.shown(fm, R.id.frame_setting_functions, EmployeeCodeFragment.class));
        // Lets the employee code screen settle before the delayed answer is set up.
        Screens.pause();
        // the backend's answer comes once the screen has gone
        CountDownLatch left = new CountDownLatch(1);
        // This endpoint's reply is held until left counts down, so it lands after the screen is
        // removed.
        server.answerAfter("/api1/users/me/employee_code", left, 200, "{\"result\": true}");
        screen.employeeCodeInput.setText("A1234");
        screen.doneButton.performClick();
        // commitNow removes the screen at once, before the latch is released.
        fm.beginTransaction().remove(screen).commitNow();
        left.countDown();
        // Typing A1234 must leave TT_A1234 in the store, even though no screen is left to take the
        // answer.
        Screens.await(() -> "TT_A1234".equals(EmployeeCodeStore.getInstance().getEmployeeCode()) ? true : null);
        Screens.pause();
        assertFalse(screen.isAdded());
    }

    @Test
    public void eachSettingsScreenReturnsToTheSettingsByItsArrowAndByBack() throws Exception {
        NavigationActivity activity = RcuFragmentTest.startSignedIn(server);
        FragmentManager fm = openSettings(activity);
        // the charge account's row is hidden (the first commit disabled it) but its screen opens all the same
        for (int row : new int[]{R.id.layoutVersion, R.id.layoutAbout, R.id.layoutPolicy, R.id.layoutPassword,
                R.id.layout_sale_code, R.id.layout_employee_code, R.id.layoutChargeAccount}) {
            // Each of the seven rows is opened twice, once closed by the arrow and once by Back:
            // fourteen round trips.
            for (boolean arrow : new boolean[]{true, false}) {
                Screens.await(Screens.shown(fm, R.id.frame_setting_functions, SettingFragment.class)).getView().findViewById(row).performClick();
                // The row's screen type varies, so any fragment in the frame that isn't the
                // settings and already has a view counts.
                Fragment screen = Screens.await(() -> {
                    Fragment f = fm.findFragmentById(R.id.frame_setting_functions);
                    return f instanceof SettingFragment || f == null || f.getView() == null ? null : f;
                });
                Screens.pause();
                // Every screen opened here must have a view with id btn_back_channel_activity, or
                // the click throws on null.
                if (arrow) screen.getView().findViewById(R.id.btn_back_channel_activity).performClick();
                else activity.onBackPressed();
                // Either way out must bring back a visible SettingFragment in the same frame and
                // drop the row's screen.
                assertTrue(Screens.await(Screens.shown(fm, R.id.frame_setting_functions, SettingFragment.class)).isVisible());
                assertFalse(screen.isAdded());
            }
        }
    }

    @After
    public void forgetChannels() {
        // the main screen loaded the channels into the shared list
        ChannelManager.getInstance().clear();
    }

    /** The settings, opened from the Account tab's row; the main screen's fragment manager. */
    static FragmentManager openSettings(NavigationActivity activity) throws Exception {
        // Callers then await SettingFragment in frame_setting_functions; MoreFragment is awaited
        // in contentsFrame first, because its settings row only exists once it has loaded.
        FragmentManager fm = activity.getSupportFragmentManager();
        NavigationVodTest.tab(activity.bottomTabs, "Account").view.performClick();
        Screens.await(Screens.shown(fm, R.id.contentsFrame, MoreFragment.class)).getView().findViewById(R.id.layoutSetting).performClick();
        return fm;
    }
}
