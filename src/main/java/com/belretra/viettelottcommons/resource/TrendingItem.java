package com.belretra.viettelottcommons.resource;

import java.util.ArrayList;

/**
 * A recommendation: basisInfo names the item (ITEM_VALUE, a programme or channel id) and why it is
 * recommended; title and typeRecommend are set by the screen that shows it.
 */
public class TrendingItem {

    public int scenarioId = 0;
    public String clickUrl = null;
    public BasisInfo basisInfo = null;
    public ArrayList<TrendingParam> properties = null;
    public String title = null;
    public int typeRecommend = 0;

    public static class BasisInfo {
        public String ITEM_VALUE = null;
        public ArrayList<TrendingParam> basisList = null;

        public ArrayList<TrendingParam> getBasisList() {
            return basisList;
        }

        public String getITEM_VALUE() {
            return ITEM_VALUE;
        }
    }

    public TrendingItem() {
    }

    public BasisInfo getBasisInfo() {
        return basisInfo;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public ArrayList<TrendingParam> getProperties() {
        return properties;
    }

    public int getScenarioId() {
        return scenarioId;
    }

    public String getTitle() {
        return title;
    }

    public int getTypeRecommend() {
        return typeRecommend;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTypeRecommend(int typeRecommend) {
        this.typeRecommend = typeRecommend;
    }
}
