/*
 * Shows a non-cancelable dialog where the user picks one of four playlist categories. Each
 * category click writes a category string into the static AppSession.playlistCategory and marks
 * only that view and its checkbox as selected. onCreateDialog wires the four category views to
 * onClick, preselects general with "OTHERS" and hands buttonListener to the confirm and cancel
 * buttons, so setButtonListener must be called before the dialog is created. On dismiss, a
 * GlobalActivity host is notified.
 */
package app.signup;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.belretra.viettelphone.onme.R;
import app.datetime.Logger;
import app.support.AppSession;

import com.belretra.viettelottcommons.activity.GlobalActivity;

import java.util.ArrayList;

public class PlaylistCategoryDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Data
     */
    public View.OnClickListener buttonListener = null;
    public ArrayList<View> categoryViews = new ArrayList<>();

    /**
     * View
     */
    public View generalView;
    public View musicView;
    public View kidView;
    public View clipsView;


    /**
     * Consts
     */
    public final static String tag = PlaylistCategoryDialog.class.getSimpleName();
    public static final String className = PlaylistCategoryDialog.class.getName();

    // Marks only the category view with the given id (and its checkbox) as selected
    private void updateSelection(int id) {
        // One pass over the list: the entry whose id matches is selected and the rest are cleared,
        // e.g. clicking kid selects kid and clears general, clips and music. Every entry must be a
        // ViewGroup or the cast throws.
        for (View v : categoryViews) {
            if (v.getId() != id) {
                v.setSelected(false);
                // The checkbox is expected as the first child; if that child is not a CheckBox,
                // only the view's selected state changes.
                View child = ((ViewGroup) v).getChildAt(0);
                if (child instanceof CheckBox) {
                    ((CheckBox) child).setChecked(false);
                }
            } else {
                v.setSelected(true);
                View child = ((ViewGroup) v).getChildAt(0);
                if (child instanceof CheckBox) {
                    ((CheckBox) child).setChecked(true);
                }
            }
        }
    }

    public void setButtonListener(View.OnClickListener buttonListener) {
        this.buttonListener = buttonListener;
    }

    @Override
    public void onClick(View v) {
        // An id outside the four categories leaves playlistCategory unchanged, yet updateSelection
        // still runs and then finds no match, clearing every category.
        if (v.getId() == R.id.general) {
            AppSession.getInstance();
            // playlistCategory is static, so this assignment does not go through the instance
            // returned just above.
            AppSession.playlistCategory = "OTHERS";
        } else if (v.getId() == R.id.music) {
            AppSession.getInstance();
            AppSession.playlistCategory = "MUSIC";
        } else if (v.getId() == R.id.kid) {
            AppSession.getInstance();
            AppSession.playlistCategory = "KIDS";
        } else if (v.getId() == R.id.clips) {
            AppSession.getInstance();
            AppSession.playlistCategory = "CLIP";
        }

        updateSelection(v.getId());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Logger.log(tag, "onCreateDialog");
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With both turned off, neither back nor an outside touch dismisses the dialog; only the
        // buttons' listener can close it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        dialog.setContentView(R.layout.dialog_list_playlist);

        // Views are looked up after setContentView; a missing id yields null and the
        // setOnClickListener calls below throw.
        View decorView = dialog.getWindow().getDecorView();

        generalView = decorView.findViewById(R.id.general);
        kidView = decorView.findViewById(R.id.kid);
        musicView = decorView.findViewById(R.id.music);
        clipsView = decorView.findViewById(R.id.clips);

        generalView.setOnClickListener(this);
        kidView.setOnClickListener(this);
        musicView.setOnClickListener(this);
        clipsView.setOnClickListener(this);

        categoryViews.add(generalView);
        categoryViews.add(kidView);
        categoryViews.add(clipsView);
        categoryViews.add(musicView);

        // This default selection matches the "OTHERS" value written just below, so the UI and the
        // session agree before any click.
        generalView.setSelected(true);
        View child = ((ViewGroup) generalView).getChildAt(0);
        if (child instanceof CheckBox) {
            ((CheckBox) child).setChecked(true);
        }

        AppSession.getInstance();
        AppSession.playlistCategory = "OTHERS";


        Button btnConfirm = decorView.findViewById(R.id.btnConfirm);
        Button btnCancel = decorView.findViewById(R.id.btnCancel);

        // buttonListener is read once here; a null value leaves both buttons without a click
        // handler, and later setButtonListener calls do not reach these buttons.
        btnConfirm.setOnClickListener(buttonListener);
        btnCancel.setOnClickListener(buttonListener);

        return dialog;
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
        FragmentActivity activity = getActivity();

        // Only a GlobalActivity host gets the callback; other hosts are left alone.
        if (activity != null && activity instanceof GlobalActivity) {
            ((GlobalActivity) activity).onDialogDismissed();
        }
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        Window window = dialog.getWindow();


        // The mask equals the flag, so only FLAG_NOT_FOCUSABLE is set and the window does not take
        // input focus.
        window.setFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        return super.show(transaction, tag);
    }
}
