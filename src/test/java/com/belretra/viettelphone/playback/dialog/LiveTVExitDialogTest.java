/*
 * Shows LiveTVExitDialog in a bare FragmentActivity and presses its two buttons in turn. A
 * one-element array lets the anonymous callback count onExit calls. Exit must call the callback
 * once and leave the dialog open; continue must then close it with no further onExit.
 */
package com.belretra.viettelphone.playback.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;

import com.belretra.viettelphone.onme.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The exit dialog of live TV inflates the app's own layout through the resources that aapt made:
 * continue dismisses it, exit hands over to the callback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LiveTVExitDialogTest {

    @Test
    public void continueDismissesAndExitReachesTheCallback() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        // An array, because the anonymous class can only capture effectively final locals but
        // still needs to change the count.
        final int[] exits = {0};
        LiveTVExitDialog dialog = new LiveTVExitDialog();
        dialog.setCallback(new LiveTVExitDialog.Callback() {
            @Override
            public void onExit() {
                exits[0]++;
            }

            @Override
            public void onContinue() {
            }
        });
        dialog.show(activity.getSupportFragmentManager(), LiveTVExitDialog.TAG);
        // show commits the fragment transaction asynchronously, so the looper must run before the
        // dialog exists and shows.
        ShadowLooper.idleMainLooper();

        Dialog shown = dialog.getDialog();
        assertTrue(shown.isShowing());
        Button exit = (Button) shown.findViewById(R.id.exit_button);
        Button cont = (Button) shown.findViewById(R.id.continue_button);
        // The label matching the app's own string shows that the app's layout was really inflated.
        assertEquals(activity.getString(R.string.live_exit), exit.getText().toString());

        exit.performClick();
        assertEquals(1, exits[0]);
        // Exit alone leaves the dialog on screen.
        assertTrue(shown.isShowing());

        cont.performClick();
        // The looper runs before the check, so a dismissal posted by the click has taken effect.
        ShadowLooper.idleMainLooper();
        assertFalse(shown.isShowing());
        assertEquals(1, exits[0]);
    }
}
