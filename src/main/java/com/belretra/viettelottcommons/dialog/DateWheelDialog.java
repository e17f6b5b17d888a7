/*
 * Shows date labels in a wheel picker inside an untitled dialog and reports the index the user
 * confirms. onCreateDialog sizes and places the window, loads the labels from the arguments,
 * preselects the first label that contains the localized today string and wires the picker clicks.
 * On dismissal the optional dismissListener is notified, then a hosting GlobalActivity.
 */
package com.belretra.viettelottcommons.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.belretra.viettelphone.onme.R;
import app.core.common.AppConfig;

import com.belretra.viettelottcommons.activity.GlobalActivity;
import com.belretra.viettelottcommons.widget.wheel.blur.picker.PickerUI;

import java.util.List;

public class DateWheelDialog extends DialogFragment {
    public interface onPickerClickListener {
        void onItemSelected(int position);
    }

    public static final String CLASS_NAME = DateWheelDialog.class.getName();
    public static final String ARG_TITLE = CLASS_NAME + ".PARAM_TITLE";
    /**
     * Labels shown in the picker. onCreateDialog replaces them with the ARG_TITLE argument list
     * whenever arguments exist, so set either the arguments or this field before showing.
     */
    public List<String> dateItems;
    public onPickerClickListener pickerClickListener;
    /**
     * Candidate row that each click is compared against. It starts at -1, and onCreateDialog sets
     * it to the today index, which is also -1 when no label matches.
     */
    public int selectedIndex = -1;
    public DialogInterface.OnDismissListener dismissListener;

    /**
     * Zero is the default, and it makes onCreateDialog fall back to Gravity.RIGHT.
     */
    public int gravity;
    /**
     * Used only when it is positive and the screen is at least as wide as the
     * date_wheel_dialog_width dimension.
     */
    public int dialogWidth;

    /**
     * Returns the first index whose label contains the localized today string as a substring, or
     * -1 when none does. It needs dateItems to be set and the fragment to be attached to a
     * context.
     */
    private int findTodayIndex() {
        for (int i = 0; i < dateItems.size(); i++) {
            if (dateItems.get(i).contains(getContext().getResources().getString(R.string.today))) {
                return i;
            }
        }

        return -1;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setDialogWidth(int dialogWidth) {
        this.dialogWidth = dialogWidth;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.date_wheel_dialog);
        dialog.setCancelable(true);

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // A screen narrower than the default width always overrides dialogWidth. With a 720 px
        // screen and an 800 px dimension the width is 720. With a 1080 px screen and dialogWidth 0
        // it is 800.
        if (AppConfig.screenWidth < getResources().getDimensionPixelSize(R.dimen.date_wheel_dialog_width)) {
            params.width = AppConfig.screenWidth;
        } else {
            params.width = dialogWidth > 0 ? dialogWidth : getResources().getDimensionPixelSize(R.dimen.date_wheel_dialog_width);
        }
        params.gravity = gravity > 0 ? gravity : Gravity.RIGHT;

        View layout = dialog.getWindow().getDecorView();
        selectedIndex = 1;
        Bundle arg = getArguments();
        // Without arguments, dateItems keeps whatever was assigned to the public field before
        // showing.
        if (arg != null) {
            dateItems = arg.getStringArrayList(ARG_TITLE);
        }

        final PickerUI picker = layout.findViewById(R.id.picker);
        picker.setItems(getContext(), dateItems);
        picker.setColorTextCenter(Color.WHITE);
        picker.setColorTextNoCenter(0x66ffffff);
        picker.setBackgroundColorPanel(0xFF293241);
        picker.setLinesColor(0xFF00F3ED);
        picker.setItemsClickables(true);
        picker.setAutoDismiss(false);
        picker.setOnClickItemPickerUIListener(new PickerUI.PickerUIItemClickListener() {
            @Override
            public void onItemClick(int indexItemClicked, int itemClickedPosition, final String valueResult) {
                // A second click on the already selected item confirms it
                if (itemClickedPosition == selectedIndex) {
                    pickerClickListener.onItemSelected(selectedIndex);
                    DateWheelDialog.this.dismiss();
                } else {
                    selectedIndex = itemClickedPosition;
                }
            }
        });

        // Replaces the 1 assigned above, so the click listener never sees that value. The picker
        // then starts on this index, even when it is -1.
        selectedIndex = findTodayIndex();
        picker.setSelectedPosition(selectedIndex);
        return dialog;
    }
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }

        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof GlobalActivity) {
            ((GlobalActivity) activity).onDialogDismissed();
        }
    }
    public void setPickerClickListener(onPickerClickListener listener) {
        this.pickerClickListener = listener;
    }

    public void setDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }
}
