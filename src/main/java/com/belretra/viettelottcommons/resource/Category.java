/*
 * Extends Menu with a parent id, a search flag, a linked Menu and its path; the category id and
 * poster URL are resolved on demand.
 */
package com.belretra.viettelottcommons.resource;

import app.datetime.ImageUrlProvider;

public class Category extends Menu {
    public String pid = null;
    public boolean isSearch;
    public Menu menu;
    public String categoryId;
    public String menuPath;
    public String categoryPosterUrl = null;

    /**
     * An explicitly set categoryId wins; otherwise the linked menu's "__category" config is used,
     * else null.
     */
    public String getCategoryId() {
        if (categoryId != null) {
            return categoryId;
        } else if (menu != null) {
            return menu.getConfig("__category");
        } else {
            return null;
        }

    }

    /**
     * Built from getId() through the shared ImageUrlProvider, passing null for the other two
     * arguments.
     */
    public String getCategoryPosterUrl() {
        return ImageUrlProvider.getInstance().getPictureUrlFallback(getId(), null, null);
    }

    public Menu getMenu() {
        return menu;
    }

    public String getMenuPath() {
        return menuPath;
    }

    public String getPid() {
        return pid;
    }

    public boolean isSearch() {
        return isSearch;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    @Override
    public void setMenuPath(Menu menu) {
        // A null menu is ignored, so the previous menu and menuPath stay unchanged.
        if (menu != null) {
            this.menu = menu;
            menuPath = menu.getPath_id();
        }
    }

    public void setSearch(boolean isSearch) {
        this.isSearch = isSearch;
    }

}
