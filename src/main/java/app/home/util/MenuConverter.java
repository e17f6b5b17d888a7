/*
 * Wraps each Menu in a MenuParentItem and flags only the final one as last. Null input returns
 * null, and an empty list returns an empty list.
 */
package app.home.util;

import com.belretra.viettelottcommons.resource.Menu;

import app.menu.adapter.MenuParentItem;

import java.util.ArrayList;

public class MenuConverter {
    public static MenuConverter INSTANCE = new MenuConverter();

    public static MenuConverter getInstance() {
        return INSTANCE;
    }

    public ArrayList<MenuParentItem> convertMenus(ArrayList<Menu> menus) {
        if (menus == null) {
            return null;
        }

        int count = menus.size();

        ArrayList<MenuParentItem> menuList = new ArrayList<>();
        for(int i = 0; i < count; i++) {
            // For three menus, indexes 0 and 1 get false and index 2 gets true.
            menuList.add(new MenuParentItem(menus.get(i), i == count - 1));
        }

        return menuList;
    }
}
