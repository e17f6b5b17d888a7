/*
 * Holds one announcement whose name and description are lists of texts per language, resolved
 * through MultiLingualText.getText for a requested language. The object crosses between Android
 * components as a single JSON string: writeToParcel serializes the whole object with Gson, and
 * CREATOR rebuilds it from that string through GsonCreator.
 */
package com.belretra.viettelottcommons.resource;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * An announcement, shown from license_start to license_end ("yyyy-MM-dd'T'HH:mm:ssZ"); action
 * names what it opens.
 */
public class Mail implements Parcelable {

    public String id = null;
    public ArrayList<MultiLingualText> name = null;
    public ArrayList<MultiLingualText> description = null;
    public String license_start = null;
    public String license_end = null;
    public Action action = null;

    public Mail() {
    }

    public Action getAction() {
        return action;
    }

    public String getDescription(String lang) {
        return MultiLingualText.getText(description, lang);
    }

    public String getId() {
        return id;
    }

    public String getLicense_end() {
        return license_end;
    }

    public String getLicense_start() {
        return license_start;
    }

    public String getName(String lang) {
        return MultiLingualText.getText(name, lang);
    }

    public void setDescription(ArrayList<MultiLingualText> description) {
        this.description = description;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLicense_start(String license_start) {
        this.license_start = license_start;
    }

    public void setName(ArrayList<MultiLingualText> name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Gson writes every non-transient instance field, so a field added later travels without
        // changing this method; CREATOR reads back exactly this one string, and nothing else may
        // be written here.
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<Mail> CREATOR = new GsonCreator<>(Mail.class);
}
