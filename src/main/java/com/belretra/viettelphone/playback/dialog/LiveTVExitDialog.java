/*
 * Untitled confirmation dialog for leaving live TV, built from the dialog_live_exit layout. The
 * exit button forwards to the callback's onExit, while the continue button only dismisses the
 * dialog. onContinue is not called from this class.
 */
package com.belretra.viettelphone.playback.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.belretra.viettelphone.onme.R;

public class LiveTVExitDialog extends DialogFragment implements View.OnClickListener {

    public static final String TAG = LiveTVExitDialog.class.getName();
    public Callback callback;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // With no callback set, the exit button does nothing, and the dialog stays open
            // because dismiss is not called on this path.
            case R.id.exit_button:
                if (callback != null) callback.onExit();
                break;
            case R.id.continue_button:
                dismiss();
                break;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_live_exit);

        // The buttons are found through the window's decor view because the content was set on the
        // Dialog itself rather than inflated by the fragment.
        View decor = dialog.getWindow().getDecorView();
        Button exit = decor.findViewById(R.id.exit_button);
        Button cont = decor.findViewById(R.id.continue_button);
        exit.setOnClickListener(this);
        cont.setOnClickListener(this);

        return dialog;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        void onExit();
        void onContinue();
    }
}
