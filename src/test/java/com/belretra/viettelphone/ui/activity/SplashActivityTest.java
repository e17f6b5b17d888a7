/*
 * Starts the launcher activity, waits for the activity it hands on to, then opens that activity
 * and checks which fragment fills its content frame. The test first polls the launcher until its
 * next started intent appears or Screens.WAIT runs out, then builds NavigationActivity from that
 * intent.
 */
package com.belretra.viettelphone.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import app.remote.Screens;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.home.ui.HomeAutoPlayFragment;
import app.remote.BackendRule;

/** The start: the launcher loads the platform settings and menus and hands on to the home screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void startHandsOnToHome() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = null;
        // Each pass idles the main looper so posted work can run, then sleeps 10 ms of real time;
        // next stays null if nothing started before the deadline.
        for (long end = System.currentTimeMillis() + Screens.WAIT; next == null && System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertNotNull("the launcher did not hand on", next);
        assertEquals(NavigationActivity.class.getName(), next.getComponent().getClassName());

        // Building from the captured intent keeps whatever extras the launcher put in it.
        NavigationActivity home = Robolectric.buildActivity(NavigationActivity.class, next).setup().get();
        // Idling lets transactions posted during setup commit before the frame is read.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment content = home.getSupportFragmentManager().findFragmentById(app.R.id.contentsFrame);
        // The message shows the actual fragment, or null, when the check fails.
        assertTrue(String.valueOf(content), content instanceof HomeAutoPlayFragment);
    }
}
