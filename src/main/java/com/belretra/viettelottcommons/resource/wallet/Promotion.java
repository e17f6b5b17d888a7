package com.belretra.viettelottcommons.resource.wallet;

import com.belretra.viettelottcommons.resource.MultiLingualText;

import java.util.ArrayList;

/**
 * Name and description texts are lists of MultiLingualText. The license start and end are raw
 * strings and have no getters.
 */
public class Promotion {
    public String id;
    public ArrayList<MultiLingualText> name;
    public ArrayList<MultiLingualText> description;
    public ArrayList<MultiLingualText> full_description;
    public String license_start;
    public String license_end;


    public ArrayList<MultiLingualText> getDescription() {
        return description;
    }

    public ArrayList<MultiLingualText> getFull_description() {
        return full_description;
    }

    public String getId() {
        return id;
    }

    public ArrayList<MultiLingualText> getName() {
        return name;
    }
}
