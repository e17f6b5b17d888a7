/*
 * Holds the display options for a wheel picker (items, resource ids for the text, background and
 * lines, the cyclic and wrap-around flags, and the shadow, blur and divider settings) and carries
 * them across Android Parcels. Instances come from the nested Builder. Its constructor fills
 * defaults from resource ids, PickerDefaults and this class's static fields, and build() hands the
 * builder to the settings constructor, which copies each value through its setter. The Parcel
 * constructor and writeToParcel must handle the fields in the same order and with the same types,
 * because a Parcel carries no field names.
 */
package com.belretra.viettelottcommons.widget.wheel.blur.picker;

import android.os.Parcel;
import android.os.Parcelable;

import com.belretra.viettelphone.onme.R;
import app.main.common.widget.wheel.blur.picker.PickerDefaults;

import java.util.ArrayList;
import java.util.List;

/**
 * The parceled state is the twelve instance fields below; the two static default flags are never
 * written to a Parcel.
 */
public class PickerUISettings implements Parcelable {
   /**
    * Null when the builder was never given items; the Parcel constructor always starts from a
    * fresh ArrayList and fills it.
    */
   public List<String> items;
    public int centerTextStyle;
    public int outerTextStyle;
    public int backgroundRes;
    public int linesRes;
    public boolean cyclic;
    public boolean shadowVisible;
    public float blurRadius;
    public int blurColor;
    public int dividerColor;
    public boolean wrapAround;

    public boolean isDividerVisible() {
        return dividerVisible;
    }

    public void setDividerVisible(boolean dividerVisible) {
        this.dividerVisible = dividerVisible;
    }

    /**
     * Declared after its accessors, yet it is the last value in the Parcel, right after
     * wrapAround.
     */
    public boolean dividerVisible;

    public void setItems(List<String> items) {
        this.items = items;
    }

    public void setBackgroundRes(int backgroundRes) {
        this.backgroundRes = backgroundRes;
    }

    public void setLinesRes(int linesRes) {
        this.linesRes = linesRes;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public void setBlurColor(int blurColor) {
        this.blurColor = blurColor;
    }



    public int getBlurColor () {
        return blurColor;
    }
    public void setShadowVisible(boolean shadowVisible) {
        this.shadowVisible = shadowVisible;
    }

    public int getBackgroundRes() {
        return backgroundRes;

    }

    public void setBlurRadius(float blurRadius ) {
        this.blurRadius = blurRadius;
    }

    public float getBlurRadius() {
        return blurRadius;
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
    }
    public int getDividerColor() {
        return dividerColor;
    }
    public void setWrapAround(boolean wrapAround) {
        this.wrapAround = wrapAround;
    }

    /**
     * Rebuilds instances through the Parcel constructor; newArray only allocates an array of nulls
     * for the framework.
     */
    public static final Creator<PickerUISettings> CREATOR = new Creator<PickerUISettings>() {
        public PickerUISettings createFromParcel(Parcel source) {
            return new PickerUISettings(source);
        }

        public PickerUISettings[] newArray(int size) {
            return new PickerUISettings[size];
        }
    };


    /**
     * Mutable static defaults: the Builder constructor copies defaultCyclic into its wrapAround
     * field and defaultShadowVisible into shadowVisible, so a change here affects only builders
     * created afterwards.
     */
    public static boolean defaultCyclic = true;
    public static boolean defaultShadowVisible = true;
    public void setCenterTextStyle(int centerTextStyle) {
        this.centerTextStyle = centerTextStyle;
    }

    public void setOuterTextStyle(int outerTextStyle) {
        this.outerTextStyle = outerTextStyle;
    }

    public int getCenterTextStyle() {
        return centerTextStyle;
    }

    public int getOuterTextStyle() {
        return outerTextStyle;
    }
    public List<String> getItems() {
        return items;
    }

    public int getLinesRes() {
        return linesRes;
    }

    public boolean isCyclic() {
        return cyclic;
    }

    public boolean isWrapAround() {
        return wrapAround;
    }

    public boolean isShadowVisible() {
        return shadowVisible;
    }

    /**
     * Net effect of the crossed fields: withCyclic(true) stores true in builder.wrapAround, and
     * this constructor moves that into cyclic, so isCyclic() returns true. Likewise the value
     * given to withWrapAround ends up as isWrapAround().
     */
    public PickerUISettings(Builder builder) {
        setItems(builder.items);
        setCenterTextStyle(builder.centerTextStyle);
        setOuterTextStyle(builder.outerTextStyle);
        setBackgroundRes(builder.backgroundRes);
        setLinesRes(builder.linesRes);
        setShadowVisible(builder.shadowVisible);
        // The builder keeps cyclic and wrap-around crossed over
        setCyclic(builder.wrapAround);
        setWrapAround(builder.cyclic);
        setDividerVisible(builder.dividerVisible);
        setBlurRadius(builder.blurRadius);
        setBlurColor(builder.blurColor);
        setDividerColor(builder.dividerColor);

    }

    /**
     * Reads in exactly the order writeToParcel writes: string list, four ints, two boolean bytes,
     * a float, two ints, then two boolean bytes; any nonzero byte counts as true.
     */
    public PickerUISettings(Parcel source) {
        this.items = new ArrayList<>();
        source.readStringList(this.items);
        this.centerTextStyle = source.readInt();
        this.outerTextStyle = source.readInt();
        this.backgroundRes =source.readInt();
        this.linesRes = source.readInt();
        this.cyclic = source.readByte() != 0;
        this.shadowVisible = source.readByte() != 0;
        this.blurRadius = source.readFloat();
        this.blurColor = source.readInt();
        this.dividerColor = source.readInt();
        this.wrapAround = source.readByte() != 0;
        this.dividerVisible = source.readByte() != 0;
    }

    @Override
    public int describeContents() {
        // Zero because no file descriptors are written into the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format, so a new field must be appended at the same position here
        // and in the Parcel constructor.
        dest.writeStringList(this.items);
        dest.writeInt(centerTextStyle);
        dest.writeInt( outerTextStyle);
        dest.writeInt(backgroundRes);
        dest.writeInt(linesRes);
        dest.writeByte(this.cyclic ? (byte) 1 : (byte) 0);
        dest.writeByte(this.shadowVisible ? (byte) 1 : (byte) 0);
        dest.writeFloat(this.blurRadius);
        dest.writeInt(this.blurColor);
        dest.writeInt(this.dividerColor);
        dest.writeByte(this.wrapAround ? (byte) 1 : (byte) 0);
        dest.writeByte(this.dividerVisible ? (byte) 1 : (byte) 0);
    }

    /**
     * Collects settings through chainable with* methods that return this. The fields are public as
     * well, and the static read* helpers return them without building.
     */
    public static final class Builder {
        public List<String> items;
        public int centerTextStyle;
        public int outerTextStyle;
        public int backgroundRes;
        public int linesRes;
        public boolean cyclic;
        public boolean shadowVisible;
        public float blurRadius;
        public int blurColor;
        public int dividerColor;
        public boolean wrapAround;
        public boolean dividerVisible;


        /**
         * Text styles, background and lines default to these resource ids, dividerColor to -1 and
         * items to null. The cyclic field takes PickerDefaults.defaultCyclic, which build() turns
         * into the settings' wrapAround. The wrapAround field takes this class's defaultCyclic,
         * which becomes the settings' cyclic.
         */
        public Builder() {
            this.centerTextStyle = R.id.text_center_pickerui;
            this.outerTextStyle = R.id.text_no_center_pickerui;
            this.backgroundRes = R.id.background_panel_pickerui;
            this.linesRes = R.id.lines_panel_pickerui;
            this.cyclic = PickerDefaults.defaultCyclic;
            this.dividerVisible = PickerDefaults.defaultDividerVisible;
            this.shadowVisible = defaultShadowVisible;
            this.blurRadius = PickerDefaults.defaultBlurRadius;
            this.blurColor = PickerDefaults.defaultBlurColor;
            this.wrapAround = defaultCyclic;
            this.dividerColor = -1;
        }

        /**
         * Starts from the no-argument defaults and copies only dividerVisible and cyclic from the
         * source; items, styles, shadow, blur, divider color and wrapAround keep the defaults.
         */
        public Builder(Builder builder) {
            this();
            this.dividerVisible = builder.dividerVisible;
            this.cyclic = builder.cyclic;

        }

        public Builder withItems(List<String> items) {
            this.items = items;
            return this;
        }

        public Builder withShadowVisible(boolean shadowVisible) {
            this.shadowVisible = shadowVisible;
            return this;
        }

        public Builder withBlurColor(int blurColor) {
            this.blurColor = blurColor;
            return this;
        }
        public Builder withCenterTextStyle(int res) {
            this.centerTextStyle = res;
            return this;
        }

        public Builder withOuterTextStyle(int res) {
            this.outerTextStyle = res;
            return this;
        }

        public Builder withLinesRes(int res) {
            this.linesRes = res;
            return this;
        }

        public Builder withBackgroundRes(int res) {
            this.backgroundRes = res;
            return this;
        }

        public Builder withDividerColor(int color) {
            this.dividerColor = color;
            return this;
        }

        /**
         * Writes the cyclic field, which build() moves into the settings' wrapAround.
         */
        public Builder withWrapAround(boolean wrapAround) {
            this.cyclic = wrapAround;
            return this;
        }

        public Builder withDividerVisible(boolean dividerVisible) {
            this.dividerVisible = dividerVisible;
            return this;
        }
        /**
         * Writes the wrapAround field, which build() moves into the settings' cyclic, so
         * withCyclic(false) gives isCyclic() false.
         */
        public Builder withCyclic(boolean cyclic) {
            this.wrapAround = cyclic;
            return this;
        }

        public Builder withBlurRadius(float radius) {
            this.blurRadius = radius;
            return this;
        }

        public PickerUISettings build() {
            return new PickerUISettings(this);
        }


        /**
         * readCyclic and readWrapAround below read the crossed fields, so each returns the value
         * passed to the like-named with* method.
         */
        public static List readItems(Builder builder) {
            return builder.items;
        }

        public static int readCenterTextStyle(Builder builder) {
            return builder.centerTextStyle;
        }

        public static int readOuterTextStyle(Builder builder) {
            return builder.outerTextStyle;
        }

        public static int readBackgroundRes(Builder builder) {
            return builder.backgroundRes;
        }

        public static int readLinesRes(Builder builder) {
            return builder.linesRes;
        }

        public static boolean readShadowVisible(Builder builder) {
            return builder.shadowVisible;
        }

        public static boolean readCyclic(Builder builder) {
            return builder.wrapAround;
        }

        public static boolean readWrapAround(Builder builder) {
            return builder.cyclic;
        }

        public static boolean readDividerVisible(Builder builder) {
            return builder.dividerVisible;
        }

        public static float readBlurRadius(Builder builder) {
            return builder.blurRadius;
        }
        public static int readBlurColor(Builder builder) {
            return builder.blurColor;
        }

        public static int readDividerColor(Builder builder) {
            return builder.dividerColor;
        }


    }
}
