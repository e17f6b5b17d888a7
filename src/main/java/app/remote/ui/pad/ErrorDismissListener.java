/*
 * Dismiss listener that ShowErrorDialog passes to the API error dialog; it holds that runnable and
 * does nothing on dismiss.
 */
package app.remote.ui.pad;

import android.content.DialogInterface;

public class ErrorDismissListener implements DialogInterface.OnDismissListener {
    public final ShowErrorDialog dialog;

    public ErrorDismissListener(ShowErrorDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }
}
