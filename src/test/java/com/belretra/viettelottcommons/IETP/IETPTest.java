/*
 * Exercises the static IETP facade against a SetTopBox that the test runs in-process on a free
 * port. startBox builds the box with the app's key and three channels, points IETP.port at it and
 * calls prepare; stopBox disposes the facade before stopping the box, so the static state is reset
 * between tests. Answers to pulls and pushes arrive through Receiver, which polls while idling the
 * main looper so that posted callbacks can run. The error tests either reassign the port to a
 * closed socket or restart the box with a different key.
 */
package com.belretra.viettelottcommons.IETP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;

import androidx.fragment.app.FragmentActivity;

import app.player.quality.SyncDialogFragment;
import app.remote.Screens;
import app.remote.ui.pad.NumberPadFragment;

import com.belretra.viettelphone.onme.R;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.stb.SetTopBox;

/**
 * The app's IETP facade and client against the stand-in set-top box: the session the app opens
 * with its key, remote-control keys from the pad, the send-to-TV / take-from-TV dialog, push and
 * pull, and the errors of a box that can't be reached or doesn't know the app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IETPTest {
    private SetTopBox box;

    @Before
    public void startBox() throws Exception {
        box = new SetTopBox(IETP.APP_KEY, Arrays.asList("ch1", "ch2", "ch3"));
        // start(0) lets the system choose the port; the returned port is the one the facade
        // connects to.
        IETP.port = box.start(0);
        IETP.prepare();
    }

    @After
    public void stopBox() throws Exception {
        IETP.dispose();
        box.stop();
    }

    @Test
    public void digitOnTheNumberPadReachesTheBoxAfterTheSessionIsDisposed() throws Exception {
        assertEquals(IETP.STATUS_OK, IETP.connect("127.0.0.1"));
        // the remote screen disposes the session after each take-from-TV; keys go on
        IETP.dispose();
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        // onCreateView is called directly on an unattached fragment because only its views are
        // needed.
        View pad = new NumberPadFragment().onCreateView(LayoutInflater.from(activity), null, null);
        GridLayout grid = pad.findViewById(R.id.grid);
        // The grid child at index 6 is expected to send '7'; '7' + 0 turns the char into the int
        // 55, so it compares with the int keys the box records.
        grid.getChildAt(6).performClick();
        assertEquals(Collections.singletonList('7' + 0), box.awaitKeys(1, Screens.WAIT));

        // KeySenderTask runs asynchronously; get blocks for up to Screens.WAIT ms and yields
        // whether the text was sent.
        assertTrue(new IETP.KeySenderTask().execute("sendText", "news").get(Screens.WAIT, TimeUnit.MILLISECONDS));
        assertEquals(Collections.singletonList("news"), box.getTexts());
    }

    @Test
    public void syncDialogAppliesTheButtonStateSetBeforeItExists() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        final View[] clicked = {null};
        SyncDialogFragment dialog = new SyncDialogFragment();
        // The button state is set before the dialog has views; the check after show proves that it
        // is applied later.
        dialog.setPushButtonEnabled(false);
        dialog.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicked[0] = v;
            }
        });
        dialog.show(activity.getSupportFragmentManager(), SyncDialogFragment.CLASS_NAME);
        // Idling runs the pending show transaction, so pushButton and pullButton exist by the next
        // line.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.pushButton.isEnabled());
        dialog.pullButton.performClick();
        assertEquals(R.id.pull_button, clicked[0].getId());
    }

    @Test
    public void takeFromTvReadsWhatTheBoxIsPlaying() throws Exception {
        // The box starts playing program P7 at offset 120 before the app connects.
        box.watchVod("P7", "PR7", 120);
        assertEquals(IETP.STATUS_OK, IETP.connect("127.0.0.1"));

        Receiver status = new Receiver();
        IETP.pullStbStatus(status);
        assertEquals("STATE_VOD_WATCHING", status.await().getString("stbStatus"));

        Receiver content = new Receiver();
        IETP.pullPlayInfo(content);
        JSONObject info = content.await();
        assertEquals("OK", info.getString("resultMsg"));
        assertEquals("P7", info.getString("programId"));
        // The offset comes back as the string "120", not as a number.
        assertEquals("120", info.getString("time_offset"));

        Receiver live = new Receiver();
        IETP.pullLive(live);
        assertTrue(live.await().has("resultDetail"));
    }

    @Test
    public void sendToTvSwitchesTheBoxToTheChannel() throws Exception {
        assertEquals(IETP.STATUS_OK, IETP.connect("127.0.0.1"));
        Receiver push = new Receiver();
        IETP.pushLive(push, "ch3");
        assertEquals("OK", push.await().getString("resultMsg"));
        assertEquals("ch3", box.getChannelId());
    }

    @Test
    public void unreachableBoxGivesTheConnectErrorWithItsAddress() throws Exception {
        // Binding port 0 and then closing the socket leaves a port that nothing listens on, so
        // connect is refused.
        ServerSocket closed = new ServerSocket(0);
        IETP.port = closed.getLocalPort();
        closed.close();

        assertEquals(IETP.ERROR_CONNECT, IETP.connect("127.0.0.1"));
        // messageArgument keeps the address that failed, for use in the error message.
        assertEquals("127.0.0.1", IETP.messageArgument);
        Receiver live = new Receiver();
        IETP.pullLive(live);
        // With no session, the pull reports ERROR_REQUEST through receivedOnError instead of data.
        assertEquals(IETP.ERROR_REQUEST, live.awaitError());
        assertFalse(new IETP.KeySenderTask().execute("sendKey", 10).get(Screens.WAIT, TimeUnit.MILLISECONDS));
    }

    @Test
    public void boxThatDoesNotKnowTheAppKeyRefusesTheSession() throws Exception {
        box.stop();
        // A box built with a different key, so the session the app opens with its own key is
        // refused.
        box = new SetTopBox("another app".getBytes("UTF-8"), Arrays.asList("ch1"));
        IETP.port = box.start(0);

        assertEquals(IETP.ERROR_CONNECT, IETP.connect("127.0.0.1"));
        assertFalse(IETP.check());
    }

    /** Keeps what the facade hands back on the main thread. */
    private static class Receiver implements IETP.IetpDataReceiver {
        /**
         * Each field stays null until its callback runs; error is boxed so that null can mean no
         * error yet.
         */
        String data;
        Integer error;

        @Override
        public void receivedData(String jsonData) {
            data = jsonData;
        }

        @Override
        public void receivedOnError(int statusCode) {
            error = statusCode;
        }

        JSONObject await() throws Exception {
            waitForAnswer();
            return new JSONObject(data);
        }

        int awaitError() throws Exception {
            waitForAnswer();
            return error;
        }

        private void waitForAnswer() throws InterruptedException {
            // The loop stops at the first answer or error, or at the deadline, whichever comes
            // first.
            long end = System.currentTimeMillis() + Screens.WAIT;
            while (data == null && error == null && System.currentTimeMillis() < end) {
                Thread.sleep(10);
                // Idling the main looper lets the facade's posted callbacks run and set data or
                // error.
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }
}
