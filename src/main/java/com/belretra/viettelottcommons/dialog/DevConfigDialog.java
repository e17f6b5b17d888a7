/*
 * Dialog that edits three AppConfig flags and a server choice. onCreateDialog binds the views and
 * fills them from AppConfig and from the SessionManager server type. Both buttons share
 * clickListener: confirm writes the checkboxes back to AppConfig and maps the radio choice to a
 * server index for changeListener, and either button dismisses. The window is created not
 * focusable, and the show overrides commit the fragment, copy the activity's system UI visibility
 * onto the dialog, and only then clear that flag. On dismissal a hosting GlobalActivity is
 * notified.
 */
package com.belretra.viettelottcommons.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.support.SessionManager;
import com.belretra.viettelphone.onme.R;
import app.core.common.AppConfig;

import com.belretra.viettelottcommons.activity.GlobalActivity;
import com.belretra.viettelottcommons.widget.FontButtonView;

public class DevConfigDialog extends DialogFragment {
    public interface OnChangeDevConfigListener {
        void onServerSelected(int index);
    }

    public static final String TAG = DevConfigDialog.class.getName();
    public static final String SIMPLE_TAG = DevConfigDialog.class.getSimpleName();

    /**
     * All view fields stay null until onCreateDialog binds them. clickListener reads them, so it
     * only works on a dialog that has been created.
     */
    public FontButtonView confirmButton, cancelButton;
    public CheckBox optimizeCheckBox;
    public RadioGroup serverRadioGroup;
    public CheckBox otpCheckBox;
    public CheckBox packetCaptureCheckBox;
    public OnChangeDevConfigListener changeListener;

    /**
     * Cancel skips the whole write-back, so AppConfig and the server stay as they were. Both paths
     * end in dismiss.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btnConfirm) {
                AppConfig.optimizeEnabled = optimizeCheckBox.isChecked();
                AppConfig.otpEnabled = otpCheckBox.isChecked();
                AppConfig.packetCaptureEnabled = packetCaptureCheckBox.isChecked();
                int server = 0;
                if (serverRadioGroup.getCheckedRadioButtonId() == R.id.radio1) {
                    server = 0;
                } else {
                    server = 1;
                }
                if (changeListener != null) {
                    changeListener.onServerSelected(server);
                }
            }
            DevConfigDialog.this.dismiss();
        }
    };
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_dev_config);

        View layout = dialog.getWindow().getDecorView();

        confirmButton = layout.findViewById(R.id.btnConfirm);
        cancelButton = layout.findViewById(R.id.btnCancel);
        optimizeCheckBox = layout.findViewById(R.id.checkBoxOptimize);
        otpCheckBox = layout.findViewById(R.id.checkBoxOtp);
        packetCaptureCheckBox = layout.findViewById(R.id.checkPacketCapture);
        serverRadioGroup = layout.findViewById(R.id.radioGroupServer);

        // Server type 0 checks radio1, which clickListener maps back to index 0. Every other type
        // shows radio2, which maps to 1.
        if (SessionManager.getInstance().getServerType() == 0) {
            serverRadioGroup.check(R.id.radio1);
        } else {
            serverRadioGroup.check(R.id.radio2);
        }
        optimizeCheckBox.setChecked(AppConfig.optimizeEnabled);
        otpCheckBox.setChecked(AppConfig.otpEnabled);
        packetCaptureCheckBox.setChecked(AppConfig.packetCaptureEnabled);

        confirmButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);

        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof GlobalActivity) {
            ((GlobalActivity) activity).onDialogDismissed();
        }
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        // not focusable until syncSystemUi clears the flag again
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
        syncSystemUi(manager);
    }

    public void setChangeListener(OnChangeDevConfigListener changeListener) {
        this.changeListener = changeListener;
    }

    /**
     * Shows without calling syncSystemUi, so nothing in this class clears the FLAG_NOT_FOCUSABLE
     * set in setupDialog.
     */
    public void showFragment(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        int ret = super.show(transaction, tag);
        // This overload receives only a transaction, so it fetches the manager through
        // getFragmentManager.
        syncSystemUi(getFragmentManager());
        return ret;
    }

    /**
     * Executing pending transactions applies the commit from show immediately, before getDialog is
     * read. The visibility flags are copied while the window is still not focusable, and only
     * afterwards is the flag cleared so the dialog can take input.
     */
    private void syncSystemUi(FragmentManager manager) {
        manager.executePendingTransactions();
        getDialog().getWindow().getDecorView().setSystemUiVisibility(getActivity().getWindow().getDecorView().getSystemUiVisibility());
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
}
