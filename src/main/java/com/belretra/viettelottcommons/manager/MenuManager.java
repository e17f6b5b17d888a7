package com.belretra.viettelottcommons.manager;

import android.content.Context;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.Menu;
import com.belretra.viettelottcommons.resource.Path;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.resource.response.MenuListRes;
import com.belretra.viettelottcommons.serviceMethod.acms.category.MenuMethod;

import java.util.ArrayList;

import app.constants.CacheCleaner;
import app.remote.ApiClient;
import app.remote.ProgramRepository;
import app.support.SessionManager;
import retrofit2.Call;

/**
 * Singleton that keeps the menus (loaded once, flat, each naming its parent by parentOrgId), the
 * menu being shown, and checks whether a menu may be opened. It also loads the detail of a VOD
 * for the menu it is opened from.
 */
public class MenuManager {

    /** A menu whose "__auth" config is this needs a signed-in user. */
    public static final String AUTH_LOGIN = "login";
    /** A menu whose "__auth" config is this asks for the password first. */
    public static final String AUTH_PASSWORD = "password";

    /**
     * The result of checkMenuAccess: 401 (sign-in needed) or 402 (password needed) go to onFail.
     */
    public interface OnMenuSelectedListener {
        void onLoadingChanged(boolean isLoading);

        void onError(ApiError error);

        void onListSuccess(ArrayList list);

        void onLeafMenuSelected(Object menu);

        void onFail(int errorCode);
    }

    /**
     * The result of getVodDetail: the VOD, the error of an HTTP error, or onFail(0) when no
     * answer came.
     */
    public interface OnVodDetailListener {
        void onVodLoaded(Vod vod);

        void onError(ApiError error);

        void onFail(int statusCode);

        void onLoadingChanged(boolean isLoading);
    }

    public static MenuManager instance = new MenuManager();

    public ArrayList<Menu> allMenus = null;
    public ArrayList<Menu> menus = null;
    public Menu currentMenu = null;

    public static MenuManager getInstance() {
        return instance;
    }

    public void loadMenus(Context context, final WindmillCallback callback) {
        MenuMethod service = CacheCleaner.getRetrofitClient().createService(MenuMethod.class);
        ApiClient.enqueue(service.getMenus(AuthManager.getActiveToken(), AuthManager.getDeviceType()), new WindmillCallback<MenuListRes>() {
            @Override
            public void onSuccess(MenuListRes result) {
                setMenus(result != null ? result.getData() : null);
                if (callback != null) callback.onSuccess(result);
            }

            @Override
            public void onError(ApiError error) {
                if (callback != null) callback.onError(error);
            }

            @Override
            public void onFailure(Call<MenuListRes> call, Throwable t) {
                if (callback != null) callback.onFailure(call, t);
            }
        });
    }

    /**
     * Keeps all menus; the top-level ones (level 1 or lower) make the menu list.
     */
    private synchronized void setMenus(ArrayList<Menu> list) {
        allMenus = list != null ? list : new ArrayList<Menu>();
        ArrayList<Menu> top = new ArrayList<>();
        for (Menu menu : allMenus) {
            if (menu.getLevel() <= 1) top.add(menu);
        }
        menus = top;
    }

    public boolean isLoaded() {
        return menus != null;
    }

    /**
     * The top-level menus; null until loaded.
     */
    public ArrayList<Menu> getMenuList() {
        return menus;
    }

    public ArrayList<Menu> getSubMenus(Menu menu) {
        ArrayList<Menu> result = new ArrayList<>();
        if (menu == null || allMenus == null || menu.getId() == null) return result;
        for (Menu item : allMenus) {
            if (menu.getId().equals(item.getParentOrgId())) result.add(item);
        }
        return result;
    }

    public boolean hasSubMenus(Menu menu) {
        return !getSubMenus(menu).isEmpty();
    }

    public Menu getDefaultMenu(ArrayList<Menu> list) {
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    private Menu findMenu(String id) {
        if (id == null || allMenus == null) return null;
        for (Menu item : allMenus) {
            if (id.equals(item.getId())) return item;
        }
        return null;
    }

    // The bottom tabs: the top-level menus of each section

    public Menu getHomeMenu() {
        if (menus == null) return null;
        for (Menu menu : menus) if (menu.isHomeMenu()) return menu;
        return null;
    }

    public Menu getLiveMenu() {
        if (menus == null) return null;
        for (Menu menu : menus) if (menu.isChannelMenu()) return menu;
        return null;
    }

    public Menu getVideoMenu() {
        if (menus == null) return null;
        for (Menu menu : menus) if (menu.isVideoMenu()) return menu;
        return null;
    }

    public Menu getFilmMenu() {
        if (menus == null) return null;
        for (Menu menu : menus) if (menu.isFilmMenu()) return menu;
        return null;
    }

    public Menu getAccountMenu() {
        if (menus == null) return null;
        for (Menu menu : menus) if (menu.isMoreMenu()) return menu;
        return null;
    }

    /**
     * The top-level menu that menu lies under (itself when it is one).
     */
    public Menu getBottomMenu(Menu menu) {
        Menu item = menu;
        int depth = 0;
        while (item != null && item.getLevel() != 1 && depth++ < 32) {
            Menu parent = findMenu(item.getParentOrgId());
            if (parent == null) break;
            item = parent;
        }
        return item;
    }

    // The menu being shown

    public void setCurrentMenu(Menu menu) {
        currentMenu = menu;
    }

    public Menu getCurrentMenu() {
        return currentMenu;
    }

    public Menu getParentMenu() {
        return currentMenu == null ? null : findMenu(currentMenu.getParentOrgId());
    }

    public void resetMenus() {
        currentMenu = null;
    }

    /**
     * Checks that menu may be opened: 401 when it needs a signed-in user and none is, 402 when it
     * asks for the password. Otherwise its sub-menus go to onListSuccess, or, when selectLeaf,
     * the sub-menu at position to onLeafMenuSelected; a menu without sub-menus is a leaf itself.
     * The menus are loaded first when they aren't yet.
     */
    public void checkMenuAccess(final Context context, final Menu menu, final int position, final boolean selectLeaf,
                                final OnMenuSelectedListener listener) {
        if (!isLoaded()) {
            listener.onLoadingChanged(true);
            loadMenus(context, new WindmillCallback() {
                @Override
                public void onSuccess(Object result) {
                    listener.onLoadingChanged(false);
                    checkMenuAccess(context, menu, position, selectLeaf, listener);
                }

                @Override
                public void onError(ApiError error) {
                    listener.onLoadingChanged(false);
                    listener.onError(error);
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    listener.onLoadingChanged(false);
                    listener.onFail(0);
                }
            });
            return;
        }
        String auth = menu.getConfig("__auth");
        if (AUTH_LOGIN.equals(auth) && !SessionManager.getInstance().isLoggedIn()) {
            listener.onFail(401);
            return;
        }
        if (AUTH_PASSWORD.equals(auth)) {
            listener.onFail(402);
            return;
        }
        ArrayList<Menu> subMenus = getSubMenus(menu);
        if (subMenus.isEmpty()) {
            listener.onLeafMenuSelected(menu);
        } else if (selectLeaf && position >= 0 && position < subMenus.size()) {
            listener.onLeafMenuSelected(subMenus.get(position));
        } else {
            listener.onListSuccess(subMenus);
        }
    }

    /**
     * Loads the VOD of programId and marks it with the menu and path it is opened from.
     */
    public void getVodDetail(String programId, final Menu menu, final Path path, final OnVodDetailListener listener) {
        listener.onLoadingChanged(true);
        ProgramRepository.getInstance().getVodById(programId, new WindmillCallback<Vod>() {
            @Override
            public void onSuccess(Vod vod) {
                listener.onLoadingChanged(false);
                if (vod != null) {
                    if (menu != null) vod.setMenuPath(menu);
                    if (path != null) vod.setPath(path);
                }
                listener.onVodLoaded(vod);
            }

            @Override
            public void onError(ApiError error) {
                listener.onLoadingChanged(false);
                listener.onError(error);
            }

            @Override
            public void onFailure(Call<Vod> call, Throwable t) {
                listener.onLoadingChanged(false);
                listener.onFail(0);
            }
        });
    }
}
