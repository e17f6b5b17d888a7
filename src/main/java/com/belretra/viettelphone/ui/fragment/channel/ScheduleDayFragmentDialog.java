/*
 * Shows a full-screen dialog with a vertical list of schedule days, scrolled near and highlighting
 * the index held in position. Callers set that index and an optional OnActionListener before the
 * view is created. Tapping an item reports its index to the listener and closes the dialog, while
 * tapping the bottom layout only closes it. A static showing flag is set by the constructor and
 * cleared on dismiss or destroy.
 */
package com.belretra.viettelphone.ui.fragment.channel;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belretra.viettelphone.adapter.channel.ScheduleDayVerticalAdapter;
import com.belretra.viettelphone.onme.R;

public class ScheduleDayFragmentDialog extends DialogFragment implements View.OnClickListener {

    public static final String FULL_NAME = ScheduleDayFragmentDialog.class.getName();
    public static final String SIMPLE_NAME = ScheduleDayFragmentDialog.class.getSimpleName();

    public RecyclerView recycler;
    public ScheduleDayVerticalAdapter adapter;

    public interface OnActionListener {
        void onPositionSelected(int position);
    }

    public OnActionListener actionListener;

    public void setOnActionListener(OnActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Static, so one flag is shared by every instance. It turns true on construction even if the
     * dialog is never shown. Closing by back press or an outside tap does not pass through the
     * dismiss() override, so onDestroy() clears it in that case.
     */
    public static boolean showing;

    public ScheduleDayFragmentDialog() {
        showing = true;
    }

    @Override
    public void dismiss() {
        showing = false;
        super.dismiss();
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (R.id.btn_back == v.getId()) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here so the full-screen style is in place before onCreateDialog builds the dialog.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_Fullscreen);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(true); // For onclick outside the area
        dialog.getWindow().getAttributes().windowAnimations = R.style.Animations_ScheduleDay;
        dialog.getWindow().getAttributes().flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN; // fullscreen dialog
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewDialog = inflater.inflate(R.layout.layout_dialog_schedule_day, container, false);

        viewDialog.findViewById(R.id.layoutBottom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        recycler = viewDialog.findViewById(R.id.recycler_day);
        // An adapter that already exists is kept when the view is created again, so it is not
        // rebuilt and keeps its state.
        if (adapter == null) {
            adapter = new ScheduleDayVerticalAdapter(new ScheduleDayVerticalAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    if (actionListener != null) {
                        actionListener.onPositionSelected(position);
                    }
                    // Closes the dialog whether or not a listener is set.
                    dismiss();
                }
            });
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recycler.setLayoutManager(layoutManager);
        recycler.setAdapter(adapter);
        // Scrolls to two rows above the selection so it appears a little below the top. For
        // example, position 5 scrolls to row 3.
        recycler.scrollToPosition(position - 2 /*offset 2 items*/);
        adapter.setSelectedPosition(position);

        return viewDialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        showing = false;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    /**
     * Read only in onCreateView, so setPosition must be called before the view is created.
     * Defaults to 0.
     */
    public int position;

    /**
     * Returns a bare instance; position and listener are set on it afterwards.
     */
    public static ScheduleDayFragmentDialog newInstance(Context context) {
        return new ScheduleDayFragmentDialog();
    }

}
