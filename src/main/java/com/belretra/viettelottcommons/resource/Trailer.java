package com.belretra.viettelottcommons.resource;

import java.util.ArrayList;

public class Trailer {

    public String pid = null;
    public ArrayList<MultiLingualText> name = null;

    /**
     * The name in the given language, else the first one; null when the trailer has none.
     */
    public String getName(String lang) {
        return MultiLingualText.getText(name, lang);
    }

    public String getPid() {
        return pid;
    }
}
