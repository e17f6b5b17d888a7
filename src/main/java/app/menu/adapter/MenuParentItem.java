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
        // With no menu there are no children: this returns null and hasChildItems returns false.
        if (menu == null) return null;
        // The child list depends on the expanded flag given at construction.
        return MenuManager.getInstance().getChildItems(menu, expanded);
    }

    @Override
    public boolean isInitiallyExpanded() {
        return false;
    }

    public Menu getMenu() {
        return menu;
    }

    public boolean hasChildItems() {
        if (menu == null) return false;
        return MenuManager.getInstance().hasChildItems(menu);
    }

}
