/*
 * Wraps a Menu as a parent row for an expandable list, asking the shared MenuManager singleton for
 * its sub-menus and whether any exist on every call. The constructor stores an expanded flag,
 * while isInitiallyExpanded returns false regardless of it.
 */
package app.menu.adapter;

import com.belretra.viettelottcommons.manager.MenuManager;
import com.belretra.viettelottcommons.resource.Menu;
import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;

import java.util.List;

public class MenuParentItem implements ParentListItem {
    public Menu menu = null;
    public boolean expanded = false;

    public MenuParentItem(Menu menu, boolean expanded) {
        this.menu = menu;
        this.expanded = expanded;
    }

    @Override
    public List<?> getChildItemList() {
        // A null menu yields a null child list, not an empty one.
        if (menu == null) return null;
        // The children are the menu's sub-menus; the adapter expands and collapses them.
        return MenuManager.getInstance().getSubMenus(menu);
    }

    @Override
    public boolean isInitiallyExpanded() {
        return false;
    }

    public Menu getMenu() {
        return menu;
    }

    public boolean hasChildItems() {
        // Without a menu there is nothing to ask MenuManager about, so the item reports no
        // children.
        if (menu == null) return false;
        return MenuManager.getInstance().hasSubMenus(menu);
    }

}
