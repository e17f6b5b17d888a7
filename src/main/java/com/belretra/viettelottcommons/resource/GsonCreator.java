package com.belretra.viettelottcommons.resource;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.lang.reflect.Array;

/**
 * The Parcelable creator of the models that travel in Bundles: a model is written as its JSON
 * (writeToParcel writes {@code new Gson().toJson(this)}) and read back through Gson.
 */
public class GsonCreator<T> implements Parcelable.Creator<T> {

    public final Class<T> type;

    public GsonCreator(Class<T> type) {
        this.type = type;
    }

    @Override
    public T createFromParcel(Parcel in) {
        return new Gson().fromJson(in.readString(), type);
    }

    @SuppressWarnings("unchecked")
    @Override
    public T[] newArray(int size) {
        return (T[]) Array.newInstance(type, size);
    }
}
