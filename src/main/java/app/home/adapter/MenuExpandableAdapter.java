/*
 * Feeds an expandable list with a two-level menu. Top-level menus set through setMenus are the
 * groups, and each group's children are looked up again from the menu manager's submenus every
 * time they are needed. Group rows and child rows share one layout and one holder type, and both
 * are bound by the same routine, which writes the menu name in the configured language. The count
 * and lookup methods catch a null menu list or a null submenu list and report zero or null instead
 * of throwing.
 */
package app.home.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belretra.viettelottcommons.manager.MenuManager;
import com.belretra.viettelottcommons.resource.Menu;
import com.belretra.viettelphone.onme.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;

import app.core.common.AppConfig;

public class MenuExpandableAdapter extends BaseExpandableListAdapter{
    public LayoutInflater inflater = null;
    public ArrayList<Menu> menus = null;


    public MenuExpandableAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    private LayoutInflater getInflater() {
        return inflater;
    }

    @Override
    public android.view.View getChildView(int groupPosition, int childPosition, boolean isLastChild, android.view.View convertView, android.view.ViewGroup parent) {
        MenuViewHolder holder = null;
        // Recycles the row. A new view is inflated and its label and icon are cached in a holder
        // stored as its tag; a reused view gets its holder back from that tag.
        if (convertView == null)
        {
            holder = new MenuViewHolder();
            convertView = getInflater().inflate(R.layout.item_menu, parent, false);
            holder.label = convertView.findViewById(R.id.menuTxt);
            holder.icon = convertView.findViewById(R.id.menuIcon);
            convertView.setTag(holder);
        } else {
            holder = (MenuViewHolder)convertView.getTag();
        }

        // Children are not cached, so the submenu list is fetched from the menu manager again for
        // every child row bound.
        final Menu subMenu = MenuManager.getInstance().getSubMenus(menus.get(groupPosition)).get(childPosition);
        bindMenu(subMenu, holder, false);

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        try {
            // A null menus list and a null submenu list both end in the catch and count as zero
            // children.
            ArrayList<Menu> submenus = MenuManager.getInstance().getSubMenus(menus.get(groupPosition));
            return submenus.size();
        } catch(NullPointerException e) {
            return 0;
        }

    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are only positions, which matches hasStableIds reporting false.
        return childPosition;
    }

    @Override
    public Menu getChild(int groupPosition, int childPosition) {
        try {
            return MenuManager.getInstance().getSubMenus(menus.get(groupPosition)).get(childPosition);
        } catch(NullPointerException e){
            return null;
        }
    }

    @Override
    public Menu getGroup(int groupPosition) {
        try {
            return menus.get(groupPosition);
        } catch (NullPointerException e) {
            return null;
        }
    }

    @Override
    public int getGroupCount() {
        try {
            return menus.size();
        } catch (NullPointerException e) {
            return 0;
        }
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public android.view.View getGroupView(int groupPosition, boolean isExpanded, android.view.View convertView, android.view.ViewGroup parent) {
        MenuViewHolder holder = null;

        if (convertView == null) {
            holder = new MenuViewHolder();
            convertView = getInflater().inflate(R.layout.item_menu, parent, false);
            holder.label = convertView.findViewById(R.id.menuTxt);
            holder.icon = convertView.findViewById(R.id.menuIcon);
            convertView.setTag(holder);
        } else {
            holder = (MenuViewHolder)convertView.getTag();
        }
        bindMenu(menus.get(groupPosition), holder, false);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    public void setMenus(ArrayList<Menu> menus) {
        // The given list is kept by reference, and the notify call makes the list redraw all
        // groups and children.
        this.menus = menus;
        notifyDataSetChanged();
    }

    private void bindMenu(Menu menu, MenuViewHolder holder, boolean selected) {
        // The name uses the language held in AppConfig.language. The selected flag goes to both
        // label and icon so their state-based styling matches; both callers pass false, so rows
        // show as unselected.
        String name = menu.getName(AppConfig.language);
        holder.label.setText(name);
        holder.label.setSelected(selected);
        holder.icon.setSelected(selected);
    }

    public class MenuViewHolder {
        public TextView label = null;
        public ImageView icon = null;
        /**
         * Keeps a Picasso target reachable for the row's icon, since Picasso itself holds targets
         * only weakly.
         */
        public MenuItemTarget target = null;
    }

    /**
     * A Picasso target that shows the icon only once its bitmap has arrived and hides it while
     * loading and after a failure.
     */
    public class MenuItemTarget implements Target {
        public boolean selected = false;
        public final MenuViewHolder holder;

        public MenuItemTarget(MenuViewHolder holder, boolean selected) {
            this.holder = holder;
            this.selected = selected;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, final Picasso.LoadedFrom from) {
            holder.icon.setVisibility(android.view.View.VISIBLE);
            holder.icon.setImageBitmap(bitmap);
        }

        @Override
        public void onPrepareLoad(final Drawable placeHolderDrawable) {
            holder.icon.setVisibility(android.view.View.GONE);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            holder.icon.setVisibility(android.view.View.GONE);
        }
    }
}
