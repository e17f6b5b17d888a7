/*
 * Holds the programme data of a VOD as public fields with plain getters. Title and synopsis are
 * kept per language and resolved through MultiLingualText.getText for the requested language. The
 * like state is a local flag that setLiked and removeLiked flip on this object alone.
 */
package com.belretra.viettelottcommons.resource;

import java.util.ArrayList;

/**
 * The programme of a VOD: texts per language, genres, series and likes.
 */
public class Program {

    public String id = null;
    public String pid = null;
    public ArrayList<MultiLingualText> title = null;
    public ArrayList<MultiLingualText> synopsis = null;
    public MultiLingualText[] actors_text = null;
    /**
     * Actors and directors are arrays of texts, unlike title and synopsis, so callers pick the
     * language themselves.
     */
    public MultiLingualText[] directors_text = null;
    public String[] genres = null;
    public Series series = null;
    public String display_runtime = null;
    public String production_date = null;
    public String updated_time = null;
    public String image = null;
    public int type = 0;
    /**
     * Starts as an empty Likes with total 0, so getLikes returns a usable object unless the field
     * is later replaced with null.
     */
    public Likes likes = new Likes();
    /**
     * Changed only by setLiked and removeLiked, which leave likes.total as it is, so a shown count
     * must be adjusted on its own.
     */
    public boolean liked = false;

    public static class Likes {
        public int total = 0;
    }

    public MultiLingualText[] getActors_text() {
        return actors_text;
    }

    public MultiLingualText[] getDirectors_text() {
        return directors_text;
    }

    /**
     * Runtime as "HH:mm:ss".
     */
    public String getDisplay_runtime() {
        return display_runtime;
    }

    // A program sent without genres reads as one with none.
    public String[] getGenres() {
        return genres != null ? genres : new String[0];
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public Likes getLikes() {
        return likes;
    }

    public String getPid() {
        return pid;
    }

    public String getProduction_date() {
        return production_date;
    }

    public Series getSeries() {
        return series;
    }

    public String getSynopsis(String lang) {
        return MultiLingualText.getText(synopsis, lang);
    }

    public String getTitle(String lang) {
        return MultiLingualText.getText(title, lang);
    }

    /**
     * The ribbon level of the poster.
     */
    public int getType() {
        return type;
    }

    public String getUpdated_time() {
        return updated_time;
    }

    public boolean isLiked() {
        return liked;
    }

    public void removeLiked() {
        liked = false;
    }

    public void setLiked() {
        liked = true;
    }
}
