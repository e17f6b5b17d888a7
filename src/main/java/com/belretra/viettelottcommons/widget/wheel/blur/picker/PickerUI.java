/*
 * Shows a list of strings in a ListView whose rows the adapter field builds from the shared items,
 * selectedPosition and the two text colours. Each setter that changes what rows show calls
 * notifyDataSetChanged, so visible rows are rebuilt at once. A tap goes through the list's item
 * click listener: with clicks off it does nothing, otherwise it selects the row, tells the
 * listener and, with auto dismiss, hides the whole view.
 */
package com.belretra.viettelottcommons.widget.wheel.blur.picker;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A scrolling list of text items on a coloured panel, the selected one drawn in the centre colour
 * and the others in the outer colour, separated by lines. When items are clickable a tap selects
 * the item and tells the listener; with auto dismiss the picker then hides itself.
 */
public class PickerUI extends FrameLayout {

    /** Told the tapped item: its index, its position in the list and its text. */
    public interface PickerUIItemClickListener {
        /**
         * Both indexItemClicked and itemClickedPosition carry the row's position in the list;
         * valueResult is that row's string.
         */
        void onItemClick(int indexItemClicked, int itemClickedPosition, String valueResult);
    }

    private final ListView list;
    private final ArrayList<String> items = new ArrayList<>();
    private int colorTextCenter = 0xFF000000;
    private int colorTextNoCenter = 0x99000000;
    private boolean itemsClickable = true;
    private boolean autoDismiss = true;
    /**
     * -1 means no row is selected: getView then matches no position, so every row gets the outer
     * colour and the smaller size.
     */
    private int selectedPosition = -1;
    private PickerUIItemClickListener listener;

    public PickerUI(Context context) {
        this(context, null);
    }

    public PickerUI(Context context, AttributeSet attrs) {
        super(context, attrs);
        list = new ListView(context);
        // The adapter field is already set here because field initializers run before the
        // constructor body.
        list.setAdapter(adapter);
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!itemsClickable) return;
                setSelectedPosition(position);
                if (listener != null) listener.onItemClick(position, position, items.get(position));
                // This hides the PickerUI itself, not only the list, so the caller must make it
                // visible again to show it.
                if (autoDismiss) setVisibility(GONE);
            }
        });
    }

    public void setItems(Context context, List<String> items) {
        this.items.clear();
        // A null list leaves the picker empty, and the strings are copied into this list, so later
        // changes to the caller's list do not show. The selected position is kept as it was.
        if (items != null) this.items.addAll(items);
        adapter.notifyDataSetChanged();
    }

    public void setColorTextCenter(int color) {
        colorTextCenter = color;
        adapter.notifyDataSetChanged();
    }

    public void setColorTextNoCenter(int color) {
        colorTextNoCenter = color;
        adapter.notifyDataSetChanged();
    }

    public void setBackgroundColorPanel(int color) {
        setBackgroundColor(color);
    }

    public void setLinesColor(int color) {
        list.setDivider(new ColorDrawable(color));
        // The divider is the display density rounded down, but at least 1 px: density 2.75 gives 2
        // px, density 0.75 gives 1 px.
        list.setDividerHeight(Math.max(1, (int) getResources().getDisplayMetrics().density));
    }

    public void setItemsClickables(boolean clickable) {
        itemsClickable = clickable;
    }

    public void setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
    }

    public void setOnClickItemPickerUIListener(PickerUIItemClickListener listener) {
        this.listener = listener;
    }

    /** Selects the item and scrolls it to the middle of the list. */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        adapter.notifyDataSetChanged();
        if (position >= 0 && position < items.size()) {
            // This puts the row's top a third of the way down the list: in a 600 px list it lands
            // at 200 px. Before layout the height is 0, so the row goes to the top.
            list.setSelectionFromTop(position, list.getHeight() / 3);
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused only when it is a TextView, and every attribute below is
            // set on each bind, so a row that was selected earlier loses its larger size and
            // centre colour.
            TextView text = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
            int padding = (int) (12 * getResources().getDisplayMetrics().density);
            text.setPadding(padding, padding, padding, padding);
            text.setGravity(Gravity.CENTER);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, position == selectedPosition ? 18 : 15);
            text.setTextColor(position == selectedPosition ? colorTextCenter : colorTextNoCenter);
            text.setText(items.get(position));
            return text;
        }
    };
}
