/*
 * A parent row of an expandable menu that binds its title, icon, expand arrow, title and logout
 * layouts and a divider line. It keeps the arrow's selected state and the divider in step with
 * expansion. iconTarget starts as null.
 */
package ui.menu;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belretra.viettelphone.adapter.Recycler.ExpandableAdapter;
import com.belretra.viettelphone.onme.R;
import com.bignerdranch.expandablerecyclerview.ViewHolder.ParentViewHolder;

public class ExpandableMenuViewHolder extends ParentViewHolder {
    public TextView titleView;
    public ImageView iconView;
    public ImageView expandView;
    public LinearLayout titleLayout;
    public LinearLayout logoutLayout;
    public View dividerView;

    public ExpandableAdapter.MenuIconTarget iconTarget = null;

    public ExpandableMenuViewHolder(View itemView) {
        super(itemView);

        titleView = itemView.findViewById(R.id.menuTxt);
        iconView = itemView.findViewById(R.id.menuIcon);
        expandView = itemView.findViewById(R.id.btnExpand);
        titleLayout = itemView.findViewById(R.id.layoutTitle);
        logoutLayout = itemView.findViewById(R.id.btnLogout);
        dividerView = itemView.findViewById(R.id.line);
    }

    @SuppressLint("NewApi")
    @Override
    public void setExpanded(boolean expanded) {
        // The library's own expanded state is updated before the arrow and divider are changed.
        super.setExpanded(expanded);
        expandView.setSelected(expanded);

        // The divider shows only when the arrow is visible and the row is expanded. Rows without
        // an arrow always hide it. INVISIBLE keeps the divider's space in the layout, so the row
        // height does not change.
        if (expandView.getVisibility() == View.VISIBLE) {
            dividerView.setVisibility(expanded ? View.VISIBLE : View.INVISIBLE);
        } else {
            dividerView.setVisibility(View.INVISIBLE);
        }
    }
}
