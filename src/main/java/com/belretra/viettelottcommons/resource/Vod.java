package com.belretra.viettelottcommons.resource;

import android.os.Parcel;
import android.os.Parcelable;

import app.datetime.NetworkUtil;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * A VOD: its programme and the products that sell it, with where the app opened it from.
 */
public class Vod extends OnMeContent implements Parcelable {

    public String id = null;
    public Program program = null;
    public String categoryId = null;
    public Menu menu = null;
    public Path path = null;
    public int type = 0;
    public long timeOffset = 0;
    public String watchedID = null;
    public boolean isRelatedVod = false;
    public boolean isSearchVod = false;
    public boolean isResumeVod = false;
    public boolean fromResumingFragment = false;
    public boolean expand = false;

    public Vod() {
    }

    public String getId() {
        return id;
    }

    public Program getProgram() {
        return program;
    }

    /**
     * The set category, else the "__category" config of the menu.
     */
    public String getCategoryId() {
        if (categoryId != null) {
            return categoryId;
        }
        return menu != null ? menu.getConfig("__category") : null;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public Menu getMenu() {
        return menu;
    }

    public String getMenuPath() {
        return menu != null ? menu.getPath_id() : null;
    }

    /**
     * A null menu keeps the current one.
     */
    @Override
    public void setMenuPath(Menu menu) {
        if (menu != null) {
            this.menu = menu;
        }
    }

    public Path getPath() {
        return path;
    }

    public void setPath(Path path) {
        this.path = path;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Where a resumed VOD stopped.
     */
    public long getTimeOffset() {
        return timeOffset;
    }

    public void setTimeOffset(long timeOffset) {
        this.timeOffset = timeOffset;
    }

    public String getWatchedID() {
        return watchedID;
    }

    public void setWatchedID(String watchedID) {
        this.watchedID = watchedID;
    }

    public boolean isSearchVod() {
        return isSearchVod;
    }

    public void setSearchVod(boolean searchVod) {
        isSearchVod = searchVod;
    }

    public void setRelatedVod(boolean relatedVod) {
        isRelatedVod = relatedVod;
    }

    public void setResumeVod(boolean resumeVod) {
        isResumeVod = resumeVod;
    }

    public boolean isFromResumingFragment() {
        return fromResumingFragment;
    }

    public void setFromResumingFragment(boolean fromResumingFragment) {
        this.fromResumingFragment = fromResumingFragment;
    }

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }

    public boolean isSeries() {
        return program != null && program.getSeries() != null;
    }

    public Product getSingleProduct() {
        return getProduct("single");
    }

    public boolean isHasSingleProduct() {
        return getSingleProduct() != null;
    }

    /**
     * The single product while it is inside its license window.
     */
    public Product getAvailableSingleProduct() {
        Product single = getSingleProduct();
        return single != null && single.isAvailable() ? single : null;
    }

    /**
     * The products other than the single one; null when there are none.
     */
    public ArrayList<Product> getPackageProducts() {
        ArrayList<Product> result = null;
        if (product != null) {
            for (Product p : product) {
                if (!p.isSingleProduct()) {
                    if (result == null) {
                        result = new ArrayList<>();
                    }
                    result.add(p);
                }
            }
        }
        return result;
    }

    public boolean isPackageProductFree() {
        ArrayList<Product> packages = getPackageProducts();
        if (packages != null) {
            for (Product p : packages) {
                if (p.isFree()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The first available product that is free or bought; null when the VOD must be bought.
     */
    public Product getWatchableProduct() {
        if (product != null) {
            for (Product p : product) {
                if (p.isAvailable() && (p.isFree() || p.isPurchased())) {
                    return p;
                }
            }
        }
        return null;
    }

    /**
     * The available products that play on a phone ("handheld" or "handheld_stb"); null when none.
     */
    public ArrayList<Product> getHandheldAvailableProducts() {
        ArrayList<Product> result = null;
        if (product != null) {
            for (Product p : product) {
                if (p.isAvailable() && (p.isHandheldCclass() || p.isHandheldSTBCclass())) {
                    if (result == null) {
                        result = new ArrayList<>();
                    }
                    result.add(p);
                }
            }
        }
        return result;
    }

    /**
     * The network operator's package ("system" type) that sells the VOD, or null.
     */
    public Product checkSystemProduct() {
        if (product != null) {
            for (Product p : product) {
                if ("system".equalsIgnoreCase(p.getType())) {
                    return p;
                }
            }
        }
        return null;
    }

    /**
     * An operator package plays only over the operator's mobile network, once bought or when free.
     */
    public static boolean isNetworkSystemPackagePlayable(Product system, NetworkUtil.StreamRequest request) {
        return system != null && request == NetworkUtil.StreamRequest.MOBILE
                && (system.isPurchased() || system.isFree());
    }

    /**
     * Some product of the VOD is flagged.
     */
    public boolean isFlagProgram() {
        if (product != null) {
            for (Product p : product) {
                if (p.isFlag()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public String getContenId() {
        return id;
    }

    @Override
    public String getContenName() {
        return program != null ? program.getTitle(null) : null;
    }

    @Override
    public String getSharingAction() {
        return ACTION_FB_VOD;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<Vod> CREATOR = new GsonCreator<>(Vod.class);
}
