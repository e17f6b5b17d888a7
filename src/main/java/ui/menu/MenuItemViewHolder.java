/*
 * A child row of the expandable menu that holds the item title text and the item layout found in
 * the inflated view.
 */
package ui.menu;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belretra.viettelphone.onme.R;
import com.bignerdranch.expandablerecyclerview.ViewHolder.ChildViewHolder;

public class MenuItemViewHolder extends ChildViewHolder {
    public TextView titleView;
    public LinearLayout itemLayout;

    public MenuItemViewHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.menuTxt);
        itemLayout = itemView.findViewById(R.id.layoutItem);
    }
}
