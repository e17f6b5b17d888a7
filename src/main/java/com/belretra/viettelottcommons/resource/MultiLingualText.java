/*
 * Pairs a text with its language code and carries it across Android Parcels. The static getText
 * picks one entry out of a list for a requested language.
 */
package com.belretra.viettelottcommons.resource;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class MultiLingualText implements Parcelable {
    public String text = null;
    public String lang = null;

    public MultiLingualText(String lang, String text) {
        this.text = text;
        this.lang = lang;
    }

    /**
     * Reads text before lang, the same order writeToParcel writes them; swapping either side would
     * exchange the two fields when unparcelled.
     */
    public MultiLingualText(Parcel in){
        text = in.readString();
        lang = in.readString();
    }

    public static final Creator<MultiLingualText> CREATOR = new Creator<MultiLingualText>() {
        @Override
        public MultiLingualText createFromParcel(Parcel in) {
            return new MultiLingualText(in);
        }

        @Override
        public MultiLingualText[] newArray(int size) {
            return new MultiLingualText[size];
        }
    };

    /**
     * The text in lang, else the first one; null for a null or empty list.
     */
    public static String getText(List<MultiLingualText> texts, String lang) {
        if (texts == null || texts.isEmpty()) {
            return null;
        }
        for (MultiLingualText text : texts) {
            // The match ignores case, so "VI" matches "vi". Null entries and null lang values are
            // skipped, and a null lang argument never matches, so it falls through to the first
            // entry. Example: [(en,Hi),(vi,Chao)] with "fr" returns "Hi".
            if (text != null && text.lang != null && text.lang.equalsIgnoreCase(lang)) {
                return text.text;
            }
        }
        return texts.get(0) == null ? null : texts.get(0).text;
    }

    public String getLang() {
        return lang;
    }

    public String getText() {
        return text;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags){
        dest.writeString(text);
        dest.writeString(lang);
    }
}
