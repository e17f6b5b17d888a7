/*
 * A titleless dialog with push, pull and close buttons: push and pull clicks go to a listener
 * supplied by the caller, and close dismisses the dialog. The enabled state of push and pull is
 * kept in fields, so it can be set before the dialog exists. onCreateDialog applies that stored
 * state when it looks up the buttons, and later setter calls also update the live views.
 */
package app.player.quality;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import app.datetime.Logger;

import com.belretra.viettelottcommons.IETP.IETP;
import com.belretra.viettelphone.onme.R;

public class SyncDialogFragment  extends DialogFragment implements OnClickListener {
    public static final String CLASS_NAME = SyncDialogFragment.class.getName();
    public static final String TAG = SyncDialogFragment.class.getSimpleName();

    /**
     * Attached to push and pull only inside onCreateDialog, so it must be set before the dialog is
     * created; a later setClickListener does not reach buttons that already exist.
     */
    public OnClickListener clickListener;
    public View pullButton;
    public View pushButton;
    public boolean pushEnabled = true;
    public boolean pullEnabled = true;
    public SyncDialogFragment() {
    }

    public void setClickListener(OnClickListener listener) {
        clickListener = listener;
    }

    public void setPullButtonEnabled(boolean enabled) {
        Logger.log(TAG, "setPullButtonEnabled " + enabled + " mPullButton:" + pullButton);
        // The buttons are null until onCreateDialog runs; until then only the flag is stored and
        // applied at creation.
        if (pullButton != null) {
            pullButton.setEnabled(enabled);
        }
        pullEnabled = enabled;
    }

    public void setPushButtonEnabled(boolean enabled) {
        Logger.log(TAG, "setPushButtonEnabled " + enabled + " mPushButton:" + pushButton);
        if (pushButton != null) {
            pushButton.setEnabled(enabled);
        }
        pushEnabled = enabled;
    }

    @Override
    public void onClick(View v) {
        Logger.log(TAG, "onClick ");
        SyncDialogFragment.this.dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Logger.log(TAG, "onCreateDialog");
        IETP.check();

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_tv_sync);

        Window window = dialog.getWindow();
        // The buttons are found through the window's decor view, so the dialog_tv_sync layout must
        // contain the push, pull and close ids or the calls below throw.
        View decor = window.getDecorView();
        this.pushButton = decor.findViewById(R.id.push_button);
        this.pullButton = decor.findViewById(R.id.pull_button);
        this.pushButton.setOnClickListener(clickListener);
        this.pullButton.setOnClickListener(clickListener);

        // Reapplies flags that may have been set before the views existed.
        this.pushButton.setEnabled(pushEnabled);
        this.pullButton.setEnabled(pullEnabled);
        View button = decor.findViewById(R.id.close_button);
        button.setOnClickListener(this);

        return dialog;
    }
}
