/*
 * Drives two ways of pairing the signed-in main screen with a set-top box server that runs locally
 * for each test. In the first, a local broadcast asks for the pairing input, a code is typed into
 * the fragment that appears in the popup frame, and the test expects the remote fragment, the
 * loopback address and a live session with the box. In the second, the film menu's "more" submenu
 * leads to the connect-TV entry, and the connection screen is found in the fragment tree. The code
 * goes into its password dialog, and the test checks the paired state and the box's name.
 */
package com.belretra.viettelphone.ui.fragment.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.profile.version.TvConnectionFragment;
import app.remote.BackendRule;
import app.remote.Screens;
import app.support.SessionManager;
import app.remote.ui.pad.RcuFragmentTest;

import com.belretra.viettelottcommons.IETP.IETP;
import com.belretra.viettelottcommons.dialog.InputBoxDialog;
import com.belretra.viettelottcommons.manager.MenuManager;
import com.belretra.viettelottcommons.resource.Menu;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.belretra.viettelphone.ui.fragment.LoginPairingFragment;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.stb.SetTopBox;

/**
 * The main screen's TV pairing input, asked for by the pairing prompt: the box's code pairs it,
 * and the remote opens on the box at the paired address.
 */
@RunWith(RobolectricTestRunner.class)
public class TvConnectionFragmentPhase2Test {
    @Rule
    public BackendRule server = new BackendRule();
    /**
     * Created in startBox and stopped in stopBox, so each test gets its own box.
     */
    private SetTopBox box;

    @Before
    public void startBox() throws Exception {
        // The box is built with the app key and two channel ids; start(0) lets it take any free
        // port, and that port goes into IETP.port so the client connects there.
        box = new SetTopBox(IETP.APP_KEY, Arrays.asList("ch-news", "ch-kids"));
        IETP.port = box.start(0);
        // Cleared so that only pairing in the test itself can set the host address that the first
        // test asserts.
        IETP.hostAddress = null;
    }

    @After
    public void stopBox() throws Exception {
        IETP.dispose();
        box.stop();
        // the main screen loaded the channels into the shared list
        com.belretra.viettelottcommons.manager.ChannelManager.getInstance().clear();
    }

    @Test
    public void pairingInputOfTheMainScreenPairsAndOpensTheRemote() throws Exception {
        NavigationActivity activity = RcuFragmentTest.startSignedIn(server);
        // The main screen answers this broadcast by putting the pairing fragment into the popup
        // frame; run(300) lets that transaction happen before the lookup.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(LoginPairingFragment.TV_INPUT_DIALOG_ACTION));
        RcuFragmentTest.run(300);
        TvConnectionFragmentPhase2 pairing = (TvConnectionFragmentPhase2) activity.getSupportFragmentManager()
                .findFragmentById(R.id.popupFrame);

        // No button is pressed here: entering the code is expected to start pairing on its own,
        // and run(1000) gives the exchange with the box time to finish.
        pairing.codeInput.setText("482913");
        RcuFragmentTest.run(1000);
        assertNotNull(activity.getSupportFragmentManager().findFragmentById(R.id.rcuFragment));
        // The box listens locally, so a successful pairing records the loopback address.
        assertEquals("127.0.0.1", IETP.hostAddress);
        assertTrue("a session with the box", IETP.check());
    }

    @Test
    public void connectTvMenusOldScreenPairsWithItsPasswordDialog() throws Exception {
        NavigationActivity activity = RcuFragmentTest.startSignedIn(server);
        Menu more = null;
        for (Menu m : MenuManager.getInstance().getSubMenus(MenuManager.getInstance().getFilmMenu())) {
            // If several submenus match, the last one is kept; more stays null if none has this
            // id.
            if (m.getId().equals("menu-film-more")) more = m;
        }
        for (Menu m : MenuManager.getInstance().getSubMenus(more)) {
            if ("connect_tv".equals(m.getType())) activity.selectMenu(m, false);
        }
        // The screen appears only after the menu selection is processed, and it may sit as a child
        // fragment, so it is polled for through the recursive search.
        TvConnectionFragment screen = Screens.await(() -> (TvConnectionFragment) find(activity.getSupportFragmentManager(), TvConnectionFragment.class));
        screen.connectNewButton.performClick();
        InputBoxDialog password = Screens.await(() -> (InputBoxDialog) screen.getChildFragmentManager().findFragmentByTag(InputBoxDialog.TAG));
        password.getEditText().setText("482913");
        password.getDialog().findViewById(R.id.button1).performClick();
        RcuFragmentTest.run(500);

        assertTrue(SessionManager.getInstance().isPaired());
        assertEquals(View.VISIBLE, screen.connectedView.getVisibility());
        // This name comes from the box that was paired with, so it shows that the connected view
        // reflects that box.
        assertEquals("Living room", screen.stbNameView.getText().toString());
    }

    /**
     * Searches depth first, checking each fragment before its children. It returns the first
     * fragment of the type whose view exists, so instances without a view are skipped, and it
     * returns null if there is none.
     */
    static Fragment find(FragmentManager fm, Class<?> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f) && f.getView() != null) return f;
            Fragment child = find(f.getChildFragmentManager(), type);
            if (child != null) return child;
        }
        return null;
    }
}
