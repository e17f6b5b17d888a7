package com.belretra.viettelphone.ui.fragment.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.remote.BackendRule;
import app.remote.ui.pad.RcuFragmentTest;

import com.belretra.viettelottcommons.IETP.IETP;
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
    private SetTopBox box;

    @Before
    public void startBox() throws Exception {
        box = new SetTopBox(IETP.APP_KEY, Arrays.asList("ch-news", "ch-kids"));
        IETP.port = box.start(0);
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
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(LoginPairingFragment.TV_INPUT_DIALOG_ACTION));
        RcuFragmentTest.run(300);
        TvConnectionFragmentPhase2 pairing = (TvConnectionFragmentPhase2) activity.getSupportFragmentManager()
                .findFragmentById(R.id.popupFrame);

        pairing.codeInput.setText("482913");
        RcuFragmentTest.run(1000);
        assertNotNull(activity.getSupportFragmentManager().findFragmentById(R.id.rcuFragment));
        assertEquals("127.0.0.1", IETP.hostAddress);
        assertTrue("a session with the box", IETP.check());
    }
}
