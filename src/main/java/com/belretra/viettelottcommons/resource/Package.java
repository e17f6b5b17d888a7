/*
 * Plain data holder for a package: its id and type, per-language names and descriptions, and
 * categories. Each getter returns the field itself, which is null unless set.
 */
package com.belretra.viettelottcommons.resource;

import java.util.ArrayList;

public class Package {

    public String id = null;
    public String type = null;
    public ArrayList<MultiLingualText> name = null;
    public ArrayList<MultiLingualText> description = null;
    public ArrayList<Category> categories = null;

    public ArrayList<Category> getCategories() {
        return categories;
    }

    public ArrayList<MultiLingualText> getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public ArrayList<MultiLingualText> getName() {
        return name;
    }

    public String getType() {
        return type;
    }
}
