/*
 * Builds a single-choice ListView from the fragment arguments and wraps it in an AlertDialog.
 * Missing arguments give an empty list. A tap is forwarded to the listener, which then owns
 * closing the dialog; with no listener the tap only dismisses it.
 */
package app.signup;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * A single-choice list of entries (ARG_ENTRIES: filter dates, episodes) with one checked
 * (ARG_SELECTED). A tap goes to the item click listener with the entry's position.
 */
public class FilterDialog extends DialogFragment {

    public static final String TAG = FilterDialog.class.getSimpleName();
    public static final String ARG_ENTRIES = "FilterDialog.ENTRIES";
    public static final String ARG_SELECTED = "FilterDialog.SELECTED";

    public AdapterView.OnItemClickListener itemClickListener;

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Null arguments are replaced by an empty Bundle, so the reads below return null or their
        // defaults instead of throwing.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        String[] entries = args.getStringArray(ARG_ENTRIES);
        ListView list = new ListView(getActivity());
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_single_choice,
                entries == null ? new String[0] : entries));
        // A value of 2 checks the third entry. The -1 default, used when ARG_SELECTED is absent,
        // matches no row of the list.
        list.setItemChecked(args.getInt(ARG_SELECTED, -1), true);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, android.view.View view, int position, long id) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(parent, view, position, id);
                } else {
                    dismissAllowingStateLoss();
                }
            }
        });
        return new AlertDialog.Builder(getActivity()).setView(list).create();
    }
}
