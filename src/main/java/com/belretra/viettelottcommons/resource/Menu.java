package com.belretra.viettelottcommons.resource;

import java.util.ArrayList;

/**
 * A menu entry. type picks the screen ("__root", "__menu", "__program_category", "channel_guide",
 * "resume_viewing", "recommend_vod", "-3" for more, "-4" for settings, "logout" …), path_id the
 * section ("/home_", "/onme_video", "/onme_phim" …); config holds named values such as
 * "__category".
 */
public class Menu {

    public String id = null;
    public String parentOrgId = null;
    public ArrayList<MultiLingualText> name = null;
    public String path_id = null;
    public String type = null;
    public String tag = null;
    public int level = 0;
    public boolean last = false;
    public ArrayList<Config> config = null;

    /**
     * The value of a config entry, or null.
     */
    public String getConfig(String key) {
        if (config != null) {
            for (Config item : config) {
                if (item.getName() != null && item.getName().equals(key)) {
                    return item.getValue();
                }
            }
        }
        return null;
    }

    public String getId() {
        return id;
    }

    public int getLevel() {
        return level;
    }

    /**
     * The recommendation type of a "recommend_vod" menu, from its "recommend_type" config; 0
     * without one.
     */
    public int getMenuRCMDType() {
        try {
            return Integer.parseInt(getConfig("recommend_type"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getName(String lang) {
        return MultiLingualText.getText(name, lang);
    }

    public String getParentOrgId() {
        return parentOrgId;
    }

    public String getPath_id() {
        return path_id;
    }

    public String getTag() {
        return tag;
    }

    public String getType() {
        return type;
    }

    public boolean isChannelMenu() {
        return "channel_guide".equals(type) || "tv_channels".equals(type);
    }

    public boolean isFilmMenu() {
        return path_id != null && path_id.contains("onme_phim");
    }

    public boolean isHomeMenu() {
        return "__root".equals(type) || "/home_".equals(path_id);
    }

    public boolean isHotAndNewMenu() {
        return "hot_and_new".equals(tag);
    }

    public boolean isLast() {
        return last;
    }

    public boolean isLeafCategories() {
        return "__program_category".equals(type) || "__program_category_poster".equals(type);
    }

    public boolean isLogout() {
        return "logout".equals(type);
    }

    public boolean isMoreMenu() {
        return "-3".equals(type);
    }

    public boolean isRCMDMenu() {
        return "recommend_vod".equals(type);
    }

    public boolean isResummingMenu() {
        return "resume_viewing".equals(type) || "resume viewing".equals(type);
    }

    public boolean isSettingMenu() {
        return "-4".equals(type);
    }

    public boolean isVideoMenu() {
        return path_id != null && path_id.contains("onme_video");
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Does nothing here; Category keeps the menu it is shown under.
     */
    public void setMenuPath(Menu menu) {
    }

    public void setParentOrgId(String parentOrgId) {
        this.parentOrgId = parentOrgId;
    }
}
