/*
 * Confirmation dialog built from dialog_tstv_exit and titled with the Schedule passed in the
 * arguments under EXTRA_SCHEDULE_INFO, in the current AppConfig language. The exit button forwards
 * to the callback's onExit, while the continue button only dismisses the dialog. onContinue is not
 * called from this class.
 */
package com.belretra.viettelphone.playback.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.core.common.AppConfig;

import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelphone.onme.R;

public class TstvExitDialog extends DialogFragment implements View.OnClickListener {

    public static final String TAG = TstvExitDialog.class.getName();
    public static final String EXTRA_SCHEDULE_INFO = TAG + ".SCHEDULE_INFO";

    public Callback callback;
    public Schedule schedule = null;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_tstv_exit);

        View decor = dialog.getWindow().getDecorView();

        Bundle arguments = getArguments();
        // The button listeners are attached only when arguments exist; without arguments the
        // layout shows, but neither button reacts.
        if (arguments != null) {
            // Callers that pass arguments must include a Schedule under EXTRA_SCHEDULE_INFO,
            // because its title is read directly.
            schedule = (Schedule) arguments.getParcelable(EXTRA_SCHEDULE_INFO);
            ((TextView) decor.findViewById(R.id.title)).setText(schedule.getTitle(AppConfig.language));

            Button exitButton = decor.findViewById(R.id.exit_button);
            Button continueButton = decor.findViewById(R.id.continue_button);

            exitButton.setOnClickListener(this);
            continueButton.setOnClickListener(this);
        }

        return dialog;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.exit_button:
                // With no callback set, the exit button does nothing and the dialog stays open.
                if (callback != null) callback.onExit();
                break;
            case R.id.continue_button:
                dismiss();
                break;
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        void onExit();
        void onContinue();
    }
}
