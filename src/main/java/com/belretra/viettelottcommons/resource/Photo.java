/*
 * Describes a photo with its id, pid, poster, type, per-language names and descriptions, and
 * timestamps kept as strings. The name and description lookups pick the entry for the app-wide
 * AppConfig.language.
 */
package com.belretra.viettelottcommons.resource;

import app.core.common.AppConfig;

import java.util.ArrayList;

public class Photo {

    public String id = null;
    public String pid = null;
    public Poster poster;
    public String type = null;
    public ArrayList<MultiLingualText> name = null;
    public ArrayList<MultiLingualText> description = null;
    public String created_time = null;
    public String updated_time = null;

    /**
     * Only id is set here. name and description stay null, so getName and getDescription throw
     * until they are filled.
     */
    public Photo(String id) {
        this.id = id;
    }

    public String getCreated_time() {
        return created_time;
    }

    /**
     * Returns the text whose lang equals AppConfig.language, otherwise the first entry.
     * description must be non-null and non-empty, or this throws.
     */
    public String getDescription() {
        for (int i = 0, size = description.size(); i < size; i++) {
            MultiLingualText desc = description.get(i);
            // The match is case-sensitive, unlike MultiLingualText.getText. An entry with a null
            // lang, or a null entry, throws NullPointerException. With language "vi" and
            // [(en,A),(vi,B)] this returns B.
            if (desc.getLang().equals(AppConfig.language)) {
                return desc.getText();
            }
        }
        // Default
        return description.get(0).getText();
    }

    public String getId() {
        return id;
    }

    /**
     * Matches on AppConfig.language and falls back to the first entry. name must be
     * non-null and non-empty.
     */
    public String getName(String lang) {
        // The lang argument is not read; only AppConfig.language decides the match. The comparison
        // is case-sensitive, so a null lang in any scanned entry throws.
        for (int i = 0, size = name.size(); i < size; i++) {
            MultiLingualText desc = name.get(i);
            if (desc.getLang().equals(AppConfig.language)) {
                return desc.getText();
            }
        }
        // Default
        return name.get(0).getText();
    }

    public String getPid() {
        return pid;
    }

    public Poster getPoster() {
        return poster;
    }

    public String getUpdated_time() {
        return updated_time;
    }

    public void setDescription(ArrayList<MultiLingualText> description) {
        this.description = description;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setPoster(Poster poster) {
        this.poster = poster;
    }

}
