package com.belretra.viettelottcommons.resource;

import android.os.Parcel;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * A VOD to play, with the product it plays under: a free or bought one, else the single product.
 */
public class ProgramVodInfo extends VodInfo {

    public Vod vod;
    public Program program;
    public Product product;

    public ProgramVodInfo(Vod vod) {
        this.vod = vod;
        this.program = vod.getProgram();
        this.product = vod.getWatchableProduct() != null ? vod.getWatchableProduct() : vod.getSingleProduct();
    }

    @Override
    public String getId() {
        return vod.getId();
    }

    @Override
    public String getTitle() {
        return program != null ? program.getTitle(null) : null;
    }

    /**
     * The first clear location of the product, else its first one; null without locations.
     */
    @Override
    public String getLocator() {
        ArrayList<Location> locations = product != null ? product.getLocations() : null;
        if (locations == null || locations.isEmpty()) {
            return null;
        }
        for (Location location : locations) {
            if (!location.isEncryption()) {
                return location.getLocator();
            }
        }
        return locations.get(0).getLocator();
    }

    /**
     * The first encrypted location of the product, else the clear one.
     */
    @Override
    public String getLocatorChromeCast() {
        if (product != null && product.getLocations() != null) {
            for (Location location : product.getLocations()) {
                if (location.isEncryption()) {
                    return location.getLocator();
                }
            }
        }
        return getLocator();
    }

    @Override
    public Vod getVod() {
        return vod;
    }

    public boolean isLiked() {
        return program != null && program.isLiked();
    }

    public Program getProgram() {
        return program;
    }

    public Product getProduct() {
        return product;
    }

    public static final Creator<ProgramVodInfo> CREATOR = new GsonCreator<>(ProgramVodInfo.class);
}
