/*
 * Dismiss listener that ShowFailureDialog passes to the network error dialog; it holds that
 * runnable and ignores the dismiss.
 */
package app.remote.ui.pad;

import android.content.DialogInterface;

public class NoopDismissListener implements DialogInterface.OnDismissListener {
    public final ShowFailureDialog dialog;

    public NoopDismissListener(ShowFailureDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }

}
