package com.belretra.viettelphone.adapter.Recycler;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.common.AppConfig;
import app.datetime.ImageUrlProvider;
import app.menu.adapter.MenuParentItem;
import ui.menu.ExpandableMenuViewHolder;
import ui.menu.MenuItemViewHolder;

import com.belretra.viettelottcommons.manager.AuthManager;
import com.belretra.viettelottcommons.resource.Menu;
import com.belretra.viettelphone.listener.RecyclerItemClickListener;
import com.belretra.viettelphone.onme.R;
import com.bignerdranch.expandablerecyclerview.Adapter.ExpandableRecyclerAdapter;
import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;
import com.bignerdranch.expandablerecyclerview.Model.ParentWrapper;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.List;

public class ExpandableAdapter extends ExpandableRecyclerAdapter<ExpandableMenuViewHolder, MenuItemViewHolder>
        implements RecyclerItemClickListener.OnItemClickListener, View.OnClickListener {

    public LayoutInflater inflater = null;
    public RecyclerView recyclerView = null;
    public OnMenuSelectedListener menuSelectedListener = null;


    public ExpandableAdapter(LayoutInflater inflater, List<MenuParentItem> parentItems) {
        super(parentItems);
        this.inflater = inflater;
    }

    /**
     * Only the top-level groups are checked; a logout entry nested as a child is not found.
     */
    public boolean hasLogoutMenu() {
        for(MenuParentItem parent : (List<MenuParentItem>)getParentItemList()) {
            Menu menu = parent.getMenu();
            if (menu != null && menu.isLogout())
                return true;
        }
        return false;
    }

  /**
   * Flat positions count the child rows of expanded groups, so the same index can point to a
   * different item after any expand or collapse.
   */
  @Override
  public Object getListItem(int flatPosition) {
    return super.getListItem(flatPosition);
  }

    // Collapses every other expanded group, then toggles the group at the given position
    public void toggleExpansion(int position) {
        int itemCount = getItemCount();
        int collapsedIndex = -1;
        int collapsedChildCount = -1;
        // getItemCount is read again on each pass because collapsing a group removes its child
        // rows from the flat list.
        for (int i = 0; i < getItemCount(); i++) {
            if (i != position) {
                Object obj = getListItem(i);
                if (obj instanceof ParentWrapper) {
                    ParentWrapper wrapper = (ParentWrapper) obj;
                    ParentListItem item = wrapper.getParentListItem();
                    if (wrapper.isExpanded()) {
                        // The child count is read before collapseParent(item) is called, because it is
                        // needed afterwards to shift the tapped position.
                        collapsedChildCount = ((MenuParentItem) item).getChildItemList().size();
                        collapseParent(item);
                        collapsedIndex = i;
                    }
                }
            }
        }
        // a collapsed group above the position moves it up by that group's child count
        Object obj = getListItem(collapsedIndex >= 0 && collapsedIndex <= position ? position - collapsedChildCount : position);
        if (obj instanceof ParentWrapper) {
            ParentWrapper wrapper = (ParentWrapper) obj;
            ParentListItem item = wrapper.getParentListItem();
            if (wrapper.isExpanded()) {
                collapseParent(item);
            } else {
                expandParent(item);
            }
        }
        // Refreshes every row after the targeted expand and collapse calls, so the arrows and
        // backgrounds of all rows are rebound.
        notifyDataSetChanged();
    }

    @Override
    public void onItemClick(View view, int position) {
        Log.e("onItemClick","OK");
    }

    @Override
    public void onItemLongClick(View view, int position) {
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept so that onClick can turn a tapped row view into its layout position.
        this.recyclerView = recyclerView;
    }

    @Override
    public void onClick(View v) {

        // Views without a row tag are ignored; every view wired up in the onCreate methods carries
        // one.
        View rowView = (View) v.getTag();
        if (rowView == null) {
            return;
        }

        final int position = recyclerView.getChildLayoutPosition(rowView);

        //Expand item
        if (v.getId() == R.id.btnExpand) {
          toggleExpansion(position);
        } else {
            Object obj = getListItem(position);
            // Parent rows are wrapped, so their Menu is unwrapped from the MenuParentItem; child
            // rows are Menu objects themselves.
            Menu menu = (obj instanceof ParentWrapper) ? ((MenuParentItem) ((ParentWrapper) obj).getParentListItem()).getMenu() : (Menu) obj;
            // A group tagged "setting_root" is not toggled by tapping its title; it opens and
            // closes only through its arrow.
            if (!isSettingMenu(menu)) {
            toggleExpansion(position);
          }
            // Child rows and parents without children (such as logout) are reported as selections.
            if (menuSelectedListener != null && !(obj instanceof ParentWrapper
                    && ((MenuParentItem) ((ParentWrapper) obj).getParentListItem()).hasChildItems())) {
                menuSelectedListener.onMenuSelected(menu);
            }
        }

    }

    private boolean isSettingMenu(Menu menu) {
        // The tag must match exactly, including case; a null tag counts as not being the settings
        // group.
        return menu.getTag() != null && menu.getTag().equals("setting_root");
    }
    @Override
    public ExpandableMenuViewHolder onCreateParentViewHolder(ViewGroup viewGroup) {
        // The row and its root have their own listeners cleared, so parent clicks arrive only
        // through the title, arrow and logout views wired below.
        View rowView = inflater.inflate(R.layout.item_menu, viewGroup, false);

        RelativeLayout root = rowView.findViewById(R.id.root);
        root.setOnClickListener(null);
        root.setOnTouchListener(null);

        rowView.setClickable(false);
        rowView.setOnClickListener(null);
        rowView.setOnTouchListener(null);

        TextView textView = rowView.findViewById(R.id.menuTxt);
        ImageView btnExpand = rowView.findViewById(R.id.btnExpand);
        LinearLayout parentLayout = rowView.findViewById(R.id.layoutTitle);
        LinearLayout btnLogout = rowView.findViewById(R.id.btnLogout);
        btnExpand.setTag(rowView);
        parentLayout.setTag(rowView);
        btnLogout.setTag(rowView);
        textView.setTag(rowView);

        // All three views share onClick; the logout button has no branch of its own and is handled
        // like a title tap.
        parentLayout.setOnClickListener(this);
        btnExpand.setOnClickListener(this);
        btnLogout.setOnClickListener(this);

        return new ExpandableMenuViewHolder(rowView);
    }

    @Override
    public MenuItemViewHolder onCreateChildViewHolder(ViewGroup viewGroup) {
        View rowView = inflater.inflate(R.layout.item_menu_child, null, false);

        rowView.setClickable(true);

        TextView textView = rowView.findViewById(R.id.menuTxt);
        LinearLayout parentLayout = rowView.findViewById(R.id.layoutItem);

        // The child row tags itself, so its own click resolves to its position in onClick.
        rowView.setTag(rowView);

        textView.setTag(rowView);
        parentLayout.setTag(rowView);

        rowView.setOnClickListener(this);

        return new MenuItemViewHolder(rowView);
    }

  @Override
  public void onBindParentViewHolder(ExpandableMenuViewHolder expandableMenuViewHolder, int position, ParentListItem parentListItem) {

    MenuParentItem parentItem = (MenuParentItem) parentListItem;
    expandableMenuViewHolder.titleView.setText((parentItem.getMenu().getName(AppConfig.language)).toUpperCase());

    // Icon
    Picasso picasso = Picasso.with(inflater.getContext());
    // Holders are recycled, so a pending icon load for an earlier row is cancelled before it can
    // land in this row. Picasso holds targets weakly, and storing the new target in the holder
    // keeps it alive while it loads.
    if (expandableMenuViewHolder.iconTarget != null) {
      picasso.cancelRequest(expandableMenuViewHolder.iconTarget);
    }
    Menu menu = parentItem.getMenu();
    expandableMenuViewHolder.iconTarget = new MenuIconTarget(expandableMenuViewHolder, false);
    picasso
            .load(ImageUrlProvider.getInstance().getPictureUrl(inflater.getContext(), menu.getId())).into( expandableMenuViewHolder.iconTarget);

    expandableMenuViewHolder.expandView.setVisibility(parentItem.hasChildItems() ? View.VISIBLE : View.GONE);
    if (parentItem.hasChildItems()) {
      expandableMenuViewHolder.expandView.setVisibility(View.VISIBLE);

      expandableMenuViewHolder.logoutLayout.setVisibility(View.GONE);
      expandableMenuViewHolder.titleLayout.setVisibility(View.VISIBLE);
    } else {
      expandableMenuViewHolder.expandView.setVisibility(View.GONE);

      // A logout row hides its title and shows the logout button unless AuthManager reports LEVEL1
      // access.
      if (menu.isLogout()) {
        expandableMenuViewHolder.titleLayout.setVisibility(View.GONE);
        if (AuthManager.resolveLevel() != AuthManager.AccessLevel.LEVEL1) {
          expandableMenuViewHolder.logoutLayout.setVisibility(View.VISIBLE);
        } else {
          expandableMenuViewHolder.logoutLayout.setVisibility(View.GONE);
        }
      } else {
        expandableMenuViewHolder.titleLayout.setVisibility(View.VISIBLE);
        expandableMenuViewHolder.logoutLayout.setVisibility(View.GONE);
      }

    }
  }

  @Override
  public void onBindChildViewHolder(MenuItemViewHolder menuItemViewHolder, int position, Object childListItem) {

    Menu menu = (Menu) childListItem;
    View bottomSpace = menuItemViewHolder.itemView.findViewById(R.id.bottomSpace);
    // Extra spacing appears only under a child that reports itself as the last one.
    if (menu.isLast()) {
      bottomSpace.setVisibility(View.VISIBLE);
    } else {
      bottomSpace.setVisibility(View.GONE);
    }

    menuItemViewHolder.titleView.setText(menu.getName(AppConfig.language));
  }

    public void setOnMenuSelectedListener(OnMenuSelectedListener listener) {
        this.menuSelectedListener = listener;
    }

    public interface OnMenuSelectedListener {
        void onMenuSelected(Menu menu);
    }

  /**
   * Makes the icon visible only once a bitmap arrives, and hides it while loading or after a
   * failure; showIcon is stored but not read.
   */
  public class MenuIconTarget implements Target {
    public final ExpandableMenuViewHolder holder;
    public boolean showIcon = false;

    public MenuIconTarget(ExpandableMenuViewHolder holder, boolean showIcon) {
      this.holder = holder;
      this.showIcon = showIcon;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
      holder.iconView.setVisibility(View.VISIBLE);
      holder.iconView.setImageBitmap(bitmap);
    }

    @Override
    public void onPrepareLoad(Drawable drawable) {
      holder.iconView.setVisibility(View.GONE);
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {

      holder.iconView.setVisibility(View.GONE);

    }
  }

}
