/*
 * Loads menus through the MenuManager singleton and then runs checkMenuAccess on several menus,
 * collecting every listener callback into one list whose string form fixes both the outcomes and
 * their order. Sub-menus of the film menu, and the menu a sub-menu falls under, are looked up from
 * the loaded list.
 */
package com.belretra.viettelottcommons.manager;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.Menu;
import com.belretra.viettelottcommons.resource.response.MenuListRes;

import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.remote.BackendRule;
import app.remote.BackendRule.Answer;

/**
 * Menus and sub-menus through MenuManager against the backend stand-in, with the access each
 * menu's config asks for.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MenuManagerTest {
    @Rule
    public BackendRule server = new BackendRule();

    @Test
    public void topMenusOfThePhoneLeadToSubMenusBehindTheirAccess() {
        MenuManager manager = MenuManager.getInstance();
        Answer<MenuListRes> menus = new Answer<>();
        manager.loadMenus(RuntimeEnvironment.getApplication(), menus);
        menus.ok();
        // the box's own menu is not a phone's
        assertEquals(4, manager.getMenuList().size());
        assertEquals("menu-home", manager.getHomeMenu().getId());
        assertEquals("menu-live", manager.getLiveMenu().getId());
        Menu film = manager.getFilmMenu();
        assertEquals(5, manager.getSubMenus(film).size());

        final ArrayList<Object> heard = new ArrayList<>();
        // Each callback appends something distinct (a list size, a leaf menu id, or "fail" with a
        // code), so a single string comparison checks all four calls.
        MenuManager.OnMenuSelectedListener listener = new MenuManager.OnMenuSelectedListener() {
            public void onLoadingChanged(boolean isLoading) {
            }

            public void onError(ApiError error) {
                heard.add(error);
            }

            public void onListSuccess(ArrayList list) {
                heard.add(list.size());
            }

            public void onLeafMenuSelected(Object menu) {
                heard.add(((Menu) menu).getId());
            }

            public void onFail(int errorCode) {
                heard.add("fail " + errorCode);
            }
        };
        // In order, the four calls give: the film menu's five sub-menus, the leaf menu-film-series
        // when called with 1 and true, a 402 failure for the third sub-menu, and a 401 failure for
        // the account menu.
        manager.checkMenuAccess(null, film, -1, false, listener);
        manager.checkMenuAccess(null, film, 1, true, listener);
        manager.checkMenuAccess(null, manager.getSubMenus(film).get(2), -1, false, listener);
        manager.checkMenuAccess(null, manager.getAccountMenu(), -1, false, listener);
        assertEquals("[5, menu-film-series, fail 402, fail 401]", heard.toString());
        // getBottomMenu of the first film sub-menu leads back to the film menu.
        assertEquals(film, manager.getBottomMenu(manager.getSubMenus(film).get(0)));
    }
}
